/*
 * Helpers that bring the app to the login screen and through a login as a user would. openMain
 * builds a resumed main activity. open waits for the device token, taps the login tab and turns
 * the recorded intent into a real login activity, which signIn and login then fill in and submit.
 * The remaining helpers read the UI or simulate the phone: expireSession fakes the front task and
 * confirms the re-login dialog, find searches a view tree by text, toast reads the newest custom
 * toast, and receiveSms broadcasts a built SMS pdu.
 */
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

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The device token the main screen got for its first requests (a guest's cart is kept under it). */
	public static String token(MainActivity main) throws InterruptedException {
		// The token is polled because it arrives with the main screen's first replies.
		await(() -> ValnorixPrefences.getAccesstoken(main) != null);
		return ValnorixPrefences.getAccesstoken(main);
	}

	public static ActivityController<LoginRegisterActivity> open(MainActivity main) throws InterruptedException {
		// a user reaches the tab once the app's first requests have got its device token, which
		// the login sends along (before that it would send none and be refused)
		token(main);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab);
		// Child 8 of the tab bar is the login tab.
		tabs.getChildAt(8).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
		// The shadow only records the started intent, so the login activity is built from it here.
		return Robolectric.buildActivity(LoginRegisterActivity.class, next).setup();
	}

	/** A new shop user signs in from a fresh main screen, which is returned. */
	public static MainActivity signIn(ShopState state, String mobile, String nickname) throws InterruptedException {
		// Every user made this way has the password secret1, which the sign-in below uses.
		state.addUser(mobile, "secret1", nickname);
		MainActivity main = openMain().get();
		signIn(main, mobile, "secret1");
		return main;
	}

	/** Signs in from the main screen's login tab and waits until the login screen has closed. */
	public static void signIn(MainActivity main, String userName, String password) throws InterruptedException {
		LoginRegisterActivity screen = open(main).get();
		login(screen, userName, password);
		// Waits until the login screen is finishing, which happens once the login has been
		// accepted.
		TestServer.await(screen::isFinishing);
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
		// The faked task list makes the main activity the front task when the app checks.
		front.topActivity = new ComponentName(main, MainActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
		// The server stops accepting this token, so the home tab's next request is refused.
		state.endSession(ValnorixPrefences.getAccesstoken(main));
		((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(0).performClick();
		// The re-login confirmation is a MessageBoxDialog, and the test waits until it is the
		// latest dialog.
		await(() -> ShadowDialog.getLatestDialog() instanceof MessageBoxDialog);
		// while the user reads it, the tab's other requests come back refused too (a refusal after
		// the confirmation would ask again)
		TestServer.awaitReplies();
		// Confirms by clicking the dialog's view that shows the sure string.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.sure)).performClick();
	}

	/** The view under root that shows this text, or null. */
	public static View find(View root, String text) {
		// Searches depth-first, checking a view before its children and children in order, and
		// returns the first match.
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
		// The window manager's views are kept in the order they were added, so scanning from the
		// end finds the newest toast first.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
		for (int i = views.size() - 1; i >= 0; i--) {
			// Only a view holding custom_toast_text counts, so other windows are skipped.
			View text = views.get(i).findViewById(R.id.custom_toast_text);
			if (text != null) {
				return ((TextView) text).getText().toString();
			}
		}
		return null;
	}

	/** Delivers an SMS as the phone does: an SMS_RECEIVED broadcast carrying a GSM SMS-DELIVER pdu. */
	public static void receiveSms(String text) {
		// The pdu is built byte by byte: header, sender address, protocol, encoding, a fixed
		// timestamp block, then the text length and the text.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String from = "10690000";
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		// The address length is written as its number of digits, 8 for this sender.
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits go in pairs with the second digit in the high nibble. For 10690000 the pairs give
		// 0x01, 0x96, 0x00, 0x00. The loop needs an even number of digits, as this sender has.
		for (int i = 0; i < from.length(); i += 2) {
			pdu.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // UCS-2
		pdu.write(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x20 }, 0, 7);
		// UTF-16BE gives two bytes per character, so the text 1234 becomes 8 bytes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The length takes one byte, so only the low 8 bits of the byte count are written.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The pdus extra is an array holding this single pdu.
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Running the main looper lets the broadcast's receivers run before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
