/*
 * Checks that the launcher shows an expiry dialog and goes no further. Its one button finishes the
 * launcher, and no other screen is started.
 */
package garrenix.com.lineme_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theLauncherStopsAtTheExpiryDialogAndItsButtonClosesTheApp() throws Exception {
		// Start.launch returns the launcher activity. The dialog is looked for only after the
		// looper has run.
		Activity launcher = Start.launch();
		// Runs the main looper for one second of simulated time, so any delayed work the launcher
		// posts has run before the latest dialog is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("该软件已过期，请联系管理员！", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's effects are queued on the main looper, so it is idled before checking that
		// the launcher is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
		// A null here means the launcher started no activity at all, not even after the dialog
		// closed.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
