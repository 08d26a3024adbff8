/*
 * Drives MainActivity for an account with no watch: opening and closing the side menu, the watch
 * pages it refuses, adding a watch through the menu's "+", and the pages that open once a watch
 * exists. It also checks the safe-area page reloads after AreaActivity returns, and that a pushed
 * alert broadcast reaches the message centre. swipeFromTheLeftEdge and waitForText are public and
 * shared with the other screen tests, which use them for the side menu and for waiting on text.
 */
package garrenix.com.lineme_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import garrenix.com.line_map.push.JIUTUPUSH;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.com.lineme_map.control.AddImeiActivity;
import garrenix.com.lineme_map.control.AddSoSMainActivity;
import garrenix.com.lineme_map.slideview.SwipeListViewExampleActivity;
import garrenix.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The watch this class adds itself; each test starts with no watch on the account.
	 */
	private static final String IMEI = "860000000000001";
	private AppServer server;
	private UserInfo account;

	@Before
	public void startServer() throws Exception {
		server = new AppServer(0, 0);
		Start.useServer(server);
		account = JIUTUHttp.RegistXml();
		JIUTUInfoConfig.CreateFold();
		// The account is registered and signed in before any screen is built, so MainActivity
		// starts from a user with an empty watch list.
		JIUTUInfoConfig.globelUserInfo = JIUTUHttp.LoginXml(account.getUid(), account.getPwd());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theMenuRefusesTheWatchPagesWithoutAWatchAndOpensEachPageWithOne() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View menu = main.findViewById(R.id.menu_frame);
		swipeFromTheLeftEdge(main);
		assertEquals(View.VISIBLE, menu.getVisibility());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both the down and up of back are sent; after the pair the side menu is hidden.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, menu.getVisibility());

		for (int page : new int[] { R.id.yixinBtnLayout, R.id.areaBtnLayout, R.id.circleBtnLayout, R.id.yjfkBtnLayout }) {
			// Toasts are reset on each pass so the toast checked comes from this page's tap and
			// not from the previous one.
			ShadowToast.reset();
			assertTrue(Screens.menu(main, page) instanceof JIUTU_Fragment_main);
			assertEquals("请先添加手表", ShadowToast.getTextOfLatestToast());
		}

		// The watch is added on Settings through the menu's "+"; the home page then reloads the user with it.
		Screens.menu(main, R.id.settingBtnLayout);
		SignedIn.tap(main.findViewById(R.id.sosTextView));
		assertEquals("请先添加手表", ShadowToast.getTextOfLatestToast());
		Intent request = Screens.plus(main, "新增手表");
		AddImeiActivity watch = Robolectric.buildActivity(AddImeiActivity.class, request).setup().get();
		((EditText) watch.findViewById(R.id.edit_text_info)).setText(IMEI);
		SignedIn.tap(watch.findViewById(R.id.sureAreaTextView));
		// The popup's second button confirms adding the watch.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.line_btn_2).performClick();
		SignedIn.waitForToast("添加手表成功");
		watch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.back(main, watch);
		// The home page reloads the user after the back, and baseInfo turns non-null only when
		// that reload brings the new watch.
		Screens.waitUntil(() -> JIUTUInfoConfig.baseInfo != null);
		Screens.menu(main, R.id.settingBtnLayout);
		SignedIn.tap(main.findViewById(R.id.sosTextView));
		Screens.started(main, AddSoSMainActivity.class);
		assertEquals(IMEI, JIUTUInfoConfig.baseInfo.getId());

		// Creates a safe area directly on the server: account, IMEI, latitude, longitude, radius
		// 500 and a name, so the area page has something to list.
		JIUTUHttp.CurityareaXml(account.getUid(), IMEI, "29.59", "106.53", "500", "学校");
		assertTrue(Screens.menu(main, R.id.yixinBtnLayout) instanceof Fragment_map);
		assertTrue(Screens.menu(main, R.id.circleBtnLayout) instanceof Fragment_friend);
		assertTrue(Screens.menu(main, R.id.yjfkBtnLayout) instanceof Fragment_yjfk);
		assertTrue(Screens.menu(main, R.id.settingBtnLayout) instanceof Fragment_setting);
		assertTrue(Screens.menu(main, R.id.homeBtnLayout) instanceof JIUTU_Fragment_main);
		Screens.menu(main, R.id.areaBtnLayout);
		// Choosing the area page also closes the side menu.
		assertEquals(View.GONE, menu.getVisibility());
		waitForText(main, "学校");

		main.findViewById(R.id.sureAreaTextView).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(AreaActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(IMEI, add.getStringExtra("imei"));
		JIUTUHttp.CurityareaXml(account.getUid(), IMEI, "29.60", "106.54", "1000", "公园");
		// Returning "1002" in the "result" extra makes the area page reload, so the area added on
		// the server just before it appears.
		shadowOf(main).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("result", "1002"));
		waitForText(main, "公园");
		controller.destroy();
	}

	@Test
	public void aPushedAlertShowsInTheMessageCentre() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The extras nest JSON as strings: "add" is a JSON string inside "txt", which is itself a
		// JSON string inside "extras".
		String add = new JSONObject().put("uid", IMEI).toString();
		String txt = new JSONObject().put("type", "3").put("add", add).toString();
		Intent push = new Intent(JIUTUPUSH.MESSAGE_RECEIVED_ACTION);
		push.putExtra("message", "手表离开了学校");
		push.putExtra("extras", new JSONObject().put("txt", txt).toString());
		main.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// A fresh message centre is built and polled; the type "3" alert shows a heading line
		// above the pushed message.
		waitForText(Robolectric.buildActivity(SwipeListViewExampleActivity.class).setup().get(), "超出安全区域\n手表离开了学校");
		controller.destroy();
	}

	public static void swipeFromTheLeftEdge(Activity activity) {
		long down = SystemClock.uptimeMillis();
		View decor = activity.getWindow().getDecorView();
		// Down at x 2, right at the left edge, then a move and an up at x 150, all at y 200 with
		// one down time, make a swipe that opens the side menu.
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 200, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 150, 200, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 150, 200, 0));
	}

	/** Runs the main looper until the activity's screen shows text. */
	public static void waitForText(Activity activity, String text) throws InterruptedException {
		StringBuilder texts = new StringBuilder();
		// Each round sleeps, idles the looper and collects every text under the window again, for
		// at most 200 rounds of 50 ms.
		for (int i = 0; i < 200 && texts.indexOf(text) < 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			texts.setLength(0);
			Start.texts(activity.getWindow().getDecorView(), texts);
		}
		// On failure the message is every text that was on screen in the last round.
		assertTrue(texts.toString(), texts.indexOf(text) >= 0);
	}
}
