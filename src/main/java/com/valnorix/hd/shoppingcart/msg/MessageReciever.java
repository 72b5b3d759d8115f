/*
 * Receiver contract: getContext() picks out targeted messages by identity, and handleMessage
 * receives each message's type and Bundle.
 */
package com.valnorix.hd.shoppingcart.msg;

import android.content.Context;
import android.os.Bundle;

public interface MessageReciever {

    public Context getContext();

    public void handleMessage(int msgType, Bundle bundle);

}
