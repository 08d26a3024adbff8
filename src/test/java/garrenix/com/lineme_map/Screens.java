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
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import garrenix.server.AppServer;

/** Goes between the screens as a user does: through the main screen's menu, into a screen just started and back. */
public class Screens {

	/**
	 * Holds one screen at a time; call close() before fromMenu opens another.
	 */
	private static ActivityController<MainActivity> opened;

	/** The main screen with the item of its menu chosen (settingBtnLayout: Settings); close() ends it. */
	public static MainActivity fromMenu(int item) {
		opened = Robolectric.buildActivity(MainActivity.class).setup();
		menu(opened.get(), item);
		return opened.get();
	}

	/** Ends the main screen fromMenu opened, so that its home page's refresh timer stops with the test. */
	public static void close() {
		if (opened != null) {
			opened.destroy();
			opened = null;
		}
	}

	/** Opens the menu and taps its item; returns the content shown then. */
	public static Fragment menu(MainActivity main, int item) {
		openMenu(main);
		main.findViewById(item).performClick();
		// The chosen item's fragment is committed on the main looper; idling lets findFragmentById
		// see it.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the menu, taps its "+" and chooses the add screen by its title (新增手表, 新增家人); gives the request started. */
	public static Intent plus(MainActivity main, String title) {
		openMenu(main);
		SignedIn.tap(main.findViewById(R.id.image_add_one));
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The title must match an item exactly, since indexOf gives -1 for anything else.
		choice.clickOnItem(Arrays.asList(choice.getItems()).indexOf(title));
		// The add screens are started for a result, so the intent comes from that queue and not
		// the plain one.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** Swipes the menu open from the screen's edge, unless it is open. */
	private static void openMenu(MainActivity main) {
		if (main.findViewById(R.id.menu_frame).getVisibility() != View.VISIBLE) {
			MainActivityTest.swipeFromTheLeftEdge(main);
		}
	}

	/** Points the app at a server that has stopped, as when the network is down. */
	public static void serverDown() throws IOException {
		AppServer down = new AppServer(0, 0);
		Start.useServer(down);
		// The app keeps this server's addresses after it stops, so every request fails to connect.
		down.stop();
	}

	/** Taps the view (the screens act on the finger's ACTION_UP) and gives the screen it started. */
	public static <T extends Activity> T tapTo(Activity from, View view) throws Exception {
		SignedIn.tap(view);
		return next(from);
	}

	/** The screen the activity started last, started as the system starts it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// Taking the intent removes it from the queue; a second call gets the next one, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Built with the intent it was started with, so the screen reads the caller's extras.
		return (T) Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Builds the screen the activity started last, which must be of the class given. */
	public static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the screen finishes, then hands its result to the activity that started it. */
	public static void back(Activity from, Activity screen) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 s, before the assert fails.
		for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen.isFinishing());
		// The result is handed on here, calling from's onActivityResult with the finished screen's
		// code and data.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the screens' threads work, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s; each idle runs what the threads posted back.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
