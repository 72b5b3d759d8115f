// Stand-in for part of the XG push SDK (com.tencent.android.tpush.service.b): sends the broadcast
// that c.java forwards.
package com.tencent.android.tpush.service.b;

import android.content.Context;
import android.content.Intent;

class a {
    /**
     * Sends intent from context, to receivers holding permission (any receiver when it is null).
     */
    static void access$3300(Context context, Intent intent, String permission) {
        context.sendBroadcast(intent, permission);
    }
}
