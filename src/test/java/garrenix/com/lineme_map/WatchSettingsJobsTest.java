/*
 * Exercises the Settings rows that set watch values, against a local AppServer whose per-IMEI
 * record the tests read back. The SOS text, the upload interval and the two alarms are checked as
 * set on the server and shown again on reopening. The four test-command buttons are checked to
 * reach the watch as the numbers 1, 3, 5 and 7. Refusals are checked for a family member, for a
 * user with no watch and for no user at all. Each test starts its own server and closes every
 * screen afterwards.
 */
package garrenix.com.lineme_map;

import static garrenix.com.lineme_map.SignedIn.IMEI;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.com.lineme_map.control.AddCheckMain;
import garrenix.com.lineme_map.control.AddFamilyMainActivity;
import garrenix.com.lineme_map.control.AddSoSMainActivity;
import garrenix.com.lineme_map.control.AddSoSMsgActivity;
import garrenix.com.lineme_map.control.AddStopMain;
import garrenix.com.lineme_map.control.AddTimeMain;
import garrenix.server.AppServer;

/** What Settings' rows set on the watch: the SOS text, the upload interval, the two alarms; its test commands. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsJobsTest {
	/**
	 * Recreated by SignedIn.start before each test and stopped after it.
	 */
	private AppServer server;
	/**
	 * The Settings screen, opened from the menu on the first open call and reused by later calls
	 * in the same test.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		server = SignedIn.start();
	}

	@After
	public void stop() {
		// Screens are closed before the server stops, so their pending requests are dropped rather
		// than failing against a stopped server.
		Screens.close();
		server.stop();
	}

	/**
	 * Taps the given row on the Settings screen and returns the activity that the tap starts.
	 */
	private Activity open(int row) throws Exception {
		if (main == null) {
			main = Screens.fromMenu(R.id.settingBtnLayout);
		}
		return Screens.tapTo(main, main.findViewById(row));
	}

	/** Signs in with a new account; with joined, as a member of the admin's group. */
	private void signInAnother(boolean joined) throws Exception {
		// The admin is the user SignedIn.start left signed in.
		UserInfo admin = JIUTUInfoConfig.globelUserInfo;
		UserInfo other = JIUTUHttp.RegistXml();
		if (joined) {
			// The admin adds the new account to the family and the new account agrees; that makes
			// it a member who sees the admin's watch.
			JIUTUHttp.AddFamilyInfo(admin.getUid(), other.getUid(), "");
			JIUTUHttp.AgreeFamily(other.getUid(), admin.getUid());
		}
		JIUTUInfoConfig.globelUserInfo = JIUTUHttp.LoginXml(other.getUid(), other.getPwd());
		// A joined member gets the admin's watch as the current one; an unjoined account has none,
		// so baseInfo is null.
		JIUTUInfoConfig.baseInfo = joined ? JIUTUInfoConfig.globelUserInfo.getWatchInfos().get(0) : null;
	}

	@Test
	public void theSosTextIsSetAndReadBack() throws Exception {
		Activity screen = open(R.id.sosMsgTextView);
		// The first tap, with the text field still empty, must be refused before any valid text is
		// set.
		SignedIn.tap(screen.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("请填写SOS短信");
		((EditText) screen.findViewById(R.id.edit_text_info)).setText("请给妈妈打电话");
		SignedIn.tap(screen.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("SOS短信设置成功");
		EditText again = (EditText) open(R.id.sosMsgTextView).findViewById(R.id.edit_text_info);
		// Polled because the reopened screen fills the field from the server after it is shown.
		Screens.waitUntil(() -> again.getText().toString().equals("请给妈妈打电话"));
	}

	/** Opens the row's screen, which shows the watch's value as the button shown, sets chosen and opens it again. */
	private void setAndReadBack(int row, int shown, int chosen, String done) throws Exception {
		Activity screen = open(row);
		// Waiting for the server's current value first means the load has already landed when the
		// choice is clicked. Otherwise a late load could uncheck it.
		Screens.waitUntil(((RadioButton) screen.findViewById(shown))::isChecked);
		screen.findViewById(chosen).performClick();
		SignedIn.tap(screen.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast(done);
		Screens.waitUntil(((RadioButton) open(row).findViewById(chosen))::isChecked);
	}

	@Test
	public void theUploadIntervalIsSetAndReadBack() throws Exception {
		setAndReadBack(R.id.shouhuanTextView, R.id.longButton1, R.id.longButton4, "手环数据上传时间设置成功");
		// longButton4 stores "10" as the watch's upload value on the server.
		assertEquals("10", server.watches.get(IMEI).upload);
	}

	@Test
	public void theStayStillAlarmIsSetAndReadBack() throws Exception {
		setAndReadBack(R.id.gudingTextView, R.id.longButton6, R.id.longButton2, "手环固定未移动报警设置成功");
		// longButton2 stores "3" as the stop-alarm value.
		assertEquals("3", server.watches.get(IMEI).stop);
	}

	@Test
	public void theNoDataAlarmIsSetAndReadBack() throws Exception {
		setAndReadBack(R.id.jianceTextView, R.id.longButton6, R.id.longButton1, "未检测手环上传数据报警设置成功");
		// longButton1 also stores "3", here as the no-data-alarm value, so the two alarm screens
		// map their buttons differently.
		assertEquals("3", server.watches.get(IMEI).check);
	}

	@Test
	public void aMemberIsRefusedTheIntervalAndTheAlarms() throws Exception {
		signInAnother(true);
		for (int row : new int[] { R.id.shouhuanTextView, R.id.gudingTextView, R.id.jianceTextView }) {
			// The toast log is cleared for each row, so waitForToast can only match this row's
			// refusal and not an earlier row's.
			ShadowToast.reset();
			SignedIn.tap(open(row).findViewById(R.id.sureAreaTextView));
			SignedIn.waitForToast("只有管理员才能进行设置");
		}
	}

	@Test
	public void theTestCommandsReachTheWatch() throws Exception {
		Activity screen = open(R.id.sosMsgTextView2);
		int[] buttons = { R.id.sureAreaTextView1, R.id.sureAreaTextView2, R.id.sureAreaTextView3, R.id.sureAreaTextView4 };
		for (int i = 0; i < buttons.length; i++) {
			SignedIn.tap(screen.findViewById(buttons[i]));
			// A fresh final copy of i + 1 for the lambda. Each wait ends once the server has
			// logged exactly that many commands.
			int heard = i + 1;
			Screens.waitUntil(() -> asked().size() == heard);
		}
		// The four buttons map to commands 1, 3, 5 and 7, and they arrive in tap order.
		assertEquals("[1, 3, 5, 7]", asked().toString());
	}

	private java.util.List<Integer> asked() {
		// Copies the server's list while holding the server's monitor, so the caller gets a
		// snapshot and not the live list.
		synchronized (server) {
			return new java.util.ArrayList<Integer>(server.watches.get(IMEI).asked);
		}
	}

	@Test
	public void withoutAWatchTheTestCommandsAreRefused() throws Exception {
		signInAnother(false);
		SignedIn.tap(open(R.id.sosMsgTextView2).findViewById(R.id.sureAreaTextView1));
		SignedIn.waitForToast("你还没有添加任何手表");
	}

	@Test
	public void aLongSosTextIsSetWhole() throws Exception {
		// Five repetitions of a 25-character sentence: 125 characters, or 375 bytes in UTF-8. The
		// check is that none of it is cut off.
		String text = "请给妈妈打电话，她的号码是一三八零零零零零零零零。".repeat(5);
		Activity screen = open(R.id.sosMsgTextView);
		((EditText) screen.findViewById(R.id.edit_text_info)).setText(text);
		SignedIn.tap(screen.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("SOS短信设置成功");
		assertEquals(text, server.watches.get(IMEI).sosContent);
	}

	@Test
	public void withoutAUserTheSettingScreensRefuseToSet() throws Exception {
		// With no signed-in user, each of the six setting screens must refuse its confirm button.
		JIUTUInfoConfig.globelUserInfo = null;
		for (Class<? extends Activity> screen : java.util.Arrays.asList(AddSoSMainActivity.class, AddFamilyMainActivity.class,
				AddSoSMsgActivity.class, AddTimeMain.class, AddStopMain.class, AddCheckMain.class)) {
			ShadowToast.reset();
			// Each screen is built fresh with no intent extras and tapped once.
			SignedIn.tap(Robolectric.buildActivity(screen).setup().get().findViewById(R.id.sureAreaTextView));
			SignedIn.waitForToast("只有管理员才能进行设置");
		}
	}
}
