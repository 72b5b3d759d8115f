package com.valnorix.hd.app;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.ViewGroup;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.register.LoginScreen;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class LoginStateReceiverTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void expiredSessionLogsOutAndEmptiesTheCartCount() throws Exception {
		String userId = server.state().addUser("13900000006", "secret1", "小雨");
		server.state().addToCart(userId, "2001", 1);
		MainActivity main = LoginScreen.openMain().get();
		LoginRegisterActivity screen = LoginScreen.open(main).get();
		LoginScreen.login(screen, "13900000006", "secret1");
		await(() -> screen.isFinishing() && AppConstants.shopping_item_count == 1);
		// What Android reports as the front task: the main screen.
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(main, MainActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));

		// The session ends on the server; the next request the home tab makes (a tap on it refreshes
		// it) is answered 60003 and the app asks the user to sign in again.
		server.state().endSession(ValnorixPrefences.getAccesstoken(main));
		((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(0).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof MessageBoxDialog);
		LoginScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.sure)).performClick();

		assertNull(ValnorixPrefences.getUserID(main));
		await(() -> server.state().calls("account/upload_device_info").size() == 1);
		assertEquals(0, AppConstants.shopping_item_count);
		assertEquals("", ValnorixApplication.getInstance().midian_openid);
		assertEquals(ValnorixApplication.VERSION_NAME, server.state().calls("account/upload_device_info").get(0).param("version"));
	}
}
