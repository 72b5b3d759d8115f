/*
 * Checks when the usage log is uploaded. Each MainActivity session is driven through setup, pause
 * and stop. The private network() helper swaps the active network and broadcasts the change before
 * the session ends. A session that ends on mobile keeps its log on external storage. The next
 * session that ends on wifi uploads both stored logs, one request each, and their local_log files
 * are deleted.
 */
package com.valnorix.hd.app.statics;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.utils.SDCardUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.ShopState;


/** The usage log: a session runs while the app is in front and goes up to the server from wifi. */
@RunWith(RobolectricTestRunner.class)
public class LocalLogTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void aSessionsLogGoesUpWhenTheAppGoesToTheBackOnWifi() throws Exception {
		// The logs are written as files under SDCardUtils.SDCARD_DIR, so external storage must
		// report mounted before any session starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// On a mobile network the session's log stays on the device.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		// The network is switched after setup but before pause, so the session's end is what sees
		// the mobile network.
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		first.pause().stop();
		// An await cannot prove that a request never came. A fixed wait gives any upload time to
		// happen before the test asserts there was none.
		Thread.sleep(500);
		assertTrue(server.state().calls("statistics/local").isEmpty());

		// From wifi the next session's end sends both sessions, one request each.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		second.pause().stop();
		// There are two calls because the first session's stored log goes up alongside the
		// second's.
		await(() -> server.state().calls("statistics/local").size() == 2);
		for (ShopState.Call call : server.state().calls("statistics/local")) {
			JSONObject log = (JSONObject) JSONValue.parse(call.param("params"));
			assertEquals("WIFI", log.get("conn_net_type"));
			assertEquals("3", log.get("client_id"));
			Set<Object> actions = new HashSet<Object>();
			for (Object record : (JSONArray) log.get("local_data")) {
				actions.add(((JSONObject) record).get("action"));
			}
			// Comparing sets ignores the order and repeats of records. Each log must hold exactly
			// an enter action with an empty from and an out action.
			assertEquals(new HashSet<Object>(Arrays.asList(LocalLog.ACTION_ENTER + "?from=", LocalLog.ACTION_OUT)), actions);
		}
		// a log that went up is deleted
		await(() -> new File(SDCardUtils.SDCARD_DIR).list((dir, name) -> name.startsWith("local_log")).length == 0);
	}

	/** The network changes to one of this type and name (the name the screens read). */
	private void network(int type, String name) {
		// Sets the fake active network, then tells the app about it the way the system does.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		// ShadowNetworkInfo.newInstance takes no type name, so the field behind getTypeName is set
		// directly. That name is what the uploaded log's conn_net_type carries.
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf(connectivity).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling runs the connectivity receivers now, before the caller ends the session.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
