/*
 * Plays the host's part in starting the app. Each activity the app asks to start is built in turn,
 * beginning with the launch intent, until MainActivity shows goods tiles and every visible
 * picture. Each build holds the stub server's replies until the first layout has run. The main
 * looper clock is moved on in 100 ms steps while real time passes for the worker threads. The
 * server is stopped in finally, so a timeout or a failure does not leave it running.
 */
package com.valnorix.hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.view.HomeBannerImage;
import com.valnorix.hd.view.PhotoScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.ShopServer;

/**
 * The README's start command: does the host's part of starting the app against the stub server,
 * prints the main screen's visible texts and saves it to target/start-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		// Resets the app's static state and points its settings at the stub before any activity
		// reads them.
		ShopServer server = TestServer.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			// The package manager's launch intent names the activity the manifest marks as the
			// app's entry point.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity activity = start(launch, server);
			// The host starts each activity the app asks for, until the main screen is up. Picasso
			// hands finished pictures over after a delay, so the clock is moved on while waiting.
			long end = System.currentTimeMillis() + 20000;
			// The 20 s limit counts wall-clock time, separate from the looper time that idleFor
			// moves on; each pass builds any activity that was just asked for.
			while (!(activity instanceof MainActivity && homeLoaded(activity))) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the home tab did not load in 20 s");
				}
				// getNextStartedActivity hands out each requested intent once, so every started
				// screen is built once; the earlier activity is left as it is.
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null) {
					activity = start(next, server);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// idleFor only moves the looper clock, so this real pause lets the network threads
				// progress.
				Thread.sleep(10);
			}
			// lets the pictures finish fading in
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			View screen = activity.getWindow().getDecorView();

			List<String> texts = new ArrayList<String>();
			visibleTexts(screen, texts);
			System.out.println("Visible texts on " + activity.getClass().getSimpleName() + ": " + texts);

			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File file = new File("target", "start-main.png");
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Builds the activity the intent names. Its screen is laid out before the server's replies come
	 * in, as on a device, where the first frame comes well before the network answers.
	 */
	private static Activity start(Intent intent, ShopServer server) throws Exception {
		// The intent must name its component: a null component ends in a NullPointerException, and
		// a class that is not an Activity fails asSubclass with a ClassCastException.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		server.state().hold();
		try {
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return activity;
		} finally {
			// Released in finally, so a failed build does not leave the server holding replies for
			// the next activity.
			server.state().release();
		}
	}

	/** True once the goods wall has tiles and the pictures are in. */
	private static boolean homeLoaded(Activity activity) {
		// A screen that has no wall yet counts as not loaded instead of failing.
		PhotoScrollView wall = (PhotoScrollView) activity.findViewById(R.id.scroll_view);
		return wall != null && ((ViewGroup) wall.getMiddleView()).getChildCount() > 0
				&& picturesLoaded(activity.getWindow().getDecorView());
	}

	/** True once every shown picture view that Picasso fills has its picture. */
	private static boolean picturesLoaded(View view) {
		// Hidden subtrees count as loaded, so pictures on tabs that are not shown do not hold up
		// the wait.
		if (!view.isShown()) {
			return true;
		}
		// Because && binds tighter than ||, this matches every HomeBannerImage and any other
		// ImageView with the id img.
		if (view instanceof HomeBannerImage || view instanceof ImageView && view.getId() == R.id.img) {
			return ((ImageView) view).getDrawable() != null;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (!picturesLoaded(group.getChildAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	private static void visibleTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		// getGlobalVisibleRect is false for a view clipped out of the screen, so texts scrolled
		// away are left out; texts are collected depth first, in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				visibleTexts(group.getChildAt(i), texts);
			}
		}
	}
}
