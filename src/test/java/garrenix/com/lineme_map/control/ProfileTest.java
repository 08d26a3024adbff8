package garrenix.com.lineme_map.control;

import static garrenix.com.lineme_map.SignedIn.IMEI;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.SignedIn;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.server.AppServer;

/** The profile screens: the user's own (AccoueActivity) and a watch's or member's (OtherActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private AppServer server;

	@Before
	public void start() throws Exception {
		server = SignedIn.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void anAccountWithoutANameShowsItsUid() {
		AccoueActivity screen = Robolectric.buildActivity(AccoueActivity.class).setup().get();
		assertEquals(JIUTUInfoConfig.globelUserInfo.getUid(), ((TextView) screen.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void renamingAWatchLeavesTheUsersOwnName() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherActivity.class).putExtra("uid", IMEI).putExtra("type", "2");
		OtherActivity screen = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
		SignedIn.tap(screen.findViewById(R.id.imageViewHeadChange));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_text_info)).setText("Tom");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();	// the button's listener and the dialog's dismissal run as messages
		// the server's answer reaches the screen's handler
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Tom", server.watches.get(IMEI).name);
		assertEquals("Tom", ((TextView) screen.findViewById(R.id.name)).getText().toString());
		assertEquals("", JIUTUInfoConfig.globelUserInfo.getName());
	}
}
