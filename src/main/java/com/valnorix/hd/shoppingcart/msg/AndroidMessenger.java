/*
 * Delivers integer-typed messages to registered receivers on the Android main thread. Listeners
 * are kept per message type in a concurrent map of synchronized lists. Sending builds a Message,
 * fills its Bundle from name/value pairs and queues it on a main-looper Handler, which then calls
 * each matching receiver. A message with a context goes only to receivers whose getContext() is
 * that same object, while one without a context goes to every receiver of its type. Delayed
 * messages and plain Runnable tasks use the same Handler, so they also run on the main thread.
 */
package com.valnorix.hd.shoppingcart.msg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidMessenger extends Messenger {

    private Map<Integer, List<MessageReciever>> recievers = new ConcurrentHashMap<Integer, List<MessageReciever>>();

    /**
     * Bound to the main looper, so handleMessage and posted tasks run on the main thread whatever
     * thread sent them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            List<MessageReciever> list = recievers.get(msg.what);
            if (list != null) {
                // walked over a copy (taken under the synchronized list's own lock), so a receiver
                // may add or remove listeners while it handles the message
                list = new ArrayList<MessageReciever>(list);
                for (MessageReciever messageReciever : list) {
                    // The context is matched by identity, not by equals.
                    if (msg.obj == null || messageReciever.getContext() == msg.obj) {
                        messageReciever.handleMessage(msg.what, msg.getData());
                    }
                }
            }

        }
    };

    @Override
    public void addListener(MessageReciever reciever, int msgType) {
        // Adding the same receiver twice for one type registers it twice, and it is then called
        // twice for each message.
        if (recievers.containsKey(msgType)) {
            recievers.get(msgType).add(reciever);
        } else {
            List<MessageReciever> list = Collections.synchronizedList(new ArrayList<MessageReciever>());
            list.add(reciever);
            recievers.put(msgType, list);
        }
    }

    @Override
    public void addListener(MessageReciever reciever, int... msgTypes) {
        for (int type : msgTypes) {
            addListener(reciever, type);
        }
    }

    @Override
    public void sendMessage(int msgType, Object... objects) {
        Message msg = Message.obtain();
        msg.obj = null;
        msg.what = msgType;
        if (objects != null) {
            // objects must alternate name and value: ("id", 5, "ok", true) puts an int and a
            // boolean. An odd count throws ArrayIndexOutOfBoundsException at the missing value.
            for (int i = 0; i < objects.length; i += 2) {
                addParam(msg.getData(), objects[i], objects[i + 1]);
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void sendMessageTo(Context context, int msgType, Object... objects) {
        Message msg = Message.obtain();
        msg.obj = context;
        msg.what = msgType;
        if (objects != null) {
            for (int i = 0; i < objects.length; i += 2) {
                addParam(msg.getData(), objects[i], objects[i + 1]);
            }
        }
        handler.sendMessage(msg);
    }

    private void addParam(Bundle bundle, Object name, Object value) {
        // The typed checks come first because String, Integer and Boolean are also Serializable.
        // Any other value that is not Serializable, null included, is dropped.
        if (value instanceof String) {
            bundle.putString(name.toString(), value.toString());
        } else if (value instanceof Integer) {
            bundle.putInt(name.toString(), Integer.parseInt(value.toString()));
        } else if (value instanceof Boolean) {
            bundle.putBoolean(name.toString(), Boolean.parseBoolean(value.toString()));
        }else if(value instanceof Serializable){
        	bundle.putSerializable(name.toString(),(Serializable) value);
        }
    }

    @Override
    public void removeListener(MessageReciever reciever) {
        Set<Map.Entry<Integer, List<MessageReciever>>> set = recievers.entrySet();
        for (Map.Entry<Integer, List<MessageReciever>> entry : set) {
            List<MessageReciever> list = entry.getValue();
            // Walks backwards so that removing index i does not shift items still to be visited.
            // Every occurrence under every type is removed, and lists that become empty stay in
            // the map.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) == reciever) {
                    list.remove(i);
                }
            }
        }
    }

    @Override
    public void postTask(Runnable task, long delay) {
        // delay is in milliseconds.
        handler.postDelayed(task, delay);
    }

    @Override
    public void cancelTask(Runnable task) {
        // A null task is ignored.
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    @Override
    public void sendMessageTo(Context context, int msgType) {
        // Targeted message with no Bundle payload; only receivers whose context is this object
        // receive it.
        Message msg = Message.obtain();
        msg.obj = context;
        msg.what = msgType;
        handler.sendMessage(msg);
    }

    @Override
    public void sendMessageDelay(int msgType, long delay, Object... objects) {
        // obj is never set, so the delayed message goes to every receiver of its type.
        Message msg = Message.obtain();
        msg.what = msgType;
        if (objects != null) {
            for (int i = 0; i < objects.length; i += 2) {
                addParam(msg.getData(), objects[i], objects[i + 1]);
            }
        }
        handler.sendMessageDelayed(msg, delay);
    }

    @Override
    public void removeMessageDelay(int msgType) {
        // Removes every pending message of this type from the handler, including messages from
        // sendMessage that have not been delivered yet.
        handler.removeMessages(msgType);
    }

}
