package garrenix.com.lineme_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
