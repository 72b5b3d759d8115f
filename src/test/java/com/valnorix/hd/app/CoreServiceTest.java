/*
 * Exercises the WebSocket push: a user signs in through the login screen, and the CoreService the
 * app asked for is started through a ServiceController. The test then waits until the push server
 * reports that user as connected. server.background() pushes frames and records every frame the
 * client sends back, so delivery is checked by matching the acknowledgement frames with the
 * returned push ids. The second test logs out and then fires the recheck alarm by hand, driving
 * the same service controller again.
 */
package com.valnorix.hd.app;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.utils.PushUtil;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;


/** The IM push: CoreService asks im/open_pushctl and PushClient keeps a WebSocket to the push server. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Null until loginAndStartTheService runs; tearDown destroys it only when set, so the service
	 * ends before the next test.
	 */
	private ServiceController<CoreService> service;
	private MainActivity main;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void loggedInThePushClientConnectsAndAPushedMessageBecomesAnAckedNotification() throws Exception {
		String userId = loginAndStartTheService("13900000011");
		String page = server.url() + "topic?category=1";
		// push returns the id the client must echo in its acknowledgement; code 0 marks a frame to
		// be shown.
		String first = server.background().push(userId, 0, "你关注的连衣裙降价了", page);
		await(() -> server.background().received().contains(ack(first)));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The pushed text and the page to open are both carried by the notification; the page
		// travels as the "uri" extra of its content intent.
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("你关注的连衣裙降价了", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(page, shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("uri"));

		// A frame with a non-zero code is neither shown nor acked; the client handles frames in order.
		String refused = server.background().push(userId, 1, "不该出现的消息", page);
		String last = server.background().push(userId, 0, "新品上架", page);
		await(() -> server.background().received().contains(ack(last)));
		// Because frames are handled in order, the refused frame has already been processed once
		// the last one is acknowledged, so its missing ack is conclusive.
		assertFalse(server.background().received().contains(ack(refused)));
		// Only one notification remains and it holds the latest text, so each new message replaces
		// the one already shown.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		assertEquals("新品上架", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void loggingOutDisconnectsAndTheNextPushAlarmCancelsItself() throws Exception {
		String userId = loginAndStartTheService("13900000012");
		// the reply of im/open_pushctl arms the alarm that checks the push again
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm is captured before logging out, so its pending intent can still be fired after
		// the session ends.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(PushUtil.GET_IM_PUSH_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());

		LoginScreen.expireSession(main, server.state());

		await(() -> !server.background().connected(userId));
		// On logout the client sends an explicit disconnect event to the push server, besides
		// closing the connection.
		assertTrue(server.background().received().contains("{\"event\":\"disconnect\",\"data\":{}}"));
		// The alarm goes off and asks for the service, which finds no user and cancels it.
		alarm.operation.send();
		// Running the main looper delivers what the alarm's pending intent triggered, so the app's
		// request to start the service is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// The recorded start request is replayed on the same service instance, with start id 2
		// following the first start.
		service.withIntent(lastStartedService()).startCommand(0, 2);
		List<ShadowAlarmManager.ScheduledAlarm> left = shadowOf(alarms).getScheduledAlarms();
		// The alarm list goes into the message, so a failure shows which alarms are still set.
		assertTrue(left.toString(), left.isEmpty());
	}

	/** Logs in from the main screen; the app then asks for its service, which the host starts. */
	private String loginAndStartTheService(String mobile) throws Exception {
		main = LoginScreen.signIn(server.state(), mobile, "小雪");
		String userId = ValnorixPrefences.getUserID(main);
		// Flags 0 and start id 1; create and startCommand stand in for the host starting the
		// service.
		service = Robolectric.buildService(CoreService.class, lastStartedService()).create().startCommand(0, 1);
		await(() -> server.background().connected(userId));
		return userId;
	}

	private Intent lastStartedService() {
		Intent last = null;
		// Drains the queue of started services and keeps the last one, because the app may ask for
		// the service more than once.
		for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
			last = next;
		}
		assertEquals(CoreService.class.getName(), last.getComponent().getClassName());
		return last;
	}

	private static String ack(String pid) {
		// The pid is inserted without quotes, so it appears in the frame exactly as push returned
		// it.
		return "{\"event\":\"recived\",\"data\":{\"pid\":" + pid + "}}";
	}
}
