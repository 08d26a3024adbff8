/*
 * Checks where the JIUTUStangBy splash screen leads. With no saved account it goes to the login
 * screen, with a saved one to MainActivity after logging in, and when the server demands a newer
 * version it goes nowhere. With the server down it goes to MainActivity from the saved copy of the
 * last login. Each test runs its own AppServer and stops it, and nextActivity polls the main
 * looper while the splash waits on the network.
 */
package garrenix.com.lineme_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.control.LoginUserInfoActivity;
import garrenix.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class JIUTUStangByTest {

	@Test
	public void withNoSavedAccountItAsksForOneOnTheLoginScreen() throws Exception {
		AppServer server = new AppServer(0, 0);
		Start.useServer(server);
		Intent next = nextActivity(Robolectric.buildActivity(JIUTUStangBy.class).setup().get());
		assertEquals(LoginUserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1100", next.getStringExtra("from"));
		server.stop();
	}

	@Test
	public void withASavedAccountItLogsInAndTheMainScreenShowsItsWatches() throws Exception {
		AppServer server = SignedIn.start();
		server.watches.get(SignedIn.IMEI).name = "小明";
		// Clearing the in-memory user makes the splash sign in from the saved account on its own,
		// so MainActivity's texts depend on that login.
		JIUTUInfoConfig.globelUserInfo = null;

		Intent next = nextActivity(Robolectric.buildActivity(JIUTUStangBy.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		String texts = mainScreenTexts(next);
		assertTrue(texts, texts.contains("小明"));
		server.stop();
	}

	@Test
	public void aForcedNewerVersionStopsAtTheSplash() throws Exception {
		AppServer server = SignedIn.start();
		server.force = true;
		server.version = 2;
		JIUTUStangBy splash = Robolectric.buildActivity(JIUTUStangBy.class).setup().get();
		TextView status = (TextView) splash.findViewById(R.id.loadSee);
		// The status line stays empty until the version answer arrives, so it is polled for up to
		// 200 rounds of 50 ms, about 10 s.
		for (int i = 0; i < 200 && status.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("有必须更新版本,请务必安装更新", status.getText().toString());
		// No activity is started: the forced update keeps the app on the splash screen.
		assertNull(shadowOf(splash).getNextStartedActivity());
		server.stop();
	}

	@Test
	public void withTheServerDownItOpensTheMainScreenFromTheCopyOfTheLastLogin() throws Exception {
		// Mounted storage lets the first run leave a copy of its login, which the second run reads
		// after the server is stopped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppServer server = SignedIn.start();
		server.watches.get(SignedIn.IMEI).name = "小明";
		nextActivity(Robolectric.buildActivity(JIUTUStangBy.class).setup().get());
		server.stop();
		JIUTUInfoConfig.globelUserInfo = null;

		Intent next = nextActivity(Robolectric.buildActivity(JIUTUStangBy.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		String texts = mainScreenTexts(next);
		assertTrue(texts, texts.contains("小明"));
	}

	/** The texts of the main screen's list of heads. */
	private static String mainScreenTexts(Intent intent) {
		// Built with the splash's own intent, so any extras the splash passed reach MainActivity
		// as they would in the app.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder texts = new StringBuilder();
		Start.texts(main.get().findViewById(R.id.listview), texts);
		main.destroy();
		return texts.toString();
	}

	/** Runs the main looper until the activity starts another one. */
	static Intent nextActivity(Activity activity) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 s, each idling the looper before asking the shadow
		// for a started activity.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started");
	}
}
