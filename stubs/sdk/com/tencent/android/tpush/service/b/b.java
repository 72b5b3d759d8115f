// Stand-in for part of the XG push SDK (com.tencent.android.tpush.service.b): a broadcast waiting
// to be sent; the SDK's own c.java hands its fields to a.
package com.tencent.android.tpush.service.b;

import android.content.Context;
import android.content.Intent;

class b {
    Context c_3;
    Intent a_3;
    String b;
}
