/*
 * Shared helpers for the share tests: they open the share sheet from the item page of the home
 * wall's first goods, and they act for the user in the message boxes, started activities and web
 * sign-in pages it leads to. openMain must run first, because goods reads the home wall's list,
 * which that load fills. open reuses an open item page, and started and bind build the next
 * activity the way the platform would, then drive it.
 */
package com.valnorix.hd.share;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.activity.WebActivityTest;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.danbao.fragment.DanBaoFragment;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.share.dialog.ShareDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens the share sheet with the item page's share button, for the first goods of the home wall,
 * and plays the user's part in the dialogs and sign-in pages it leads to.
 */
final class ShareSheet {

	private ShareSheet() {
	}

	/** The main screen once the home tab has laid out its first goods; an activity the manifest lacks fails to start. */
	static MainActivity openMain(TestServer.Rule server) throws InterruptedException {
		// With this check on, starting an activity missing from the manifest fails.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		return ItemScreen.openHome(server);
	}

	static HotMessage goods() {
		// The first goods of the home wall, valid only once openMain has loaded it.
		return DataCenter.mFashionMessages.get(0);
	}

	/** Opens the first goods of the home wall (unless its item page is open) and taps the page's share button. */
	static ShareDialog open(MainActivity main) throws InterruptedException {
		// When the item page is already showing, it is reused rather than opened again on top of
		// itself.
		if (!(ItemScreen.panel(main) instanceof DanBaoFragment)) {
			ItemScreen.openItem(main, 0, goods().goods_title);
		}
		((ViewGroup) ItemScreen.panel(main).getView().findViewById(R.id.right_btn_layout)).getChildAt(0).performClick();
		// The newest dialog is the sheet the tap just opened.
		return (ShareDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps a button of the message box showing now. */
	static void answer(String button) throws InterruptedException {
		// Waits because a message box can be shown through the looper after the tap.
		await(() -> messageBox() != null);
		LoginScreen.find(messageBox().getWindow().getDecorView(), button).performClick();
	}

	static MessageBoxDialog messageBox() {
		// Returns the first showing MessageBoxDialog among all dialogs shown, or null when none is
		// showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof MessageBoxDialog && dialog.isShowing()) {
				return (MessageBoxDialog) dialog;
			}
		}
		return null;
	}

	/** The activity the app started from here, built as the host would. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The activity must have been started, and must be of the expected class.
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// setup runs the built activity through create, start and resume, so it loads as it would
		// on a device.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Signs in on the stand-in page the bind screen opened, as a new account of that site. */
	static void bind(WebActivity web, String nickname) throws Exception {
		WebView view = (WebView) web.findViewById(R.id.web);
		// signIn returns the address the sign-in page ends at.
		String gotAuth = WebActivityTest.signIn(shadowOf(view).getLastLoadedUrl(), nickname, "f");
		// Handing that address to the page's WebViewClient lets WebActivity finish the bind.
		shadowOf(view).getWebViewClient().onPageFinished(view, gotAuth);
		await(web::isFinishing);
	}
}
