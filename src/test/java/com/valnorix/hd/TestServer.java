/*
 * Prepares each test's world. start first waits out requests left over from an earlier test and
 * installs a proxy selector that keeps connections on this machine. It then resets the app's
 * static state as a new process would have it, starts the stub shop server and writes its
 * addresses into the app's settings. Rule wraps this around each test and, when the test ends,
 * stops the server and drains the main looper. The waiting helpers move Robolectric's main looper
 * while sleeping in real time, and judge whether the app is still busy by scanning every thread's
 * stack for frames in the app's net package.
 */
package com.valnorix.hd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.AppStateListener;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.SMSReceiver;
import com.valnorix.hd.app.SecondFragmentManager;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.ReviewsDialog;
import com.valnorix.hd.app.im.PushClient;
import com.valnorix.hd.app.model.ClubPermission;
import com.valnorix.hd.app.utils.BaseAPI;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.shoppingcart.api.ShoppingCartApi;
import com.valnorix.hd.shoppingcart.msg.Messenger;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.TaobaoUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stub.BackgroundApi;
import stub.ShopServer;
import stub.ShopState;

/**
 * Starts the stub shop server, points the app's environment setting at it, and waits on the main
 * looper. Requests for any host but this machine go to a closed loopback port and are noted.
 */
public final class TestServer {

	/** Requests that were meant for another host. */
	public static final List<URI> ELSEWHERE = new CopyOnWriteArrayList<URI>();

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private TestServer() {
	}

	public static ShopServer start() throws Exception {
		// Must come before the reset below, or a request still running could write the earlier
		// test's results into the fresh state.
		awaitRequests();
		// Done before the stub starts, so requests made through the default proxy selector stay on
		// this machine for the whole test.
		keepRequestsOnThisMachine();
		ELSEWHERE.clear();
		// The app's static state starts as in a new process: no user, no goods, no toast, no link.
		ValnorixPrefences.mUserID = null;
		AppConstants.shopping_item_count = 0;
		DataCenter.clear();
		ReflectionHelpers.setStaticField(CommonFunc.class, "mLastTime", -1L);
		ReflectionHelpers.setStaticField(Class.forName("com.valnorix.hd.app.alert.CustomToast$CustomToastQueue"), "instance", null);
		ReflectionHelpers.setStaticField(AppStateListener.class, "startedCount", 0);
		AppStateListener.FROM = "";
		ReviewsDialog.resetCount();
		ReflectionHelpers.setStaticField(ReviewsDialog.class, "mReviewTime", -1L);
		ReflectionHelpers.setStaticField(ReviewsDialog.class, "showing", false);
		ValnorixApplication.isHasShowCoupon = false;
		// Singletons and what they hold start empty too: the re-login dialog and a blocked request
		// (BaseAPI), listeners of screens an earlier test left open (the SMS receiver, the messenger),
		// the push socket, a pending cart update, the promoted coupons, panels of gone activities.
		fresh(BaseAPI.class, "mBaseAPI");
		fresh(SMSReceiver.class, "mOnReciveSMSListeners", "mSmsReceiver");
		fresh(Messenger.class, "messeger");
		fresh(ShoppingCartApi.class, "mShoppingCartApi");
		fresh(Request.class, "mToast");
		fresh(PushClient.class, "mSocketClient", "mWebSocket", "mFromId", "mToken", "mOnReceiveMsgListeners", "mReconnect", "mConnecting");
		fresh(AppStateListener.class, "currentActivity");
		fresh(ValnorixApplication.class, "mLastTimeClubPermission");
		// Given a new empty object instead of the null that fresh would leave.
		ReflectionHelpers.setStaticField(ValnorixApplication.class, "mClubPermission", new ClubPermission());
		fresh(AppConstants.class, "coupon_has_new", "coupon_full_screen_has_new", "promotecoupon");
		fresh(ValnorixPrefences.class, "mAccessToken");
		fresh(SecondFragmentManager.class, "instances");
		fresh(CommonFunc.class, "r", "mLastScheme");
		fresh(TaobaoUtil.class, "mFilterConfig");
		// Started only after the reset; its URL and push URL then go into the settings under
		// moburl and imurl before any activity is built.
		ShopServer server = ShopServer.start();
		ValnorixPrefences.setKey(RuntimeEnvironment.getApplication(), "moburl", server.url());
		ValnorixPrefences.setKey(RuntimeEnvironment.getApplication(), "imurl", server.background().pushUrl());
		return server;
	}

	/** Sets these static fields as a new process has them: collections emptied, the rest null, false or 0. */
	private static void fresh(Class<?> type, String... names) throws ReflectiveOperationException {
		for (String name : names) {
			// A renamed or removed field makes getDeclaredField throw NoSuchFieldException, so
			// start fails instead of skipping it.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			Object value = field.get(null);
			// Collections and maps are emptied in place rather than replaced, so anything already
			// holding them sees them empty.
			if (value instanceof Collection) {
				((Collection<?>) value).clear();
			} else if (value instanceof Map) {
				((Map<?, ?>) value).clear();
			} else {
				// Chosen by the field's current value. A Boolean becomes false, and any Number
				// becomes the int 0, which Field.set widens for long, float and double fields.
				// Anything else, including a field that is already null, becomes null.
				field.set(null, value instanceof Boolean ? false : value instanceof Number ? 0 : null);
			}
		}
	}

	/**
	 * Waits (ten seconds at most) until no request of the app runs on a worker thread. An earlier
	 * test's requests would write that test's token into this one's settings, so they end first.
	 */
	public static void awaitRequests() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Returns quietly when the ten seconds run out, whether or not requests are still running.
		while (requestRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** Waits until the app's requests have ended and their replies are handed out (a reply may ask for more). */
	public static void awaitReplies() throws InterruptedException {
		// Idling may hand out a reply that starts a new request, so the loop repeats until a check
		// made after idling finds none.
		do {
			awaitRequests();
			shadowOf(Looper.getMainLooper()).idle();
		} while (requestRunning());
	}

	private static boolean requestRunning() {
		// Every live thread is checked, including ones only waiting inside those classes, so it
		// errs toward reporting a request.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.valnorix.hd.net.")) {
					return true;
				}
			}
		}
		return false;
	}

	private static synchronized void keepRequestsOnThisMachine() throws IOException {
		// Together with synchronized, this check installs the selector only once per JVM.
		if (ProxySelector.getDefault() instanceof LoopbackOnly) {
			return;
		}
		// A free port is taken and its socket closed at once, so the proxy points at a port with
		// no listener and those connections fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			ProxySelector.setDefault(new LoopbackOnly(socket.getLocalPort()));
		}
	}

	private static final class LoopbackOnly extends ProxySelector {
		private final Proxy closed;

		LoopbackOnly(int closedPort) {
			closed = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
		}

		@Override
		public List<Proxy> select(URI uri) {
			if ("127.0.0.1".equals(uri.getHost())) {
				return Collections.singletonList(Proxy.NO_PROXY);
			}
			ELSEWHERE.add(uri);
			return Collections.singletonList(closed);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}
	}

	/** Starts the server before each test (after the app is created) and stops it after. */
	public static final class Rule extends ExternalResource {
		private ShopServer server;

		@Override
		protected void before() throws Exception {
			server = start();
		}

		/**
		 * The test's last requests end, and their replies are handed out, before the next test clears
		 * the app's state (a reply may ask for more, such as an item page's next parts). A reply that
		 * reaches a screen the test has already left may fail there: the test is over.
		 */
		@Override
		protected void after() {
			server.stop();
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			long end = System.currentTimeMillis() + 10000;
			long quietSince = System.currentTimeMillis();
			// settled once no request has run and no reply waited for 200 ms
			while (System.currentTimeMillis() - quietSince < 200 && System.currentTimeMillis() < end) {
				// quietSince moves forward whenever a request runs or a task waits, so the loop
				// ends after 200 ms with neither, or after ten seconds at most.
				if (requestRunning() || !main.isIdle()) {
					quietSince = System.currentTimeMillis();
				}
				while (!main.isIdle()) {
					try {
						// Tasks run one at a time, so one that throws does not stop the rest from
						// running.
						main.runOneTask();
					} catch (RuntimeException lateReply) {
						// the screen it was for is gone
					}
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}

		public ShopState state() {
			return server.state();
		}

		/** The last request received for this path. */
		public ShopState.Call last(String path) {
			List<ShopState.Call> calls = state().calls(path);
			// An empty list for the path throws IndexOutOfBoundsException, so call this only after
			// the request has arrived.
			return calls.get(calls.size() - 1);
		}

		public BackgroundApi background() {
			return server.background();
		}

		public String url() {
			return server.url();
		}
	}

	/** Lets this much time pass on the main looper; true, to be used in a condition. */
	public static boolean pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// Returning true lets it be chained into an await condition, for example pass(100) &&
		// ready().
		return true;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// idle runs only tasks already due and does not move the clock; the real sleep lets worker
		// threads finish their requests.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle hands out what became due as the condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
