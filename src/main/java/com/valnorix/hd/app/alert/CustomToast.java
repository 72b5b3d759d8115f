/*
 * Shows a toast-like message by adding an inflated view straight to the WindowManager, with its
 * own timing and placement. makeText builds an instance on the application context with text and
 * duration, and show() and dismiss() hand it to a process-wide Handler queue. The queue holds at
 * most one toast: enqueuing replaces and removes the current one and shows the new one. It then
 * posts a delayed message that dequeues the toast after its duration, while a FOREVER toast stays
 * up until its own dismiss(). The view is added only while AppStateListener.currentActivity is
 * non-null.
 */
package com.valnorix.hd.app.alert;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppStateListener;

import java.util.LinkedList;

public class CustomToast {
    public static CustomToast makeText(final Context ctx, final CharSequence text, final int duration){
        if (ctx == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        // Only the application context is kept, so the toast holds no reference to the caller's
        // Context.
        final Context applicationContext = ctx.getApplicationContext();
        final CustomToast result = new CustomToast(applicationContext);
        result.withText(text);
        result.withDuration(duration);
        return result;
    }

    public static CustomToast makeText(final Context ctx, final int resId, final int duration) {
        if (ctx == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        final Context applicationContext = ctx.getApplicationContext();
        final String text = applicationContext.getString(resId);
        return makeText(applicationContext, text, duration);
    }

    /**
     * Durations in milliseconds; FOREVER (-1) schedules no automatic dismissal.
     */
    public static class Duration {
        public static final int SHORT = 2000;

        public static final int LONG = 4000;

        public static final int FOREVER = -1;
    }

    private CustomToast(Context ctx){
        mContext = ctx;
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent because the view is later added directly to the window
        // manager.
        mCustomToastView = LayoutInflater.from(mContext).inflate(R.layout.custom_toast_layout, null);
        mTextView = (TextView) mCustomToastView.findViewById(R.id.custom_toast_text);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowManagerLayoutParams = new WindowManager.LayoutParams();
        // mDuration is still its default 0 here. makeText then overwrites it, and withDuration
        // maps a duration of 0 to Duration.SHORT.
        if (mDuration == 0) {
            mDuration = Duration.SHORT;
        }
        mWindowManagerLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowManagerLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // TYPE_TOAST with NOT_FOCUSABLE and, below, NOT_TOUCHABLE makes the window float over the
        // app without taking focus or touches.
        mWindowManagerLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mWindowManagerLayoutParams.format = PixelFormat.TRANSLUCENT;
        mWindowManagerLayoutParams.gravity = Gravity.CENTER;
        mWindowManagerLayoutParams.windowAnimations = android.R.style.Animation_Toast;
        mWindowManagerLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowManagerLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    private View mCustomToastView;
    private Context mContext;
    private TextView mTextView;
    private int mDuration;
    private WindowManager.LayoutParams mWindowManagerLayoutParams;
    private WindowManager mWindowManager;

    public void show() {
        CustomToastQueue.getInstance().enqueue(this);
    }

    public void dismiss() {
        CustomToastQueue.getInstance().dequeue(this);
    }

    public boolean isShown() {
        return mCustomToastView != null && mCustomToastView.isShown();
    }

    private CustomToast withText(CharSequence text) {
        mTextView.setText(text);
        return this;
    }

    private CustomToast withDuration(int duration) {
        this.mDuration = duration == 0 ? Duration.SHORT : duration;
        return this;
    }

    /**
     * Changes the layout params that are read when the view is added, so it takes effect only when
     * called before show().
     */
    public CustomToast withGravity(int gravity, int xOffset, int yOffset) {
        mWindowManagerLayoutParams.gravity = gravity;
        mWindowManagerLayoutParams.x = xOffset;
        mWindowManagerLayoutParams.y = yOffset;
        return this;
    }

    private static class CustomToastQueue extends Handler {
        /**
         * volatile so the double-checked locking in getInstance publishes a fully built instance
         * to other threads.
         */
        private static volatile CustomToastQueue instance;

        private final LinkedList<CustomToast> queue = new LinkedList<>();

        /**
         * The no-argument Handler constructor binds to the Looper of the thread that first calls
         * getInstance, so delayed dismissals run on that thread.
         */
        private CustomToastQueue() {
        }

        private static CustomToastQueue getInstance() {
            if (instance == null) {
                synchronized (CustomToastQueue.class) {
                    if (instance == null) {
                        instance = new CustomToastQueue();
                    }
                }
            }
            return instance;
        }

        private void enqueue(CustomToast xtoast) {
            if (xtoast != null) {
                final CustomToast x;
                synchronized (queue) {
                    // The old head is taken and the queue reset under the lock, but its view is
                    // removed only after the lock is released.
                    x = queue.peek();
                    queue.clear();
                    queue.add(xtoast);
                }
                if (x != null) {
                    dismiss(x);
                }
            }

            next();
        }

        private void dequeue(CustomToast xtoast) {
            if (xtoast != null) {
                synchronized (queue) {
                    queue.remove(xtoast);
                }
                dismiss(xtoast);
            }

            // Picks up whatever is still at the head; after a replacement in enqueue this is the
            // newer toast, and isShown() keeps it from being added twice.
            next();
        }

        private void next() {
            final CustomToast x;
            synchronized (queue) {
                x = queue.peek();
            }

            if (x != null) {
                // A FOREVER toast leaves the queue as it is shown, so a later enqueue neither
                // finds nor removes it; only its own dismiss() does.
                if (x.mDuration == Duration.FOREVER) {
                    synchronized (queue) {
                        queue.remove(x);
                    }
                }
                if (!x.isShown()) {
                    show(x);
                }
            }
        }

        private void show(CustomToast xtoast) {
            if (xtoast != null) {
                final WindowManager wm = xtoast.mWindowManager;
                final WindowManager.LayoutParams p = xtoast.mWindowManagerLayoutParams;

                final View v = xtoast.mCustomToastView;
                // With no current activity nothing is added and no message is posted, so the toast
                // stays queued unseen until replaced or dismissed.
                if (AppStateListener.currentActivity != null) {
                    if (wm != null && p != null && v != null) {
                        wm.addView(v, p);

                        if (xtoast.mDuration != Duration.FOREVER) {
                            // The message's what is 0 and its obj is the toast; handleMessage uses
                            // obj to dequeue it after mDuration ms.
                            final Message msg = Message.obtain(this, 0, xtoast);
                            if (msg != null) {
                                sendMessageDelayed(msg, xtoast.mDuration);
                            }
                        }
                    }
                }
            }
        }

        private void dismiss(CustomToast xtoast) {
            if (xtoast != null) {
                final WindowManager wm = xtoast.mWindowManager;
                final View v = xtoast.mCustomToastView;

                // isShown() guards removeView, which throws for a view not attached to the window
                // manager.
                if (wm != null && v != null && xtoast.isShown()) {
                    wm.removeView(v);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                dequeue((CustomToast) msg.obj);
            }
        }
    }

}
