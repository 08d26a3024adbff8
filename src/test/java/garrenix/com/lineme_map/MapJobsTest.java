/*
 * Drives the map screens from MainActivity against the server SignedIn.start returns: the home
 * map's markers and head list, a watch's panel, the track page's time window and day arrows, and a
 * watch added through the menu's "+". The map's markers and polylines are read by reflection
 * through field, and the panel texts through each marker's icon view. startMain(server) builds the
 * main screen and waits until the home screen's two refreshes have been drawn, so no late refresh
 * lands inside a check. Holding the server's lock delays its answers where a test needs requests
 * to overlap.
 */
package garrenix.com.lineme_map;

import static garrenix.com.lineme_map.SignedIn.IMEI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.com.lineme_map.control.AddImeiActivity;
import garrenix.com.lineme_map.slideview.SwipeListViewExampleActivity;
import garrenix.server.AppServer;

/** The map jobs from the main screen: the home map, a watch's track for a day, a watch added from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
	private AppServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		server = SignedIn.start();
		// The watch gets a name so the head list and checks can find it by that name.
		server.watches.get(IMEI).name = "小明";
	}

	@After
	public void stop() {
		controller.destroy();
		server.stop();
		// globelLatLng is static, so the phone's last position is cleared to keep it from reaching
		// the next test.
		JIUTUInfoConfig.globelLatLng = null;
	}

	@Test
	public void theHomeMapShowsSelfWatchAndFamilyAndAWatchsHeadShowsItsAddressDistanceAndBattery() throws Exception {
		String uid = JIUTUInfoConfig.globelUserInfo.getUid();
		server.accounts.get(uid).name = "爸爸";
		// Gives the watch its first point; element 2 of that point is its time, read for the panel
		// check below.
		server.reportPosition(IMEI, "29.59", "106.53", "5");
		UserInfo mother = JIUTUHttp.RegistXml();
		server.accounts.get(mother.getUid()).name = "妈妈";
		JIUTUHttp.AddFamilyInfo(uid, mother.getUid(), "");
		JIUTUHttp.AgreeFamily(mother.getUid(), uid);
		// The mother's position comes from a shake report at 29.58, 106.55, which becomes her
		// marker.
		JIUTUHttp.GetYaoYaoXml(mother.getUid(), "29.58", "106.55");
		JIUTU_Fragment_main home = startMain();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(29.60);
		here.setLongitude(106.53);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();

		List<LatLng> marked = new ArrayList<LatLng>();
		// The markers are compared as a set because the test does not fix their order on the map:
		// phone, watch and mother.
		for (Marker marker : MapJobsTest.<List<Marker>>field(map(home), "markers")) {
			marked.add(marker.getPosition());
		}
		assertEquals(new HashSet<LatLng>(Arrays.asList(new LatLng(29.60, 106.53), new LatLng(29.59, 106.53), new LatLng(29.58, 106.55))),
				new HashSet<LatLng>(marked));
		ViewGroup heads = (ViewGroup) home.getView().findViewById(R.id.listview);
		StringBuilder names = new StringBuilder();
		Start.texts(heads, names);
		// Heads are listed as the signed-in account, then the watch, then the family member.
		assertEquals("\n爸爸\n小明\n妈妈", names.toString());

		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "重庆市渝中区解放碑");
		// Reaches the Geocoder held inside the fragment's geocoderSearch, so the shadow returns
		// this address for its next lookup.
		Geocoder geocoder = field(field(home, "geocoderSearch"), "geocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		heads.getChildAt(1).findViewById(R.id.headImageView).performClick();
		String seen = server.watches.get(IMEI).points.get(0)[2];
		// The phone at 29.60 and the watch at 29.59 share a longitude, and 0.01 degrees of
		// latitude is about 1112 m, shown as "1.11km".
		List<String> panel = Arrays.asList("80%", "1.11km", "重庆市渝中区解放碑", "1.11km - " + seen);
		// The panel is filled after background answers, so it is polled for up to 500 rounds of 20
		// ms.
		for (int i = 0; i < 500 && !mapTexts(home).equals(panel); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(panel, mapTexts(home));
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.frament_hori_rote_wwatch).getVisibility());

		main.findViewById(R.id.image_msg_right).performClick();
		assertEquals(SwipeListViewExampleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theTrackShowsTheDaysWindowAndTheDayArrowsStopAtTodayAndAWeekBack() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		String today = day.format(calendar.getTime());
		calendar.add(Calendar.DATE, -1);
		String yesterday = day.format(calendar.getTime());
		calendar.add(Calendar.DATE, -6);
		String weekBack = day.format(calendar.getTime());
		List<String[]> points = server.watches.get(IMEI).points;
		points.add(new String[] { "29.40", "106.40", yesterday + " 10:00:00" });
		points.add(new String[] { "29.50", "106.50", today + " 09:00:00" });
		points.add(new String[] { "29.50", "106.5002", today + " 09:10:00" });	// 20 m on: left out
		points.add(new String[] { "29.51", "106.50", today + " 09:30:00" });
		points.add(new String[] { "29.52", "106.50", today + " 19:00:00" });
		// With the default window starting at 08:00 the line holds only 09:00 and 09:30: the 09:10
		// point is dropped, the 19:00 point lies past the default end, and yesterday's point is on
		// another day.
		startMain();
		MainActivityTest.swipeFromTheLeftEdge(main);
		main.findViewById(R.id.yixinBtnLayout).performClick();
		waitForTrack();
		Fragment_map track = (Fragment_map) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View screen = track.getView();
		assertEquals(today, ((TextView) screen.findViewById(R.id.mylocationText)).getText().toString());
		assertEquals("08:00", ((TextView) screen.findViewById(R.id.mylocationText1)).getText().toString());
		assertEquals(Arrays.asList(new LatLng(29.50, 106.50), new LatLng(29.51, 106.50)), track(track));

		SignedIn.tap(screen.findViewById(R.id.mylocationText2));
		TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Moving the end to 20:00 brings the 19:00 point into the window.
		end.updateTime(20, 0);
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForTrack();
		assertEquals("20:00", ((TextView) screen.findViewById(R.id.mylocationText2)).getText().toString());
		assertEquals(Arrays.asList(new LatLng(29.50, 106.50), new LatLng(29.51, 106.50), new LatLng(29.52, 106.50)), track(track));

		SignedIn.tap(screen.findViewById(R.id.image_right_icon));
		// The right arrow on today is refused with a toast and no load.
		assertEquals("不能获取还未发生的轨迹信息", ShadowToast.getTextOfLatestToast());
		SignedIn.tap(screen.findViewById(R.id.image_left_icon));
		waitForTrack();
		assertEquals(yesterday, ((TextView) screen.findViewById(R.id.mylocationText)).getText().toString());
		assertEquals(Arrays.asList(new LatLng(29.40, 106.40)), track(track));
		// Six more left taps go from yesterday back to seven days before today, weekBack, which
		// has no points and so shows the no-data toast.
		for (int i = 0; i < 6; i++) {
			SignedIn.tap(screen.findViewById(R.id.image_left_icon));
			waitForTrack();
		}
		assertEquals("当天没有任何数据", ShadowToast.getTextOfLatestToast());
		SignedIn.tap(screen.findViewById(R.id.image_left_icon));
		// An eighth left tap is refused, and the date stays at weekBack, so seven days back is the
		// limit.
		assertEquals("不能获取太久远的轨迹信息", ShadowToast.getTextOfLatestToast());
		assertEquals(weekBack, ((TextView) screen.findViewById(R.id.mylocationText)).getText().toString());
	}

	@Test
	public void aWatchAddedByImeiFromTheMenusPlusIsKeptAndShowsOnTheHomeMap() throws Exception {
		startMain();
		Intent request = Screens.plus(main, "新增手表");
		AddImeiActivity add = Robolectric.buildActivity(AddImeiActivity.class, request).setup().get();
		SignedIn.tap(add.findViewById(R.id.sureAreaTextView));
		// An empty IMEI field is refused with the invalid-name toast.
		assertEquals("请输入合法的用户名", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.edit_text_info)).setText("860000000000002");
		((EditText) add.findViewById(R.id.edit_text_mobile)).setText("13900000000");
		SignedIn.tap(add.findViewById(R.id.sureAreaTextView));
		View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("确认添加860000000000002为好友", ((TextView) confirm.findViewById(R.id.line_btn_1)).getText().toString());
		confirm.findViewById(R.id.line_btn_2).performClick();
		SignedIn.waitForToast("添加手表成功");
		// The server keeps the mobile typed in and records the signed-in account as the watch's
		// owner.
		assertEquals("13900000000", server.watches.get("860000000000002").mobile);
		assertEquals(JIUTUInfoConfig.globelUserInfo.getUid(), server.watches.get("860000000000002").owner);

		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(add.isFinishing());
		// The add screen's result is handed back to MainActivity by hand, which makes it reload
		// its heads.
		shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The new head's label shows the IMEI cut short with an ellipsis.
		MainActivityTest.waitForText(main, "86000000…");
	}

	@Test
	public void theSelfMarkerMovesWithTheNextFixAndATapOnTheShownWindowKeepsIt() throws Exception {
		server.reportPosition(IMEI, "29.59", "106.53", "5");
		JIUTU_Fragment_main home = startMain();
		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(29.60);
		here.setLongitude(106.53);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		Location later = new Location(here);
		later.setLatitude(29.61);
		// A second fix 31 minutes later moves the phone to 29.61.
		later.setTime(here.getTime() + 31 * 60 * 1000);
		shadowOf(locations).simulateLocation(later);
		shadowOf(Looper.getMainLooper()).idle();
		List<LatLng> marked = new ArrayList<LatLng>();
		for (Marker marker : home.mALlMarketsList) {
			marked.add(marker.getPosition());
		}
		// The marker list holds the watch first and the phone's marker second, now at the later
		// fix.
		assertEquals(Arrays.asList(new LatLng(29.59, 106.53), new LatLng(29.61, 106.53)), marked);

		home.onMarkerClick(home.mALlMarketsList.get(0));
		// Iterates a copy because each click may add or remove markers on the map.
		for (Marker shown : new ArrayList<Marker>(MapJobsTest.<List<Marker>>field(map(home), "markers"))) {
			if (shown.getSnippet() == null) {	// the window and its two badges
				home.onMarkerClick(shown);
			}
		}
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.frament_hori_rote_wwatch).getVisibility());
	}

	@Test
	public void aDayAskedForBeforeTheLastOneCameShowsAloneAndPlaybackEndsWithTheScreen() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		String yesterday = day.format(calendar.getTime());
		calendar.add(Calendar.DATE, -1);
		String twoDaysBack = day.format(calendar.getTime());
		List<String[]> points = server.watches.get(IMEI).points;
		points.add(new String[] { "29.30", "106.30", twoDaysBack + " 09:00:00" });
		points.add(new String[] { "29.31", "106.30", twoDaysBack + " 10:00:00" });
		points.add(new String[] { "29.32", "106.30", twoDaysBack + " 11:00:00" });
		points.add(new String[] { "29.40", "106.40", yesterday + " 10:00:00" });
		startMain();
		MainActivityTest.swipeFromTheLeftEdge(main);
		main.findViewById(R.id.yixinBtnLayout).performClick();
		waitForTrack();
		Fragment_map track = (Fragment_map) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View screen = track.getView();
		// Holding the lock keeps both day requests unanswered: the first left tap asks for
		// yesterday, its dialog is cancelled, and the second asks for two days back.
		synchronized (server) {
			SignedIn.tap(screen.findViewById(R.id.image_left_icon));
			ShadowDialog.getLatestDialog().cancel();
			SignedIn.tap(screen.findViewById(R.id.image_left_icon));
		}
		waitForTrack();
		for (int i = 0; i < 50; i++) {	// yesterday's answer, if it comes last
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(twoDaysBack, ((TextView) screen.findViewById(R.id.mylocationText)).getText().toString());
		AMap map = map(track);
		// Only one polyline is drawn, so yesterday's answer, even if it arrives last, adds
		// nothing.
		assertEquals(1, MapJobsTest.<List<PolylineOptions>>field(map, "polylines").size());
		assertEquals(Arrays.asList(new LatLng(29.30, 106.30), new LatLng(29.31, 106.30), new LatLng(29.32, 106.30)), track(track));

		// Playback is let run briefly before going home; the marker count must then stay the same
		// for three more seconds, which shows playback stopped with the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Screens.menu(main, R.id.homeBtnLayout);
		int markers = MapJobsTest.<List<Marker>>field(map, "markers").size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(markers, MapJobsTest.<List<Marker>>field(map, "markers").size());
	}

	private JIUTU_Fragment_main startMain() throws InterruptedException {
		controller = startMain(server);
		main = controller.get();
		return (JIUTU_Fragment_main) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Starts the main screen as the start chain does, and runs it until the two refreshes its home
	 * screen starts (at the map's load and at the timer's first run) are drawn, so that none lands
	 * in the middle of a test. The server holds their answers (it answers one request at a time)
	 * until they can be counted.
	 */
	static ActivityController<MainActivity> startMain(AppServer server) throws InterruptedException {
		ActivityController<MainActivity> controller;
		final int[] drawn = new int[1];
		// The observer is registered under the lock, so no refresh answer can be drawn before it
		// is there to count it.
		synchronized (server) {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			((HorizontalListView) controller.get().findViewById(R.id.listview)).getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					drawn[0]++;
				}
			});
		}
		// Polls for up to 500 rounds of 20 ms, stopping as soon as two refreshes are counted.
		for (int i = 0; i < 500 && drawn[0] < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, drawn[0]);
		return controller;
	}

	/** Runs the main looper until the track screen's load has ended. */
	private static void waitForTrack() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			// Sleeps first so the load has time to start, then reports the end when the latest
			// dialog is a progress dialog that is no longer showing.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof ProgressDialog && !dialog.isShowing()) {
				return;
			}
		}
		throw new AssertionError("the track did not load");
	}

	/** The points of the track's line on the screen's map. */
	private static List<LatLng> track(Fragment_map track) throws Exception {
		// Reads the map's private list of polylines and returns the points of the first one.
		List<PolylineOptions> lines = field(map(track), "polylines");
		assertFalse(lines.isEmpty());
		return field(lines.get(0), "points");
	}

	/** The texts the markers on the screen's map show, marker by marker. */
	private static List<String> mapTexts(Fragment screen) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (Marker marker : MapJobsTest.<List<Marker>>field(map(screen), "markers")) {
			// Follows private fields from the marker through its options and icon to the icon's
			// view; a marker without that view contributes no text.
			View icon = field(field(field(marker, "options"), "icon"), "view");
			for (int id : new int[] { R.id.postion_info, R.id.jl_info, R.id.txtShowInfo }) {
				if (icon != null && icon.findViewById(id) != null) {
					texts.add(((TextView) icon.findViewById(id)).getText().toString());
				}
			}
		}
		return texts;
	}

	private static AMap map(Fragment screen) {
		return ((MapView) screen.getView().findViewById(R.id.mylocationview)).getMap();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the runtime class's own fields, not inherited ones, and
		// throws NoSuchFieldException if the field is renamed.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
