/*
 * Shows a launch screen that waits a fixed two seconds and then either opens the main screen
 * directly or shows a splash image from the server for a server-given number of seconds first.
 * onCreate loads fonts and views, then starts a background splash request whose parsed result is
 * stored in splashModel. The delayed SPLASH_TASK_RESULT message reads that field, so a response
 * that arrives after the two seconds is not used and the app opens straight away. Every exit goes
 * through enterApp, which cancels the timed skip, starts MainActivity and finishes this screen.
 * Back, stop and restart events cancel the pending messages or skip ahead.
 */
package com.valnorix.hd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.model.SplashModel;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.FontUtil;
import com.valnorix.hd.utils.TaobaoUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 应用启动页
 */
public class WelcomeActivity extends BaseActivity implements android.view.View.OnClickListener {

    public static final int CODE_SPLASHPAGE_RETURN              = 1000;
    /**
     * Message codes for the inherited handler, handled in defalutHandlerAction: the first runs the
     * splash decision, the second ends the splash display.
     */
    private static final int SPLASH_TASK_RESULT                 = 1012010;
    private static final int SKIP_AFTER_TIME                    = 1012011;

    private ImageView welcomeLogo;
    private View bottomIcon;
    private ImageView splashImageView;

    /**
     * Stays null until a non-empty splash response is parsed; read by the timed decision and by
     * both click targets.
     */
    private SplashModel splashModel             = null;
    private View skipButton                     = null;
    private Gson gson                           = new Gson();
    /**
     * Set only when the splash image is tapped; enterApp uses it to choose which tab MainActivity
     * opens.
     */
    private String mClickUrl;

    /**
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载字体库
        initFont();
        setContentView(R.layout.welcome_layout);
        initView();
        initAndExcuteTask();
    }

    /**
     * 加载字体库
     */
    private void initFont() {
        // This handler is created on the UI thread, so handleMessage runs there: any message it
        // receives deletes the temporary font file and then builds the typeface.
        final Handler fontHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                FontUtil.deleteTempFile();
                FontUtil.initTypeFace();
            }
        };
        FontUtil.prepareTypeFace(fontHandler);
    }

    @Override
    protected void defalutHandlerAction(int what) {
        switch (what) {
            case SPLASH_TASK_RESULT: {
                // The image became clickable only here, so taps made during the first two seconds
                // are ignored.
                splashImageView.setClickable(true);

                //设置评论返回时间
                final int versionCode = ValnorixPrefences.getVersionCode(this);
                // The review time is replaced only if the stored version code is below the running
                // build and the stored value is already negative; the new value is the negated
                // clock, e.g. 5000 ms is stored as -5000.
                if (versionCode < ValnorixApplication.VERSION_CODE && ValnorixPrefences.getReviewTime(this) < 0) {
                    ValnorixPrefences.setReviewTime(this, -System.currentTimeMillis());
                }

                // With no model or no image URL there is nothing to show, so the app opens at
                // once.
                if (splashModel == null || TextUtils.isEmpty(splashModel.imageUrl)) {
                    enterApp();
                    return;
                }

                // Loading is asynchronous; the logo and bottom icon are hidden only when loading
                // succeeds, and on error the colored background stays while the timer still runs.
                Picasso.with(this).load(splashModel.imageUrl).into(splashImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        welcomeLogo.setVisibility(View.GONE);
                        bottomIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });

                //是否显示跳过按钮
                if (splashModel.skip_button == 1) {
                    // Only the value 1 shows the button.
                    skipButton.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE keeps the button's layout space. The SKIP_AFTER_TIME message sent
                    // next waits keep_time seconds, so a value of 3 gives 3000 ms.
                    skipButton.setVisibility(View.INVISIBLE);
                }
                //延迟处理
                handler.sendEmptyMessageDelayed(SKIP_AFTER_TIME, splashModel.keep_time * 1000);
            }
            break;
            case SKIP_AFTER_TIME:
                enterApp();
                break;
            default:
                break;
        }
    }

    /**
     * 设置页面views
     */
    private void initView() {
        welcomeLogo = (ImageView) findViewById(R.id.welcome_logo);
        bottomIcon = findViewById(R.id.bottom);
        splashImageView = (ImageView) findViewById(R.id.splash_image);
        // This color fills the view until a splash image loads over it.
        splashImageView.setBackgroundColor(Color.parseColor("#FF6699"));
        splashImageView.setOnClickListener(this);
        // Clicks stay off until the splash decision in defalutHandlerAction.
        splashImageView.setClickable(false);
        skipButton = findViewById(R.id.view_skip);
        skipButton.setOnClickListener(this);
    }

    private void initAndExcuteTask() {
        try {
            // 设置桌面快捷方式
            addShortCutInThread();
            //2秒后处理启动页数据
            handler.sendEmptyMessageDelayed(SPLASH_TASK_RESULT, 2000);
            //获取启动页数据
            getSplashData();
            //clean cache on update
            cleanWebCache();
        } catch (Exception e) {
            // If any setup step throws, the splash is skipped and the app opens at once.
            enterApp();
        }

    }


    /**
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        // Coming back to this screen, for example after a tapped splash link opened another page,
        // goes straight to the main screen.
        enterApp();
        super.onRestart();
    }

    private void addShortCutInThread() {
        //本地没有方法判断是否有快捷方式了。需要一个标识符。
        boolean isUseAppFirstTime = ValnorixPrefences.getUseAppFirstTime(WelcomeActivity.this);
        // The preference stands in for a real shortcut check; it is cleared right after the thread
        // starts, so the broadcast is sent at most once per stored flag.
        if (isUseAppFirstTime) {
            new Thread() {
                @Override
                public void run() {
                    // The launcher install-shortcut broadcast; the "duplicate" extra set to false
                    // asks the launcher not to make a second copy.
                    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                    shortcut.putExtra("duplicate", false);// 不允许重复创建
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, WelcomeActivity.this.getResources().getString(R.string.app_name));// 快捷方式的名称
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon));// 快捷方式的图标
                    // The shortcut relaunches this activity as the MAIN/LAUNCHER entry.
                    Intent intent = new Intent(getApplicationContext(), WelcomeActivity.this.getClass());
                    intent.setAction("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
                    sendBroadcast(shortcut);
                }
            }.start();
            ValnorixPrefences.setUseAppFirstTime(WelcomeActivity.this, false);
        }
    }

    private void getSplashData() {
        final List<NameValuePair> nameValuePairs = new ArrayList<>();
        // A GET request with no parameters; failures are ignored, which leaves splashModel
        // unchanged.
        Request.doAsyncRequest(nameValuePairs, "activity/splash", "GET", new Request.RequestListener() {

            @Override
            public void onException(Request.RequestException exception) {
            }

            @Override
            public void onComplete(String response) {
                if (!TextUtils.isEmpty(response)) {
                    splashModel = gson.fromJsonWithNoException(response, SplashModel.class);
                }
            }
        });
    }

    private void cleanWebCache() {
        final String version = ValnorixApplication.VERSION_NAME;
        final String cacheVersion = ValnorixPrefences.getCheckVersion(getApplicationContext());
        // The cache is cleared once for each version change: a stored "1.2" with a running "1.3"
        // stores "1.3" and clears it, and later launches find a match.
        if (TextUtils.isEmpty(cacheVersion) || !cacheVersion.equals(version)) {
            ValnorixPrefences.setCheckVersion(getApplicationContext(), version);
            TaobaoUtil.cleanCache();
        }
    }

    /**
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without this, a message already queued could open the main screen after the user has
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK && handler != null) {
            // Cancels the pending splash result and the timed skip so pressing back does not later
            // open the main screen after leaving.
            handler.removeMessages(SPLASH_TASK_RESULT);
            handler.removeMessages(SKIP_AFTER_TIME);
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.splash_image: {
                // A tap with no link does nothing; otherwise the link is kept for enterApp and
                // handed to CommonFunc for handling.
                if (splashModel == null || TextUtils.isEmpty(splashModel.clickUrl)) {
                    return;
                }

                mClickUrl = splashModel.clickUrl;
                CommonFunc.paraseWebInternelProtocol(splashModel.clickUrl, this);
                break;
            }
            case R.id.view_skip:
                // Skip works only when a splash image was to be shown, which is the case in which
                // the button can be visible.
                if (splashModel == null || TextUtils.isEmpty(splashModel.imageUrl)) {
                    return;
                }
                enterApp();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        if (handler != null) {
            // Only the timed skip is cancelled; the splash decision message is still delivered if
            // it is pending.
            handler.removeMessages(SKIP_AFTER_TIME);
        }

        super.onStop();
    }

    private void enterApp(){
        if (handler != null) {
            // Cancelling here stops the timer from calling enterApp a second time after a click
            // has already called it.
            handler.removeMessages(SKIP_AFTER_TIME);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // The login tab is chosen only for a logged-in user whose tapped link starts with this
        // one-key-register prefix.
        if(ValnorixPrefences.isLogin(this) && !TextUtils.isEmpty(mClickUrl)) {
            if (mClickUrl.startsWith("valnorix://onekeyregister.valnorix")) {
                String tabName = getString(R.string.tab_me_login);
                intent.putExtra("tab", tabName);
            }
        }
        startActivity(intent);
        // Finishing removes the launch screen, so back from the main screen does not return here.
        finish();
    }
}
