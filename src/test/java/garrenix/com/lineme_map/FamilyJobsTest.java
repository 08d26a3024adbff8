/*
 * Drives the app's family screens against an in-process AppServer on Robolectric's main thread. It
 * checks both what the screens show and what the server recorded: invitations, account admins,
 * watches and pictures. start registers three accounts on a fresh server before each test, and
 * each test signs one in by storing a LoginXml result in the static
 * JIUTUInfoConfig.globelUserInfo, then builds MainActivity into phone, which stop destroys. Server
 * answers come off the main thread, so waiting steps poll the main looper, and holding the
 * server's lock delays answers where a reply must land late. Row taps and deletes are raw touch
 * sequences sent to SwipeListView.
 */
package garrenix.com.lineme_map;

import static garrenix.com.lineme_map.SignedIn.IMEI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.com.lineme_map.control.AddFamilyActivity;
import garrenix.com.lineme_map.control.CodeSMActivity;
import garrenix.com.lineme_map.control.CodeSMActivityTest;
import garrenix.com.lineme_map.control.OtherActivity;
import garrenix.com.lineme_map.control.YaoYaoActivity;
import garrenix.com.lineme_map.slideview.SwipeListView;
import garrenix.com.lineme_map.slideview.SwipeListViewTest;
import garrenix.server.AppServer;

/** The family jobs: adding a member by account id, QR code or shake, the family circle, and a member's or watch's profile. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {
	/**
	 * Built anew for each test, so its maps hold only what start and the test itself put there.
	 */
	private AppServer server;
	private UserInfo admin, member, other;
	/**
	 * Every test assigns this, directly or through a helper, because stop destroys it
	 * unconditionally.
	 */
	private ActivityController<MainActivity> phone;

	@Before
	public void start() throws Exception {
		// The app keeps its config and head files on external storage, as the cleanup in stop
		// shows, so the storage must read as mounted before CreateFold runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new AppServer(0, 0);
		Start.useServer(server);
		JIUTUHttp.SetContext(RuntimeEnvironment.getApplication());
		JIUTUInfoConfig.CreateFold();
		// JIUTUInfoConfig fields are static, so this one is cleared to keep a nickname left by an
		// earlier test out of this one.
		JIUTUInfoConfig.globelNickName = null;
		admin = JIUTUHttp.RegistXml();
		member = JIUTUHttp.RegistXml();
		other = JIUTUHttp.RegistXml();
	}

	@After
	public void stop() {
		phone.destroy();
		server.stop();
		// the app's files under /sdcard outlive the test
		new File(JIUTUInfoConfig.CONFIG_PATH, "his.xml").delete();
		new File(JIUTUInfoConfig.CONFIG_PATH, "nickName/" + admin.getUid() + ".xml").delete();
	}

	@Test
	public void aTypedOrScannedAccountIsInvited() throws Exception {
		// The invitee signs in first only to open their own add-family screen and take the QR code
		// bitmap it draws for their account; that bitmap is scanned later as if photographed.
		signIn(other);
		AddFamilyActivity theirs = Robolectric.buildActivity(AddFamilyActivity.class).setup().get();
		assertEquals("我的账号：" + other.getUid(), text(theirs, R.id.accout_text_info));
		Bitmap theirCode = ((BitmapDrawable) ((ImageView) theirs.findViewById(R.id.myCode)).getDrawable()).getBitmap();

		// With a watch chosen, the menu's "+" is the way to the add-family screen.
		JIUTUHttp.AddFamilyInfo(admin.getUid(), IMEI, "");
		signIn(admin);
		// AddFamilyInfo with the IMEI just gave the admin a watch, so the watch list from the
		// sign-in above has an entry at index 0.
		JIUTUInfoConfig.baseInfo = JIUTUInfoConfig.globelUserInfo.getWatchInfos().get(0);
		phone = Robolectric.buildActivity(MainActivity.class).setup();
		AddFamilyActivity add = Robolectric.buildActivity(AddFamilyActivity.class, Screens.plus(phone.get(), "新增家人")).setup().get();
		EditText id = (EditText) add.findViewById(R.id.edit_text_info);
		// An empty field with the search action only gives the invalid-name toast and sends no
		// invitation, which is why the server later holds exactly two.
		id.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入合法的用户名", ShadowToast.getTextOfLatestToast());
		id.setText(member.getUid());
		id.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		confirm("确认添加" + member.getUid() + "为好友");
		SignedIn.waitForToast("邀请已发送");

		SignedIn.tap(add.findViewById(R.id.codesm));
		// The scan button starts CodeSMActivity for a result; this same request intent is needed
		// below so receiveResult can route the answer back to the add screen.
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(CodeSMActivity.class.getName(), scan.getComponent().getClassName());
		// Photographing the on-screen code gives CodeSMActivity's own result intent, so the uid
		// reaches the add screen the way a real scan hands it over.
		Intent scanned = CodeSMActivityTest.photograph(CodeSMActivityTest.onScreen(theirCode)).getResultIntent();
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, scanned);
		// A scanned uid goes into the id field and straight to the confirmation popup, with no
		// search action needed.
		assertEquals(other.getUid(), id.getText().toString());
		confirm("确认添加" + other.getUid() + "为好友");
		// Invitations are sent off the main thread, so the count is polled; each entry is the
		// invitee's uid followed by the admin's, in the order they were sent.
		Screens.waitUntil(() -> server.invitations.size() == 2);
		assertEquals(member.getUid() + " " + admin.getUid(), String.join(" ", server.invitations.get(0)));
		assertEquals(other.getUid() + " " + admin.getUid(), String.join(" ", server.invitations.get(1)));

		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(add.isFinishing());
		assertEquals("1010", shadowOf(add).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void aShakeFindsWhoShookNearbyAndInvitesThem() throws Exception {
		// The shake screen looks the accelerometer up when it opens, so one is added to the shadow
		// sensor manager first; shake() later sends readings as that same sensor.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(29.59);
		here.setLongitude(106.53);
		AddFamilyActivity add = openAddFamily();
		YaoYaoActivity shake = Screens.tapTo(add, add.findViewById(R.id.codeyyy));
		assertEquals("摇晃手机", ShadowToast.getTextOfLatestToast());
		// The shake screen returns false for volume up, so it leaves that key unhandled.
		assertFalse(shake.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		LocationManager locations = (LocationManager) shake.getSystemService(Context.LOCATION_SERVICE);
		// The phone's fix is 29.59, 106.53; shake() waits for the toast saying the position is
		// being fetched before it stops shaking.
		shadowOf(locations).simulateLocation(here);

		shake(sensors);
		// Nobody else has shaken nearby yet, so the search ends with the none-found toast and an
		// empty list.
		SignedIn.waitForToast("没有搜索到任何好友");

		JIUTUHttp.ChangeNickNameXml(member.getUid(), "Bob");
		// The member's point is 0.0005 degrees north and east of the phone: about 55.6 m north and
		// 48.4 m east at this latitude, about 73.7 m in all, shown rounded as "74米".
		JIUTUHttp.GetYaoYaoXml(member.getUid(), "29.5905", "106.5305");
		shake(sensors);
		SwipeListView list = (SwipeListView) shake.findViewById(R.id.example_lv_list);
		// Rows appear only after the server answers, so the child count is polled rather than read
		// once.
		Screens.waitUntil(() -> list.getChildCount() == 1);
		assertEquals("Bob", text(list.getChildAt(0), R.id.example_row_tv_title));
		assertEquals("74米", text(list.getChildAt(0), R.id.example_row_tv_time));
		tap(list, 0);
		confirm("确认添加" + member.getUid() + "为好友");
		SignedIn.waitForToast("邀请已发送");
		assertEquals(member.getUid() + " " + admin.getUid(), String.join(" ", server.invitations.get(0)));
	}

	@Test
	public void aMemberLeavesAndTheAdminDeletesAMemberThenTheLastWatch() throws Exception {
		JIUTUHttp.AddFamilyInfo(admin.getUid(), IMEI, "");
		join(member);
		join(other);
		signIn(other);
		SwipeListView list = openFamilyCircle();
		Screens.waitUntil(() -> list.getChildCount() == 3);
		// For a member who is not the admin the circle's bottom button offers leaving; further
		// down the same view offers dissolving to the admin.
		TextView leave = (TextView) phone.get().findViewById(R.id.LoginOut);
		assertEquals("退出家庭成员", leave.getText().toString());
		SignedIn.tap(leave);
		SignedIn.waitForToast("已退出群组");
		Screens.waitUntil(() -> phone.get().findViewById(R.id.HavaNo).isShown());
		// Destroyed here so openFamilyCircle can build a fresh MainActivity for the admin into
		// phone.
		phone.destroy();

		signIn(admin);
		SwipeListView circle = openFamilyCircle();
		// With other gone, the admin's circle shows two rows: the watch at index 0 and member at
		// index 1, which the deletes below rely on.
		Screens.waitUntil(() -> circle.getChildCount() == 2);
		assertEquals(IMEI, text(circle.getChildAt(0), R.id.example_row_tv_title));
		assertEquals("解散家庭成员", text(phone.get(), R.id.LoginOut));
		String address = JIUTUHttp.SERVICE_URL;
		// Pointing the app at port 1 on the loopback address makes the delete request fail, so the
		// failure toast shows; the saved address is restored before the retry.
		JIUTUHttp.SERVICE_URL = "http://127.0.0.1:1/";
		delete(circle, 1);
		SignedIn.waitForToast("删除家人失败");
		JIUTUHttp.SERVICE_URL = address;
		delete(circle, 1);
		SignedIn.waitForToast("家人已删除");
		Screens.waitUntil(() -> circle.getChildCount() == 1);
		// A member removed from the group becomes the admin of their own account on the server,
		// which is how the delete is seen to have gone through.
		assertEquals(member.getUid(), server.accounts.get(member.getUid()).admin);

		// Deleting the last watch is not done at once: a dialog asks first, and only its positive
		// button dissolves the group and leaves the server without watches.
		delete(circle, 0);
		AlertDialog dissolve = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除该手表会解散此群，确认删除吗？", shadowOf(dissolve).getMessage().toString());
		dissolve.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignedIn.waitForToast("群组已解散");
		Screens.waitUntil(() -> phone.get().findViewById(R.id.HavaNo).isShown());
		assertTrue(server.watches.isEmpty());
	}

	@Test
	public void theAdminGivesTheWatchARemarkAndAPicture() throws Exception {
		// Registers CodeSMActivityTest's provider under the MediaStore authority, so media calls
		// made while taking the head picture reach a provider.
		Robolectric.setupContentProvider(CodeSMActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
		JIUTUHttp.AddFamilyInfo(admin.getUid(), IMEI, "");
		signIn(admin);
		SwipeListView circle = openFamilyCircle();
		Screens.waitUntil(() -> circle.getChildCount() == 1);
		tap(circle, 0);
		// Tapping the only row, the watch, opens OtherActivity, the profile screen that shows the
		// IMEI.
		OtherActivity other = Screens.next(phone.get());
		assertEquals("IMEI号：" + IMEI, text(other, R.id.accout));

		String address = JIUTUHttp.SERVICE_URL;
		// The server is unreachable while the remark is saved, so the checks below show the remark
		// is still shown and kept in the local nickname file when the upload fails.
		JIUTUHttp.SERVICE_URL = "http://127.0.0.1:1/";
		SignedIn.tap(other.findViewById(R.id.imageViewHeadChange));
		AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) remark.findViewById(R.id.edit_text_info)).setText("Tom's watch");
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignedIn.waitForToast("服务器连接失败，请稍后重试");
		JIUTUHttp.SERVICE_URL = address;
		assertEquals("Tom's watch", text(other, R.id.name));
		assertEquals("Tom's watch", JIUTUInfoConfig.GetNickNameXml(admin.getUid()).get(0).getNickName());

		SignedIn.tap(other.findViewById(R.id.headImageView));
		// Tapping the head image opens a popup whose first button starts the camera for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.line_btn_1).performClick();
		Intent camera = shadowOf(other).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The camera is expected to write to the EXTRA_OUTPUT file, so the test writes a 300 by
		// 300 JPEG there itself before returning RESULT_OK with an empty intent.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(other).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The screen then starts a crop of that picture; the crop result carries a 150 by 150
		// bitmap in its "data" extra.
		Intent crop = shadowOf(other).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(other).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 150, 150, false)));
		// The upload runs in the background; the watch's icon on the server changes from empty to
		// the picture's name, and that name is then saved under lineme/head on external storage.
		Screens.waitUntil(() -> !server.watches.get(IMEI).icon.equals(""));
		String icon = server.watches.get(IMEI).icon;
		Screens.waitUntil(() -> new File(Environment.getExternalStorageDirectory(), "lineme/head/" + icon).exists());
		assertTrue(server.pictures.get(icon).length > 0);

		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.back(phone.get(), other);
		// After going back, the circle's first row is polled until it shows the remark in place of
		// the IMEI.
		Screens.waitUntil(() -> "Tom's watch".equals(text(circle.getChildAt(0), R.id.example_row_tv_title)));
	}

	@Test
	public void aDeleteAnsweredAfterTheFamilyPageWasLeftShowsNothing() throws Exception {
		JIUTUHttp.AddFamilyInfo(admin.getUid(), IMEI, "");
		join(member);
		signIn(admin);
		SwipeListView circle = openFamilyCircle();
		Screens.waitUntil(() -> circle.getChildCount() == 2);
		// Holding the server's lock keeps the delete's answer back while its dialog is cancelled
		// and the menu goes home, so the answer can only arrive after the family page is gone.
		synchronized (server) {
			delete(circle, 1);
			ShadowDialog.getLatestDialog().cancel();
			Screens.menu(phone.get(), R.id.homeBtnLayout);
		}
		// The server has done the delete once member is their own admin again; the screen's
		// handling of that answer comes after.
		Screens.waitUntil(() -> member.getUid().equals(server.accounts.get(member.getUid()).admin));
		for (int i = 0; i < 50; i++) {	// the answer
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fifty rounds of 20 ms give the late answer about a second to reach the main thread, and
		// it must not toast because its page is gone.
		assertFalse(ShadowToast.showedToast("家人已删除"));
	}

	/** The invitation of account to the admin's group, accepted on the account's phone. */
	private void join(UserInfo account) throws Exception {
		JIUTUHttp.AddFamilyInfo(admin.getUid(), account.getUid(), "");
		JIUTUHttp.AgreeFamily(account.getUid(), admin.getUid());
	}

	private static void signIn(UserInfo account) throws Exception {
		// Signing in only sets the static globelUserInfo, so it has to come before the screens
		// that read it are built.
		JIUTUInfoConfig.globelUserInfo = JIUTUHttp.LoginXml(account.getUid(), account.getPwd());
	}

	/** The admin's phone, without a watch: the menu's head image opens AddFamilyActivity. */
	private AddFamilyActivity openAddFamily() throws Exception {
		signIn(admin);
		phone = Robolectric.buildActivity(MainActivity.class).setup();
		// The head image is inside the side menu, which opens only after a swipe from the left
		// edge.
		MainActivityTest.swipeFromTheLeftEdge(phone.get());
		return Screens.tapTo(phone.get(), phone.get().findViewById(R.id.menu_frame).findViewById(R.id.headImageView));
	}

	/** The signed-in account's phone on the menu's family-circle page. */
	private SwipeListView openFamilyCircle() {
		phone = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivityTest.swipeFromTheLeftEdge(phone.get());
		phone.get().findViewById(R.id.circleBtnLayout).performClick();
		// The click switches the fragment through a posted transaction, so the looper is idled
		// before the list view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (SwipeListView) phone.get().findViewById(R.id.example_lv_list);
	}

	/** Readings of a phone shaken left and right, until the screen hears a shake. */
	private static void shake(SensorManager sensors) throws InterruptedException {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Readings stop once the screen's toast says it is fetching the position, or after 50
		// readings, about 6 s at 120 ms each.
		for (int i = 0; i < 50 && !"正在获取你的位置信息...".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(120);
			// x swings between +30 and -30 while z holds 9.8 for gravity, a jump of 60 between
			// readings, far beyond what a still phone reports.
			float x = i % 2 == 0 ? 30 : -30;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 9.8f }).build());
		}
		assertEquals("正在获取你的位置信息...", ShadowToast.getTextOfLatestToast());
		// Advancing the looper's clock one second runs work the screen posted with a delay after
		// the shake.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Taps the row at position with a down and an up at one point, 100 px in and halfway down the
	 * row, so SwipeListView takes it as a click rather than a swipe.
	 */
	static void tap(SwipeListView list, int position) {
		View row = list.getChildAt(position);
		int y = row.getTop() + row.getHeight() / 2;
		SwipeListViewTest.touch(list, 100, y, 100, y);
	}

	/** Swipes the row open and taps the button behind it. */
	static void delete(SwipeListView list, int position) {
		View row = list.getChildAt(position);
		// The touch point sits 10 px in from the right edge: the first touch drags 200 px left to
		// open the row, for example from 470 to 270 on a 480 px list, and the second taps where
		// the first began, on the revealed button.
		int right = list.getWidth() - 10;
		int y = row.getTop() + row.getHeight() / 2;
		SwipeListViewTest.touch(list, right, y, right - 200, y);
		SwipeListViewTest.touch(list, right, y, right, y);
	}

	/**
	 * Checks the latest popup's first line shows the question, then presses its second button to
	 * accept.
	 */
	private static void confirm(String question) {
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(question, text(popup, R.id.line_btn_1));
		popup.findViewById(R.id.line_btn_2).performClick();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Returns null for a missing row so polling lambdas can read a row that is not laid out yet
	 * without throwing.
	 */
	static String text(View view, int id) {
		return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
	}
}
