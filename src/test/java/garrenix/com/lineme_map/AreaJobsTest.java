package garrenix.com.lineme_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static garrenix.com.lineme_map.SignedIn.IMEI;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.server.AppServer;

/** The menu's safe-area page: an area added on the map and named, then changed. */
@RunWith(RobolectricTestRunner.class)
public class AreaJobsTest {
	private AppServer server;

	@Before
	public void start() throws Exception {
		server = SignedIn.start();
	}

	@After
	public void stop() {
		Screens.close();
		server.stop();
	}

	@Test
	public void anAreaIsAddedAroundThePhoneNamedAndThenChanged() throws Exception {
		MainActivity main = Screens.fromMenu(R.id.areaBtnLayout);
		main.findViewById(R.id.sureAreaTextView).performClick();
		AreaActivity add = Screens.next(main);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(29.59);
		here.setLongitude(106.53);
		shadowOf((LocationManager) add.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.longButton6).performClick();
		SignedIn.tap(add.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("安全区域名称不能为空");
		name(add, "学校");
		SignedIn.tap(add.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("安全区域添加成功");
		Screens.back(main, add);
		MainActivityTest.waitForText(main, "学校");

		UpdateAreaActivity change = openTheFirstArea(main);
		assertTrue(((RadioButton) change.findViewById(R.id.longButton6)).isChecked());
		change.findViewById(R.id.longButton5).performClick();
		name(change, "公园");
		ShadowToast.reset();
		SignedIn.tap(change.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("安全区域添加成功");
		Screens.back(main, change);
		MainActivityTest.waitForText(main, "公园");
		assertEquals(1, server.areas.size());
		change = openTheFirstArea(main);
		assertTrue(((RadioButton) change.findViewById(R.id.longButton5)).isChecked());
		assertEquals("公园", ((TextView) change.findViewById(R.id.area_rangle_set)).getText().toString());
	}

	@Test
	public void anAreaTheServerCannotTakeIsReportedAndTheOldOneKept() throws Exception {
		JIUTUHttp.CurityareaXml(JIUTUInfoConfig.globelUserInfo.getUid(), IMEI, "29.59", "106.53", "500", "学校");
		MainActivity main = Screens.fromMenu(R.id.areaBtnLayout);
		MainActivityTest.waitForText(main, "学校");
		main.findViewById(R.id.sureAreaTextView).performClick();
		AreaActivity add = Screens.next(main);
		at(add, 29.60, 106.54);
		name(add, "公园");
		String address = JIUTUHttp.SERVICE_URL;
		JIUTUHttp.SERVICE_URL = "http://127.0.0.1:1/";
		SignedIn.tap(add.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("安全区域未能添加成功");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		JIUTUHttp.SERVICE_URL = address;

		// the watch has left the group on another phone: the server takes no new area for it
		UpdateAreaActivity change = openTheFirstArea(main);
		name(change, "公园");
		server.watches.remove(IMEI);
		ShadowToast.reset();
		SignedIn.tap(change.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("安全区域未能添加成功");
		assertEquals("学校", server.areas.values().iterator().next()[1]);
	}

	@Test
	public void anAreaKeptWithoutAPositionIsDrawnAtThePhoneAndSaved() throws Exception {
		JIUTUHttp.CurityareaXml(JIUTUInfoConfig.globelUserInfo.getUid(), IMEI, "", "", "500", "学校");
		MainActivity main = Screens.fromMenu(R.id.areaBtnLayout);
		MainActivityTest.waitForText(main, "学校");
		UpdateAreaActivity change = openTheFirstArea(main);
		change.findViewById(R.id.longButton6).performClick();
		at(change, 29.60, 106.54);
		change.findViewById(R.id.longButton7).performClick();
		SignedIn.tap(change.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("安全区域添加成功");
		assertEquals(Arrays.asList(IMEI, "学校", "29.6", "106.54", "200.0"), Arrays.asList(server.areas.values().iterator().next()));
	}

	/** The phone's position, as the screen's location request hears it. */
	private static void at(android.app.Activity screen, double latitude, double longitude) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Names the area in the dialog its name row opens. */
	private static void name(android.app.Activity screen, String name) {
		SignedIn.tap(screen.findViewById(R.id.areaSet));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_text_info)).setText(name);
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	private static UpdateAreaActivity openTheFirstArea(MainActivity main) throws Exception {
		ListView areas = (ListView) main.findViewById(R.id.area_list);
		areas.performItemClick(areas.getChildAt(0), 0, 0);
		return Screens.next(main);
	}
}
