package com.valnorix.hd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnorix.hd.app.ValnorixPrefences;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stub.ShopServer;

/** Starts the stub shop server, points the app's environment setting at it, and waits on the main looper. */
public final class TestServer {

	private TestServer() {
	}

	public static ShopServer start() throws Exception {
		ShopServer server = ShopServer.start();
		ValnorixPrefences.setKey(RuntimeEnvironment.getApplication(), "moburl", server.url());
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
