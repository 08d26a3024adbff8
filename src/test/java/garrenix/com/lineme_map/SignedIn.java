package garrenix.com.lineme_map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.server.AppServer;

/** Starts the stand-in server with an admin and one watch, and signs the app in as the admin. */
public class SignedIn {
	/**
	 * The one watch bound to the admin in start().
	 */
	public static final String IMEI = "860000000000001";

	public static AppServer start() throws Exception {
		AppServer server = new AppServer(0, 0);
		JIUTUHttp.SERVICE_URL = "http://127.0.0.1:" + server.getHttpPort() + "/";
		JIUTUInfoConfig.ipString = "127.0.0.1";
		JIUTUInfoConfig.port = server.getSocketPort();
		UserInfo account = JIUTUHttp.RegistXml();
		// Binds the watch to the new account, so the login below returns it as the account's first
		// watch.
		JIUTUHttp.AddFamilyInfo(account.getUid(), IMEI, "13800000000");
		// Stores the uid and password as the last login kept on the phone; the other columns are
		// empty.
		new SQLite(RuntimeEnvironment.getApplication()).insertItem("", account.getUid(), account.getPwd(), "", "", "", "");
		JIUTUHttp.SetContext(RuntimeEnvironment.getApplication());
		JIUTUInfoConfig.globelUserInfo = JIUTUHttp.LoginXml(account.getUid(), account.getPwd());
		// The only watch becomes the selected one.
		JIUTUInfoConfig.baseInfo = JIUTUInfoConfig.globelUserInfo.getWatchInfos().get(0);
		// These static fields would otherwise keep values from an earlier test in the same run.
		JIUTUInfoConfig.globelNickName = null;
		JIUTUInfoConfig.globelLatLng = null;
		return server;
	}

	/** Runs the main looper while the request threads work, until the toast shows. */
	public static void waitForToast(String text) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s.
		for (int i = 0; i < 500 && !ShadowToast.showedToast(text); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(text, ShadowToast.showedToast(text));
	}

	/** A finger down and up on the view, for the screens' touch listeners. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time count as a tap for listeners that act on
		// ACTION_UP.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
