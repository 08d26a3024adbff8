/*
 * Exercises the message centre through Robolectric against a local AppServer. Each test signs in
 * with SignedIn.start, builds MainActivity and opens the message list from the home screen's
 * message icon. The list fills off the main thread, so tests wait on it with Screens.waitUntil.
 * The SQLite helper opens the app's own message store, so tests can both seed messages and check
 * what the screen wrote back. One test takes a broadcast invitation through to acceptance on the
 * server; the other reads and deletes stored messages and checks the home icon's drawable.
 */
package garrenix.com.lineme_map;

import static garrenix.com.lineme_map.FamilyJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import garrenix.com.line_map.push.JIUTUPUSH;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.com.lineme_map.slideview.SwipeListView;
import garrenix.com.lineme_map.slideview.SwipeListViewExampleActivity;
import garrenix.server.AppServer;

/** The message centre, opened from the home screen's message icon. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/**
	 * A new server for each test; stop() shuts it down after the activity is destroyed.
	 */
	private AppServer server;
	private ActivityController<MainActivity> phone;
	/**
	 * Opened on the same application context as the app, so reads see the rows the screens store.
	 */
	private SQLite messages;

	@Before
	public void start() throws Exception {
		server = SignedIn.start();
		messages = new SQLite(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		// phone is built inside each test rather than in start(), so every test must assign it
		// before this runs.
		phone.destroy();
		server.stop();
	}

	@Test
	public void anInvitationIsAcceptedFromItsMessage() throws Exception {
		// The account SignedIn.start logged in; the global user is then switched so the invitation
		// arrives for a freshly registered account.
		String admin = JIUTUInfoConfig.globelUserInfo.getUid();
		UserInfo invited = JIUTUHttp.RegistXml();
		JIUTUHttp.AddFamilyInfo(admin, invited.getUid(), "");
		// MainActivity is built only after this, so it starts as the invited user.
		JIUTUInfoConfig.globelUserInfo = JIUTUHttp.LoginXml(invited.getUid(), invited.getPwd());
		phone = Robolectric.buildActivity(MainActivity.class).setup();
		// the push service hands on the invitation
		String txt = new JSONObject().put("type", "1").put("add", new JSONObject().put("uid", admin).toString()).toString();
		Intent push = new Intent(JIUTUPUSH.MESSAGE_RECEIVED_ACTION).putExtra("message", admin + "邀请您加入家庭");
		phone.get().sendBroadcast(push.putExtra("extras", new JSONObject().put("txt", txt).toString()));
		// Lets the broadcast receiver run before the message screen is opened.
		shadowOf(Looper.getMainLooper()).idle();

		SwipeListViewExampleActivity centre = openMessages();
		SwipeListView list = (SwipeListView) centre.findViewById(R.id.example_lv_list);
		Screens.waitUntil(() -> list.getChildCount() == 1);
		assertEquals(admin + "邀请您加入家庭", text(list.getChildAt(0), R.id.example_row_tv_description));
		FamilyJobsTest.tap(list, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's first line names the inviting admin; its second button accepts.
		assertEquals("确认添加" + admin + "到群组", text(popup.getContentView(), R.id.line_btn_1));
		popup.getContentView().findViewById(R.id.line_btn_2).performClick();
		SignedIn.waitForToast("已加入家庭");
		Screens.waitUntil(() -> "已加入群组".equals(text(list.getChildAt(0), R.id.example_row_tv_description)));
		assertEquals(admin, text(list.getChildAt(0), R.id.example_row_tv_title));
		assertEquals(admin, server.accounts.get(invited.getUid()).admin);
		// The stored title joins the message type and the inviter's uid with @, so an admin uid of
		// 10001 gives "1@10001".
		assertEquals("1@" + admin, messages.ReadDataMsg(invited.getUid()).get(0).getTitle());

		// an accepted invitation asks no more
		FamilyJobsTest.tap(list, 0);
		// No new popup is made for an accepted row: the latest is still the earlier one, now
		// closed.
		assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertFalse(popup.isShowing());
	}

	@Test
	public void messagesAreReadAndDeleted() throws Exception {
		String uid = JIUTUInfoConfig.globelUserInfo.getUid();
		// The same pattern the rows use; its first ten characters are the yyyy-MM-dd part checked
		// below.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Both messages are stored before MainActivity is built, so its icon starts in the unread
		// state.
		messages.insertMsgItem("低电量提醒", "2", "手表电量低", now, uid);
		messages.insertMsgItem("超出安全区域", "3", "手表离开了学校", now, uid);
		phone = Robolectric.buildActivity(MainActivity.class).setup();
		ImageView icon = (ImageView) phone.get().findViewById(R.id.image_msg_right);
		assertEquals(R.drawable.info_msg_title, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Pausing here lets the later resume() run the activity's resume step again, where the
		// icon is refreshed.
		phone.pause();
		SwipeListViewExampleActivity centre = openMessages();
		SwipeListView list = (SwipeListView) centre.findViewById(R.id.example_lv_list);
		Screens.waitUntil(() -> list.getChildCount() == 2);
		// Opening the centre marks every stored message read.
		assertEquals(0, messages.showMsgReadItems(uid));
		// The message inserted last comes first.
		assertEquals("超出安全区域", text(list.getChildAt(0), R.id.example_row_tv_title));
		// Here only the top row shows the date heading; row 1 hides it.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.titleInfo).getVisibility());

		FamilyJobsTest.delete(list, 0);
		Screens.waitUntil(() -> list.getChildCount() == 1);
		assertEquals("低电量提醒", text(list.getChildAt(0), R.id.example_row_tv_title));
		assertEquals(now.substring(0, 10), text(list.getChildAt(0), R.id.titleInfo));
		assertEquals(1, messages.ReadDataMsg(uid).size());
		FamilyJobsTest.delete(list, 0);
		Screens.waitUntil(() -> centre.findViewById(R.id.HavaNo).isShown());
		// Once nothing is left, ReadDataMsg gives null rather than an empty list.
		assertNull(messages.ReadDataMsg(uid));

		centre.findViewById(R.id.ivTitleBtnLeft).performClick();
		phone.resume();
		// With no unread messages left, the resumed home screen shows the normal icon.
		assertEquals(R.drawable.info_msg_nomal_title, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** Taps the home screen's message icon and opens the screen it starts. */
	private SwipeListViewExampleActivity openMessages() throws Exception {
		phone.get().findViewById(R.id.image_msg_right).performClick();
		// Builds the activity from the intent the click recorded, as the system would start it.
		return Screens.next(phone.get());
	}
}
