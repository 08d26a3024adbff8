/*
 * Covers the whitelist and SOS number screens against a local AppServer, whose per-IMEI title and
 * number strings each test seeds and then reads back. Numbers are added by hand, from a fake
 * contacts provider, or from Settings' list, where they are also deleted with a swipe. Names are
 * matched to numbers by position and appended after the last filled slot. A list that would pass
 * five numbers is refused with the wait dialog closed and no timeout toast later. Long multi-byte
 * names are checked to survive whole.
 */
package garrenix.com.lineme_map.control;

import static garrenix.com.lineme_map.SignedIn.IMEI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garrenix.com.lineme_map.MainActivity;
import garrenix.com.lineme_map.MainActivityTest;
import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.Screens;
import garrenix.com.lineme_map.SignedIn;
import garrenix.com.lineme_map.slideview.SwipeListViewTest;
import garrenix.server.AppServer;

/** The whitelist and SOS screens: the merge with the watch's list and the five-number limit. */
@RunWith(RobolectricTestRunner.class)
public class NumbersTest {

	/** The phone's contacts: one, Dad at 139. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// MatrixCursor names its columns after the projection the screen asks for, so the
			// values fill them by position: name, number, then 0 and 1.
			cursor.addRow(new Object[] { "Dad", "139", 0, 1 });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private AppServer server;

	@Before
	public void start() throws Exception {
		server = SignedIn.start();
		// Registered before each test, so the contact screens read this provider under the
		// contacts authority.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void stop() {
		Screens.close();
		server.stop();
	}

	/**
	 * Every number screen is opened for the test watch, which it gets through the "imei" extra.
	 */
	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("imei", IMEI))
				.setup().get();
	}

	/** Ticks Dad in the contacts the whitelist's 电话簿 opens and submits. */
	private void addDadFromContacts() throws Exception {
		AddTelActivity add = open(AddTelActivity.class);
		// The title bar's right button opens the contact picker.
		PhoneTelActivity screen = Screens.tapTo(add, add.findViewById(R.id.ivTitleBtnRigh));
		((ListView) screen.findViewById(R.id.mainLv)).getChildAt(0).performClick();
		screen.findViewById(R.id.ivTitleBtnRigh).performClick();
	}

	@Test
	public void contactsPickedJoinTheWhitelistNameByNumber() throws Exception {
		server.watches.get(IMEI).whiteTitle = "Mum";
		server.watches.get(IMEI).whiteNumber = "138";
		addDadFromContacts();
		SignedIn.waitForToast("添加白名单成功");
		// Dad is appended after Mum, and each name keeps its number's position in the other list.
		assertEquals("Mum,Dad", server.watches.get(IMEI).whiteTitle);
		assertEquals("138,139", server.watches.get(IMEI).whiteNumber);
	}

	/** The limit's toast comes with the wait closed and no timeout after it. */
	private void assertTheLimitClosesTheWait(String timeout) throws Exception {
		// Waits for the limit's toast, then checks that every dialog shown so far is closed.
		SignedIn.waitForToast("最多只能设置5个号码");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		// 70 simulated seconds pass any timeout the request may have posted; the timeout toast
		// must not appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		assertFalse(ShadowToast.showedToast(timeout));
	}

	@Test
	public void aSixthContactIsRefusedAndTheWaitCloses() throws Exception {
		// Five filled slots already, so one more contact would make six.
		server.watches.get(IMEI).whiteTitle = "a,b,c,d,e";
		server.watches.get(IMEI).whiteNumber = "1,2,3,4,5";
		addDadFromContacts();
		assertTheLimitClosesTheWait("添加白名单超时");
	}

	/**
	 * From Settings' row, the list of the watch's numbers shows Mum; Dad is added by hand, after
	 * an empty number is refused, and Mum is deleted with a swipe.
	 */
	private void addDadAndDeleteMum(int row, String numbers) throws Exception {
		MainActivity main = Screens.fromMenu(R.id.settingBtnLayout);
		Activity list = Screens.tapTo(main, main.findViewById(row));
		MainActivityTest.waitForText(list, "Mum");
		Activity add = Screens.tapTo(list, list.findViewById(R.id.sureAreaTextView));
		// Tapped with the number still empty, so the screen refuses before anything is sent.
		SignedIn.tap(add.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("电话号码不能为空");
		((EditText) add.findViewById(R.id.edit_text_nickName)).setText("Dad");
		addByHand(add);
		SignedIn.waitForToast("添加" + numbers + "成功");
		// After going back, the list shows the new entry.
		Screens.back(list, add);
		MainActivityTest.waitForText(list, "Dad");

		ListView rows = (ListView) list.findViewById(R.id.example_lv_list);
		// The swipe runs leftwards 200 px, starting 10 px inside the right edge at the first row's
		// mid-height. The second touch taps that same spot on what the swipe revealed.
		int right = rows.getWidth() - 10;
		int y = rows.getChildAt(0).getTop() + rows.getChildAt(0).getHeight() / 2;
		SwipeListViewTest.touch(rows, right, y, right - 200, y);
		SwipeListViewTest.touch(rows, right, y, right, y);
		SignedIn.waitForToast("删除" + numbers + "成功");
		// Only Dad is left once Mum's row is deleted.
		Screens.waitUntil(() -> rows.getAdapter().getCount() == 1);
	}

	@Test
	public void sosNumbersAreAddedByHandAndDeletedFromSettings() throws Exception {
		server.watches.get(IMEI).sosTitle = "Mum";
		server.watches.get(IMEI).sosNumber = "138";
		addDadAndDeleteMum(R.id.sosTextView, "SOS");
		// Mum's entry is gone from both strings and Dad stays.
		assertEquals("Dad", server.watches.get(IMEI).sosTitle);
		assertEquals("139", server.watches.get(IMEI).sosNumber);
	}

	@Test
	public void whitelistNumbersAreAddedByHandAndDeletedFromSettings() throws Exception {
		server.watches.get(IMEI).whiteTitle = "Mum";
		server.watches.get(IMEI).whiteNumber = "138";
		addDadAndDeleteMum(R.id.fhTextView, "白名单");
		assertEquals("Dad", server.watches.get(IMEI).whiteTitle);
		assertEquals("139", server.watches.get(IMEI).whiteNumber);
	}

	private void addByHand(Activity screen) {
		((EditText) screen.findViewById(R.id.edit_text_info)).setText("139");
		SignedIn.tap(screen.findViewById(R.id.sureAreaTextView));
	}

	@Test
	public void aSixthWhitelistOrSosNumberByHandIsRefusedAndTheWaitCloses() throws Exception {
		// The chained assignments give both the whitelist and the SOS list the same five filled
		// slots.
		server.watches.get(IMEI).whiteTitle = server.watches.get(IMEI).sosTitle = "a,b,c,d,e";
		server.watches.get(IMEI).whiteNumber = server.watches.get(IMEI).sosNumber = "1,2,3,4,5";
		addByHand(open(AddTelActivity.class));
		assertTheLimitClosesTheWait("添加白名单超时");
		// Cleared so the SOS check cannot match toasts left over from the whitelist check.
		ShadowToast.reset();
		addByHand(open(AddSOSActivity.class));
		assertTheLimitClosesTheWait("添加SOS超时");
	}

	private void addDadByHand(Class<? extends Activity> screen, String added) throws Exception {
		Activity add = open(screen);
		((EditText) add.findViewById(R.id.edit_text_nickName)).setText("Dad");
		addByHand(add);
		SignedIn.waitForToast(added);
	}

	@Test
	public void anEntryFollowsTheLastOfAListGivenBackInItsFiveSlots() throws Exception {
		AppServer.Watch watch = server.watches.get(IMEI);
		// The list comes back as five slots with four empty. Dad must land in the second slot,
		// giving "Mum,Dad", not "Mum,,,,,Dad".
		watch.whiteTitle = watch.sosTitle = "Mum,,,,";
		watch.whiteNumber = watch.sosNumber = "138,,,,";
		addDadByHand(AddTelActivity.class, "添加白名单成功");
		addDadByHand(AddSOSActivity.class, "添加SOS成功");
		assertEquals("Mum,Dad 138,139", watch.whiteTitle + " " + watch.whiteNumber);
		assertEquals("Mum,Dad 138,139", watch.sosTitle + " " + watch.sosNumber);
		// The whitelist is reset to its slotted form so the contacts path is checked on the same
		// input.
		watch.whiteTitle = "Mum,,,,";
		watch.whiteNumber = "138,,,,";
		ShadowToast.reset();
		addDadFromContacts();
		SignedIn.waitForToast("添加白名单成功");
		assertEquals("Mum,Dad 138,139", watch.whiteTitle + " " + watch.whiteNumber);
	}

	/** Four names of 16 Chinese characters (48 bytes each): the lists sent with them pass 255 bytes. */
	private static final String LONG = "外婆外公爷爷奶奶叔叔阿姨舅舅姑姑", NAMES = LONG + 1 + "," + LONG + 2 + "," + LONG + 3 + "," + LONG + 4,
			NUMBERS = "13800000001,13800000002,13800000003,13800000004";

	private void deleteTheFirst(Class<? extends Activity> screen, String deleted) throws Exception {
		// Built without the "imei" extra.
		Activity list = Robolectric.buildActivity(screen).setup().get();
		// The list is shown once a row with the long name text appears.
		MainActivityTest.waitForText(list, LONG);
		ListView rows = (ListView) list.findViewById(R.id.example_lv_list);
		int right = rows.getWidth() - 10;
		int y = rows.getChildAt(0).getTop() + rows.getChildAt(0).getHeight() / 2;
		SwipeListViewTest.touch(rows, right, y, right - 200, y);
		SwipeListViewTest.touch(rows, right, y, right, y);
		SignedIn.waitForToast(deleted);
	}

	@Test
	public void listsOfLongNamesReachTheWatchWhole() throws Exception {
		AppServer.Watch watch = server.watches.get(IMEI);
		watch.whiteTitle = watch.sosTitle = NAMES;
		watch.whiteNumber = watch.sosNumber = NUMBERS;
		addDadByHand(AddTelActivity.class, "添加白名单成功");
		addDadByHand(AddSOSActivity.class, "添加SOS成功");
		assertEquals(NAMES + ",Dad", watch.whiteTitle);
		assertEquals(NAMES + ",Dad", watch.sosTitle);
		deleteTheFirst(AddFamilyMainActivity.class, "删除白名单成功");
		deleteTheFirst(AddSoSMainActivity.class, "删除SOS成功");
		// The prefix skipped is LONG.length() + 2 characters: 16 for the name, one for its digit
		// and one for the comma. The first name is gone, and names 2 to 4 and Dad remain.
		assertEquals(NAMES.substring(LONG.length() + 2) + ",Dad", watch.whiteTitle);
		assertEquals(NAMES.substring(LONG.length() + 2) + ",Dad", watch.sosTitle);
		// Reset so the contact picker adds to the full four-name list.
		watch.whiteTitle = NAMES;
		watch.whiteNumber = NUMBERS;
		ShadowToast.reset();
		addDadFromContacts();
		SignedIn.waitForToast("添加白名单成功");
		assertEquals(NAMES + ",Dad", watch.whiteTitle);
	}

	/** The phone's contacts: six children. */
	public static class SixContacts extends Contacts {
		/**
		 * Six rows, Kid1 to Kid6, with the numbers 131 to 136.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 1; i <= 6; i++) {
				cursor.addRow(new Object[] { "Kid" + i, "13" + i, 0, i });
			}
			return cursor;
		}
	}

	@Test
	public void sixContactsForAWatchWithoutAListAreRefusedAndTheWaitCloses() throws Exception {
		// Registering again under the contacts authority replaces the one-contact provider for
		// this test.
		Robolectric.setupContentProvider(SixContacts.class, ContactsContract.AUTHORITY);
		AddTelActivity add = open(AddTelActivity.class);
		PhoneTelActivity screen = Screens.tapTo(add, add.findViewById(R.id.ivTitleBtnRigh));
		ListView rows = (ListView) screen.findViewById(R.id.mainLv);
		for (int i = 0; i < 6; i++) {
			// Each of the six rows is taken from the adapter and clicked, so all six get ticked.
			rows.getAdapter().getView(i, null, rows).performClick();
		}
		screen.findViewById(R.id.ivTitleBtnRigh).performClick();
		assertTheLimitClosesTheWait("添加白名单超时");
		// The watch's whitelist stays empty, so none of the six contacts was stored.
		assertEquals("", server.watches.get(IMEI).whiteTitle);
	}
}
