package garrenix.com.lineme_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.IOException;

import org.robolectric.Robolectric;

import garrenix.server.AppServer;

/** Goes between the screens as a user does: through the main screen's menu, into a screen just started and back. */
public class Screens {

	/** Swipes the menu open from the screen's edge, unless it is open, and taps its item; returns the content shown then. */
	public static Fragment menu(MainActivity main, int item) {
		if (main.findViewById(R.id.menu_frame).getVisibility() != View.VISIBLE) {
			MainActivityTest.swipeFromTheLeftEdge(main);
		}
		main.findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Points the app at a server that has stopped, as when the network is down. */
	public static void serverDown() throws IOException {
		AppServer down = new AppServer(0, 0);
		Start.useServer(down);
		down.stop();
	}

	/** Builds the screen the activity started last, which must be of the class given. */
	public static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the screen finishes, then hands its result to the activity that started it. */
	public static void back(Activity from, Activity screen) throws InterruptedException {
		for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen.isFinishing());
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
