package com.valnorix.hd.register;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.MessageBoxDialog;

import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.ShopState;

/** Opens the login screen as a user does: the main screen, then its login tab (index 8). */
public final class LoginScreen {

	private LoginScreen() {
	}

	public static ActivityController<MainActivity> openMain() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	public static ActivityController<LoginRegisterActivity> open(MainActivity main) throws InterruptedException {
		// a user reaches the tab once the app's first requests have got its device token, which
		// the login sends along (before that it would send none and be refused)
		await(() -> ValnorixPrefences.getAccesstoken(main) != null);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab);
		tabs.getChildAt(8).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginRegisterActivity.class, next).setup();
	}

	/** A new shop user signs in from a fresh main screen, which is returned. */
	public static MainActivity signIn(ShopState state, String mobile, String nickname) throws InterruptedException {
		state.addUser(mobile, "secret1", nickname);
		MainActivity main = openMain().get();
		LoginRegisterActivity screen = open(main).get();
		login(screen, mobile, "secret1");
		await(screen::isFinishing);
		return main;
	}

	/** Types the user name and password and taps the login button. */
	public static void login(LoginRegisterActivity screen, String userName, String password) {
		((EditText) screen.findViewById(R.id.login_username)).setText(userName);
		((EditText) screen.findViewById(R.id.login_pwd)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * The session ends on the server; the next request the home tab makes (a tap on it refreshes it)
	 * is answered 60003, and the user confirms the app's request to sign in again: logged out.
	 */
	public static void expireSession(MainActivity main, ShopState state) throws InterruptedException {
		// What Android reports as the front task: the main screen.
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(main, MainActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
		state.endSession(ValnorixPrefences.getAccesstoken(main));
		((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(0).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof MessageBoxDialog);
		// while the user reads it, the tab's other requests come back refused too (a refusal after
		// the confirmation would ask again)
		TestServer.awaitRequests();
		shadowOf(Looper.getMainLooper()).idle();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.sure)).performClick();
	}

	/** The view under root that shows this text, or null. */
	public static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the toast (CustomToast) showing now, or null. */
	public static String toast() {
		WindowManagerImpl windowManager = (WindowManagerImpl) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
		for (int i = views.size() - 1; i >= 0; i--) {
			View text = views.get(i).findViewById(R.id.custom_toast_text);
			if (text != null) {
				return ((TextView) text).getText().toString();
			}
		}
		return null;
	}
}
