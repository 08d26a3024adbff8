/*
 * Drives the profile screens against a local AppServer that start() launches before each test.
 * stop() shuts it down afterwards, along with any main screen the test opened. Each test taps
 * views, fills dialogs and hands gallery and crop results back through Robolectric shadows. It
 * then sleeps and idles the main looper until the server's answer lands, and checks both the
 * screen and the server's stored accounts or watches. Screens.serverDown() and
 * Start.useServer(server) are called in turn so that the failure toast and the success path are
 * each exercised on the same screen.
 */
package garrenix.com.lineme_map.control;

import static garrenix.com.lineme_map.SignedIn.IMEI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import garrenix.com.lineme_map.Fragment_setting;
import garrenix.com.lineme_map.MainActivity;
import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.Screens;
import garrenix.com.lineme_map.SignedIn;
import garrenix.com.lineme_map.Start;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.server.AppServer;

/** The profile screens: the user's own (AccoueActivity) with its password screen, and a watch's or member's (OtherActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Started fresh for each test in start(). Tests read its accounts and watches back to confirm
	 * what the app sent.
	 */
	private AppServer server;
	/**
	 * Set only by openProfile(), so stop() destroys it only when a test went through the main
	 * screen; tests that build a screen directly leave it null.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Fragment_setting settings;

	@Before
	public void start() throws Exception {
		server = SignedIn.start();
	}

	@After
	public void stop() {
		if (controller != null) {
			controller.destroy();
		}
		server.stop();
	}

	@Test
	public void anAccountWithoutANameShowsItsUid() {
		// Built straight, without the main screen; the name view is expected to fall back to the
		// signed-in uid.
		AccoueActivity screen = Robolectric.buildActivity(AccoueActivity.class).setup().get();
		assertEquals(JIUTUInfoConfig.globelUserInfo.getUid(), ((TextView) screen.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void theUserChangesHisNicknameAndPictureAndSettingsShowsThem() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppServer.Account user = server.accounts.get(JIUTUInfoConfig.globelUserInfo.getUid());
		AccoueActivity screen = openProfile();
		// The first rename goes out while the server is down, so only the failure toast is
		// expected. The second, after the app is pointed back at the server, must change both the
		// view and the stored account.
		Screens.serverDown();
		rename(screen, R.id.imageViewHeadChange, "Tom");
		SignedIn.waitForToast("服务器连接失败，请稍后重试");
		Start.useServer(server);
		rename(screen, R.id.imageViewHeadChange, "Tom");
		waitForText((TextView) screen.findViewById(R.id.name), "Tom");
		assertEquals("Tom", user.name);

		SignedIn.tap(screen.findViewById(R.id.headImageView));
		// The popup's line_btn_2 starts the gallery pick, which the next assert checks by its
		// ACTION_PICK action.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.line_btn_2).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Robolectric starts no real activities, so each result is handed back by hand: first the
		// picked image URI, then a 150 by 150 bitmap in the crop result's data extra.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Polls up to 200 times at 50 ms, about ten seconds, until the upload gives the user a
		// head name, which is empty until then.
		for (int i = 0; i < 200 && JIUTUInfoConfig.globelUserInfo.getHead().equals(""); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(user.head, JIUTUInfoConfig.globelUserInfo.getHead());
		// The picture must also be saved under lineme/head on external storage, under the name the
		// server gave it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "lineme/head/" + user.head).isFile());

		// Back closes the profile; Screens.back returns to the main screen so the settings
		// fragment can be checked for the new nickname.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.back(main, screen);
		assertEquals("Tom", ((TextView) settings.getView().findViewById(R.id.nickNameTextView)).getText().toString());
	}

	@Test
	public void theNewPasswordMustBeTypedTheSameTwice() throws Exception {
		String uid = JIUTUInfoConfig.globelUserInfo.getUid();
		SignedIn.tap(openProfile().findViewById(R.id.changePwd));
		PasswordActivity screen = Screens.started(main, PasswordActivity.class);
		((EditText) screen.findViewById(R.id.edit_text_info)).setText(server.accounts.get(uid).pwd);
		((EditText) screen.findViewById(R.id.edit_text_areainfo)).setText("654321");
		((EditText) screen.findViewById(R.id.edit_text_runinfo)).setText("654312");
		// The first tap has new passwords that differ (654321 and 654312), so the warning label
		// must show. Later taps use matching ones, first with the server down, then up.
		SignedIn.tap(screen.findViewById(R.id.sureAreaTextView));
		TextView label = (TextView) screen.findViewById(R.id.musttextViewtwo);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("输入的密码不一致", label.getText().toString());

		((EditText) screen.findViewById(R.id.edit_text_runinfo)).setText("654321");
		Screens.serverDown();
		SignedIn.tap(screen.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("服务器连接失败，请稍后重试");
		// After the failed request the progress dialog must have been closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Start.useServer(server);
		SignedIn.tap(screen.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("密码修改成功");
		assertEquals("654321", server.accounts.get(uid).pwd);
		// The new password must also reach local storage, at index 2 of the list ReadData()
		// returns.
		assertEquals("654321", new SQLite(RuntimeEnvironment.getApplication()).ReadData().get(2));
	}

	@Test
	public void renamingAWatchLeavesTheUsersOwnName() throws Exception {
		// With type "2" and the watch IMEI as uid, OtherActivity edits that watch rather than the
		// user.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherActivity.class).putExtra("uid", IMEI).putExtra("type", "2");
		OtherActivity screen = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
		rename(screen, R.id.imageViewHeadChange, "Tom");
		shadowOf(Looper.getMainLooper()).idle();
		// the click sent the name; the server's answer reaches the screen's handler
		for (int i = 0; i < 500 && (shadowOf(Looper.getMainLooper()).isIdle() || !"Tom".equals(server.watches.get(IMEI).name)); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Tom", server.watches.get(IMEI).name);
		assertEquals("Tom", ((TextView) screen.findViewById(R.id.name)).getText().toString());
		// The user's own name stays empty, so a watch rename must not write to globelUserInfo.
		assertEquals("", JIUTUInfoConfig.globelUserInfo.getName());
	}

	@Test
	public void aPictureThatFailsToUploadLeavesTheWatchAndTheUserTheHeadTheyHad() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Kept so that each round can restore the working address after the previous round pointed
		// it at a dead port.
		String address = JIUTUHttp.SERVICE_URL;
		Intent watch = new Intent(RuntimeEnvironment.getApplication(), OtherActivity.class).putExtra("uid", IMEI).putExtra("type", "2");
		Activity[] screens = { Robolectric.buildActivity(OtherActivity.class, watch).setup().get(), Robolectric.buildActivity(AccoueActivity.class).setup().get() };
		for (Activity screen : screens) {
			// Neither screen handles volume up, so the event must be left unconsumed.
			assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			JIUTUHttp.SERVICE_URL = address;
			// The first upload, a 150 px square, goes to the working server; the file it saves is
			// the reference for the check below.
			pick(screen, 150);
			Screens.waitUntil(() -> head(screen).isFile());
			byte[] first = Files.readAllBytes(head(screen).toPath());
			// Nothing is expected to listen on port 1, so the 100 px upload fails and the saved
			// file must stay byte for byte the same.
			JIUTUHttp.SERVICE_URL = "http://127.0.0.1:1/";
			pick(screen, 100);
			// The progress dialog closing marks the end of the failed upload.
			Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertArrayEquals(first, Files.readAllBytes(head(screen).toPath()));
		}
	}

	/** The head picture that the server keeps for the screen's watch or user, in the head folder. */
	private File head(Activity screen) {
		// A watch screen is checked against the watch's icon and a user screen against the
		// account's head, both as the server records them.
		String name = screen instanceof OtherActivity ? server.watches.get(IMEI).icon : server.accounts.get(JIUTUInfoConfig.globelUserInfo.getUid()).head;
		return new File(Environment.getExternalStorageDirectory(), "lineme/head/" + name);
	}

	/** Taps the head, picks a picture from the gallery and crops it to a square of the size given. */
	private static void pick(Activity screen, int size) {
		SignedIn.tap(screen.findViewById(R.id.headImageView));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.line_btn_2).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
	}

	/** Opens the user's own profile from the Settings row of the main screen. */
	private AccoueActivity openProfile() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		settings = (Fragment_setting) Screens.menu(main, R.id.settingBtnLayout);
		SignedIn.tap(settings.getView().findViewById(R.id.glTextView));
		return Screens.started(main, AccoueActivity.class);
	}

	/** Taps the change icon, types the name into the dialog and confirms it. */
	private static void rename(Activity screen, int icon, String name) {
		SignedIn.tap(screen.findViewById(icon));
		// Takes the most recent dialog, so it relies on the tap above having just shown the rename
		// dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_text_info)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Runs the main looper while the server's answer comes back, until the view shows the text. */
	private static void waitForText(TextView view, String text) throws InterruptedException {
		// Up to 200 rounds of 50 ms; if the text never matches, the assert reports what the view
		// showed instead.
		for (int i = 0; i < 200 && !text.equals(view.getText().toString()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, view.getText().toString());
	}
}
