/*
 * Robolectric tests for registering by mobile number. setUp opens the login screen from the main
 * screen and switches it to the register page. A new number gets a verify call, an SMS code that
 * the page reads from incoming messages, a resend countdown and, after the final submit, the
 * server's token and user stored in preferences. A password that is too short is refused before
 * any request, and a number that is already registered brings up the fail dialog and a statistics
 * call.
 */
package com.valnorix.hd.register;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.MessageBoxDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

	/**
	 * JUnit applies this rule around each test. Its state knows registered numbers, issued SMS
	 * codes and which user holds each token.
	 */
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Kept so tearDown can take the activity through pause, stop and destroy.
	 */
	private ActivityController<LoginRegisterActivity> controller;
	private LoginRegisterActivity screen;

	@Before
	public void setUp() throws Exception {
		controller = LoginScreen.open(LoginScreen.openMain().get());
		screen = controller.get();
		screen.findViewById(R.id.btn_register).performClick();
		// Runs the main looper so the register page is shown before fillIn looks up its fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// Ends the register page, which stops its SMS listening.
		controller.pause().stop().destroy();
	}

	@Test
	public void newMobileRegistersWithTheCodeFromTheSms() throws Exception {
		fillIn("13900000003", "secret1");
		screen.findViewById(R.id.btn_ok).performClick();

		await(() -> screen.findViewById(R.id.registerpanel2).isShown());
		// the password goes in the body, not the address
		assertEquals("POST", server.state().calls("account/register_verify").get(0).method);
		TextView resend = (TextView) screen.findViewById(R.id.register_btn_authcode);
		// The resend button stays disabled while the countdown runs.
		assertFalse(resend.isEnabled());
		// An SMS that is not the registration message leaves the code field empty.
		LoginScreen.receiveSms("您的快递已到，取件码 4521。");
		assertEquals("", text(R.id.register_authcode));
		// The code the server issued for this number is sent inside a registration SMS, and the
		// page copies it into the field.
		String code = server.state().smsCode("13900000003");
		LoginScreen.receiveSms("【Valnorix】您的注册验证码是" + code + "，请在页面中输入。");
		assertEquals(code, text(R.id.register_authcode));

		// After 60 seconds of looper time the countdown ends and the button is enabled again with
		// its resend text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(resend.isEnabled());
		assertEquals(screen.getString(R.string.register_authcode2), resend.getText().toString());
		// then it asks for the code again, and the field is emptied for it
		resend.performClick();
		// A second captcha request proves the resend was sent. The field is emptied, so the code
		// must be typed again.
		await(() -> server.state().calls("account/register_sm_captcha").size() == 2);
		assertEquals("", text(R.id.register_authcode));
		((EditText) screen.findViewById(R.id.register_authcode)).setText(code);

		screen.findViewById(R.id.btn_ok).performClick();
		await(screen::isFinishing);
		// The stored token must map, on the server, to the user id the app saved.
		String userId = server.state().userOfToken(ValnorixPrefences.getAccesstoken(screen));
		assertEquals(userId, ValnorixPrefences.getUserID(screen));
		assertEquals(ValnorixPrefences.getNickName(screen) + screen.getString(R.string.regist_welcome), LoginScreen.toast());
	}

	@Test
	public void passwordUnderSixCharactersIsRefused() {
		// "12345" is five characters. It gets the short-password toast, with no dialog and no
		// verify request.
		fillIn("13900000004", "12345");
		screen.findViewById(R.id.btn_ok).performClick();

		assertEquals(screen.getString(R.string.register_password_short), LoginScreen.toast());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(server.state().calls("account/register_verify").isEmpty());
	}

	@Test
	public void registeredMobileShowsTheFailDialog() throws Exception {
		// This number is already registered in the server's data, so no SMS code is issued for it.
		fillIn("13800000001", "secret1");
		screen.findViewById(R.id.btn_ok).performClick();

		await(() -> ShadowDialog.getLatestDialog() instanceof MessageBoxDialog);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(LoginScreen.find(dialog, screen.getString(R.string.register_onekey_register_fail_des2)));
		await(() -> !server.state().calls("statistics/reg_oneclick_fail").isEmpty());
		// The failure is reported with type "pop", matching the dialog shown.
		assertEquals("pop", server.state().calls("statistics/reg_oneclick_fail").get(0).param("type"));
		assertNull(server.state().smsCode("13800000001"));
	}

	private void fillIn(String mobile, String password) {
		((EditText) screen.findViewById(R.id.register_phone)).setText(mobile);
		((EditText) screen.findViewById(R.id.register_pwd)).setText(password);
	}

	/**
	 * Reads the current text of the TextView with the given id on the register screen.
	 */
	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
