package com.valnorix.hd.tmpdebug;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.widget.ImageView;
import com.squareup.picasso.Picasso;
import com.valnorix.hd.TestServer;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PicassoDebugTest {
	@Test
	public void load() throws Exception {
		ShopServer server = TestServer.start();
		Picasso p = new Picasso.Builder(RuntimeEnvironment.getApplication()).loggingEnabled(true).listener((pp, uri, e) -> { System.out.println("PICASSO FAIL " + uri); e.printStackTrace(System.out); }).build();
		Picasso.setSingletonInstance(p);
		ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
		Picasso.with(RuntimeEnvironment.getApplication()).load(server.url() + "img/x_10x10.png").into(iv);
		for (int i = 0; i < 100 && iv.getDrawable() == null; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20); }
		System.out.println("DRAWABLE " + iv.getDrawable() + " calls " + server.state().calls());
	}
}
