/*
 * Sets up and tears down each Robolectric test of the app, and gives the tests helpers to drive
 * screens and the service. Before each test it starts a StubServer on port 80 and resets the state
 * that lives in statics: the activity stack, the shared preferences and DialogUtil's Dialog
 * fields. After each test it waits until HttpUtil's client has no running request and the main
 * looper is idle, and only then stops the server. waitFor is the polling loop that all other waits
 * build on. post talks to the service directly to seed data, loginAs goes through the real Login
 * screen, and Phone answers the app's content-provider queries.
 */
package com.zentalin.dkm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.zentalin.dkm.activity.start.LoginActivity;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the stand-in service on 127.0.0.1:80 for each test and resets the app's statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
	/**
	 * Created anew in startServer and stopped in stopServer; a test may also stop it early to make
	 * the app's requests fail.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Started before anything else, so the service is up before any screen the test builds
		// sends a request.
		server = StubServer.start(80);
		// The stack is static and so outlives a test; without this, activities from an earlier
		// test would still be on it.
		BaseApplication.activityStack.clear();
		// commit writes at once, so the test starts with empty prefs and no stored login.
		prefs().edit().clear().commit();
		// Only fields whose declared type is exactly Dialog are nulled, so no later DialogUtil
		// call reuses a dialog tied to an earlier test's activity.
		for (Field dialog : DialogUtil.class.getDeclaredFields()) {
			if (dialog.getType() == Dialog.class) {
				dialog.setAccessible(true);
				dialog.set(null, null);
			}
		}
	}

	/** Lets the app's outstanding requests end against the live service and their callbacks run first, so that none runs in the next test. */
	@After
	public void stopServer() throws Exception {
		// HttpUtil's static client is private, so it is read through reflection.
		Field client = HttpUtil.class.getDeclaredField("httpClient");
		client.setAccessible(true);
		// The client's pool is cast to ThreadPoolExecutor because only that type reports how many
		// of its tasks are still running.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
		// Both must hold: a running request can still post its callback to the looper, and a
		// queued callback would otherwise run inside the next test.
		waitFor(() -> requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
		server.stop();
	}

	/** SharedPrefUtil binds its prefs once per class loader, so each test clears that one. */
	protected static SharedPreferences prefs() throws Exception {
		// The field is looked up by class name and read with a null receiver, since it is static;
		// every caller gets the same instance the app uses.
		Field f = Class.forName("com.zentalin.dkm.util.SharedPrefUtil").getDeclaredField("prefs");
		f.setAccessible(true);
		return (SharedPreferences) f.get(null);
	}

	/** Runs the main looper (and its delayed tasks) until the condition holds, while requests are out. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 15000 ms limit is real time, not looper time.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			// Fails the test with "timed out" once the limit has passed and the condition still
			// does not hold.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Each round moves the looper clock 100 ms forward, so delayed tasks run too, then
			// sleeps 20 ms so background request threads can progress; over 15 s that is about 750
			// rounds and about 75 s of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Moves the looper clock forward and runs the tasks that fall due, without waiting for any
	 * background work.
	 */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the activity to start another screen, then creates that screen from a parcelled copy of the intent, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
		// A one-slot array, because the anonymous Callable cannot assign to a local variable.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so a found intent is taken
				// out of the queue.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// The message is the actual class name, so a wrong screen shows which one was started.
		assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(cls.getName()));
		// Writing the intent to a Parcel and reading it back means the screen only gets extras
		// that survive parcelling; setDataPosition(0) rewinds the parcel before it is read.
		Parcel p = Parcel.obtain();
		started[0].writeToParcel(p, 0);
		p.setDataPosition(0);
		return Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(p)).setup().get();
	}

	/**
	 * Throws ClassCastException if the view with that id is not an EditText.
	 */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns true only when a click listener ran, so a view without a listener
		// fails the test.
		assertTrue(v.performClick());
	}

	protected static String toast() {
		// Text of the latest toast, or null when none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// text is the receiver, so a null toast compares as unequal instead of throwing.
				return text.equals(toast());
			}
		});
	}

	/** Posts a form to the service as the app does, e.g. post("DkmLoginAction/register", "phone", p, ...). */
	protected static JSONObject post(String op, String... params) throws Exception {
		// params are name, value pairs; e.g. ("a", "1", "b", "x y") gives a=1&b=x+y, and an odd
		// count throws at params[i + 1].
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// The op is appended to the service's path, so op picks the action.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.clockin-app.example/axis2/services/" + op).openConnection();
		// setDoOutput turns the request into a POST with a body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// getInputStream throws on an HTTP error status, so a failed call fails the test.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) {
			buf.write(b, 0, n);
		}
		// Parsed with the app's own JsonUtil, so the answer is read the same way the app reads it.
		return JsonUtil.parseToJsonObj(new String(buf.toByteArray(), "UTF-8"));
	}

	/** Registers the phone with password 123456 at the service, logs in through the Login screen and forgets the screens it started. */
	protected static void loginAs(String phone) throws Exception {
		// The result is ignored, so a phone that is already registered still goes on to log in.
		post("DkmLoginAction/register", "phone", phone, "password", "123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_phone, phone);
		type(login, R.id.et_login_pwd, "123456");
		click(login, R.id.bt_login);
		// The click only starts the request; the wait ends once the app has stored the logged-in
		// flag.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPrefUtil.getIsLogined();
			}
		});
		// Clears the first-use flag in the app's prefs before the test opens its own screens.
		SharedPrefUtil.setFirstUse(false);
		// Removes every intent the login started, so later checks for started screens only see the
		// test's own.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The shown dialog that holds the view, or null. */
	protected static Dialog dialogWith(int id) {
		// getShownDialogs also lists dialogs that were shown once and have since been dismissed,
		// so isShowing filters them out.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		// Null when no showing dialog contains a view with that id.
		return null;
	}

	/**
	 * The only value the Phone provider returns for picture-store queries; a test sets it
	 * beforehand.
	 */
	static String picked;

	/** The phone's contacts, picture store and media scanner, as Android's providers give them. */
	public static class Phone extends ContentProvider {
		/**
		 * true tells the platform the provider is ready.
		 */
		public boolean onCreate() {
			return true;
		}

		/** The media scanner's answer for the file the camera is to write. */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Answers any method by wrapping the path argument in a file Uri under EXTRA_STREAM.
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return b;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are the caller's projection, so each row must have as many values as it
			// has columns: one for picture-store queries, two (name, then number) for all other
			// authorities.
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.getAuthority().equals(MediaStore.AUTHORITY)) {
				c.addRow(new Object[] {picked});
			} else {
				// The two numbers differ in format, one with spaces and one without.
				c.addRow(new Object[] {"张伟", "138 0000 0031"});
				c.addRow(new Object[] {"王强", "13800000032"});
			}
			return c;
		}

		/**
		 * Type lookups and all writes are not supported: they return null or 0 and change nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Gives the device a GPS fix, which the location stand-in reports. */
	protected static void setLocation(double latitude, double longitude) {
		// The fix is stamped with the current time and the GPS provider is enabled as well, so
		// reading the last known GPS location returns this fix.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}
}
