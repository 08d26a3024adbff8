package garrenix.com.lineme_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
		JIUTUInfoConfig.globelUserInfo = null;

		Intent next = nextActivity(Robolectric.buildActivity(JIUTUStangBy.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder texts = new StringBuilder();
		Start.texts(main.get().findViewById(R.id.listview), texts);
		assertTrue(texts.toString(), texts.toString().contains("小明"));
		main.destroy();
		server.stop();
	}

	/** Runs the main looper until the activity starts another one. */
	private static Intent nextActivity(Activity activity) throws InterruptedException {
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
