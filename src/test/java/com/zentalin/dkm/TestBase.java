package com.zentalin.dkm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zentalin.dkm.util.DialogUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the stand-in service on 127.0.0.1:80 for each test and resets the app's statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(80);
		BaseApplication.activityStack.clear();
		prefs().edit().clear().commit();
		Field dialog = DialogUtil.class.getDeclaredField("loadingDialog");
		dialog.setAccessible(true);
		dialog.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** SharedPrefUtil binds its prefs once per class loader, so each test clears that one. */
	protected static SharedPreferences prefs() throws Exception {
		Field f = Class.forName("com.zentalin.dkm.util.SharedPrefUtil").getDeclaredField("prefs");
		f.setAccessible(true);
		return (SharedPreferences) f.get(null);
	}

	/** Runs the main looper (and its delayed tasks) until the condition holds, while requests are out. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the activity to start another screen, then creates that screen as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.performClick());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}
}
