package garrenix.com.lineme_map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Goes through the app's screens as a user does: a menu page, the screens it starts, their answers. */
public class Screens {

	/** The main screen with the item of its menu chosen (settingBtnLayout: Settings). */
	public static MainActivity fromMenu(int item) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.swipeFromTheLeftEdge(main);
		main.findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps the view (the screens act on the finger's ACTION_UP) and gives the screen it started. */
	public static <T extends Activity> T tapTo(Activity from, View view) throws Exception {
		SignedIn.tap(view);
		return next(from);
	}

	/** The screen the activity started last, started as the system starts it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (T) Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the closed screen's answer to the screen that started it. */
	public static void back(Activity to, Activity closed) {
		assertTrue(closed.isFinishing());
		shadowOf(to).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	/** Runs the main looper while the screens' threads work, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
