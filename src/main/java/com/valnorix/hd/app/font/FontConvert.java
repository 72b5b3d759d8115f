/*
 * Runnable that runs one font conversion through the native bridge and then reports the output
 * path to a handler; both paths and the bridge must be set before run, or run does nothing.
 */
package com.valnorix.hd.app.font;

import android.os.Handler;
import android.os.Message;

public class FontConvert implements Runnable {
    private String   name1 = null;
    private String   name2 = null;
    private ftftottfJNI jni = null;
    private Handler  mHandler = null;

    public void setHandler(Handler h) {
        mHandler = h;
    }

    public void setName(String fontpath1, String fontpath2) {
        name1 = fontpath1;
        name2 = fontpath2;
    }

    public void setConvertJNI(ftftottfJNI jni) {
        this.jni = jni;
    }


    public void run() {
        if ((name1 == null) || (name2 == null)) {
            return;
        }

        if (jni == null) {
            return;
        }
        
        jni.ftf_to_ttf(name1, name2, 0);
        // The message is sent even when the conversion failed, because ftf_to_ttf returns nothing
        // and catches its own errors.
        Message msg = new Message();
        msg.obj = name2;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }
}
