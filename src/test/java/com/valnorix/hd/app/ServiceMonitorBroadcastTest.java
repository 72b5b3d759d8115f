/*
 * Covers the polled push: the test sets the local hour by changing the JVM's default time zone,
 * queues a message on the server and sends the broadcast that starts a poll. A poll outside quiet
 * hours turns the message into a notification that opens WebActivity; a poll in quiet hours asks
 * nothing. Either way the next poll alarm is set, either the block time or the delay time away,
 * which assertNextPollIn checks to within a minute.
 */
package com.valnorix.hd.app;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.utils.PushUtil;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


/** The polled push: on a change of network (and then by alarm) the app asks the server for a message. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMonitorBroadcastTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Captured at construction and restored in tearDown, because clockShows changes the JVM-wide
	 * default time zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void aPolledMessageOutsideQuietHoursBecomesANotification() throws Exception {
		clockShows(12);
		String page = server.url() + "topic?category=3";
		server.background().queuePolled("白色运动鞋限时特价", page);
		// A connectivity change starts a poll; idling the main looper delivers the broadcast.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("白色运动鞋限时特价", shown.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(page, open.getStringExtra("uri"));
		// after a message the next poll waits the block time
		assertNextPollIn(ValnorixPrefences.getPushBlockTime(app));
	}

	@Test
	public void inQuietHoursNothingIsAskedAndTheNextPollWaitsTheDelay() throws Exception {
		clockShows(3);
		server.background().queuePolled("深夜不该打扰", server.url() + "topic?category=3");
		// Sending the poll action directly is the same as the alarm going off.
		app.sendBroadcast(new Intent(PushUtil.GET_PUSH_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		assertNextPollIn(ValnorixPrefences.getPushDelayTime(app));
		assertTrue(server.state().calls("notification/query_push_msg_android").isEmpty());
	}

	/** Moves the time zone so that the local clock shows this hour now. */
	private static void clockShows(int hour) {
		int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
		// Example: for hour 3 when UTC shows 20, (3 - 20 + 36) % 24 - 12 = 7, so GMT+7, and 20 + 7
		// = 27 gives 3. Adding 36 keeps the sum positive, and the offset stays between -12 and
		// +11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (hour - utcHour + 36) % 24 - 12)));
	}

	/** The poll alarm is set, about this many minutes from now. */
	private void assertNextPollIn(int minutes) throws InterruptedException {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm is set after the poll completes asynchronously, so the test waits for it.
		await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(PushUtil.GET_PUSH_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
		long wait = alarm.triggerAtTime - System.currentTimeMillis();
		// The allowed gap is under a minute; for example, 60 minutes means a trigger 3,600,000 ms
		// from now, give or take 60,000.
		assertTrue(String.valueOf(wait), Math.abs(wait - minutes * 60000L) < 60000);
	}
}
