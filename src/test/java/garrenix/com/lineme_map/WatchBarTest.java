/*
 * Drives the home map fragment's watch bar against a local AppServer, whose per-IMEI state is set
 * and read directly. The locate test selects the watch by clicking its map marker. It checks that
 * a new position from the server moves the camera there, with a wait dialog in between, and that
 * an empty position list gives a toast with the dialog closed. The record test hosts the fragment
 * in a bare FragmentActivity. It waits out the fragment's first refresh, then checks that the
 * watch's reply closes the wait and that no timeout toast follows.
 */
package garrenix.com.lineme_map;

import static garrenix.com.lineme_map.SignedIn.IMEI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.server.AppServer;

/** The home screen's watch bar: locate a watch now, and record. */
@RunWith(RobolectricTestRunner.class)
public class WatchBarTest {

	@Test
	public void locatingTheWatchTappedOnTheMapMovesItsMarkerThereOrSaysTheServerHasNoPosition() throws Exception {
		AppServer server = SignedIn.start();
		// Seeds one position so the home screen has a marker for the watch to click.
		server.reportPosition(IMEI, "29.59", "106.53", "5");
		ActivityController<MainActivity> main = MapJobsTest.startMain(server);
		JIUTU_Fragment_main home = (JIUTU_Fragment_main) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View bar = home.getView().findViewById(R.id.frament_hori_rote_wwatch);
		// Clicking the marker is what shows the watch bar; the bar starts hidden.
		home.onMarkerClick(markerAt(home, new LatLng(29.59, 106.53)));
		assertEquals(View.VISIBLE, bar.getVisibility());

		// A different position from the first one, so the camera check shows that the locate
		// request fetched fresh data.
		server.reportPosition(IMEI, "29.60", "106.54", "6");
		SignedIn.tap(bar.findViewById(R.id.locateTextView));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		SignedIn.waitForToast("手表定位成功");
		LatLng there = new LatLng(29.60, 106.54);
		assertEquals(there, ((MapView) home.getView().findViewById(R.id.mylocationview)).getMap().getCameraPosition().target);

		server.watches.get(IMEI).points.clear();
		// After the locate, the watch's marker sits at the new point, so it is looked up there and
		// not at the first one.
		home.onMarkerClick(markerAt(home, there));
		SignedIn.tap(bar.findViewById(R.id.locateTextView));
		SignedIn.waitForToast("手表暂无定位信息");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		main.destroy();
		server.stop();
	}

	/**
	 * Finds the marker whose position equals the given LatLng exactly, using LatLng.equals over
	 * the fragment's marker list. It throws AssertionError when none matches, so a missing marker
	 * fails the test with the position in its message.
	 */
	private static Marker markerAt(JIUTU_Fragment_main home, LatLng position) {
		for (Marker marker : home.mALlMarketsList) {
			if (marker.getPosition().equals(position)) {
				return marker;
			}
		}
		throw new AssertionError("no marker at " + position);
	}

	@Test
	public void recordingAsksTheWatchAndItsReplyClosesTheWait() throws Exception {
		AppServer server = SignedIn.start();
		server.reportPosition(IMEI, "29.59", "106.53", "5");
		// Logs in again to get a fresh UserInfo object. The loop below compares by identity, so it
		// notices when the fragment's first refresh replaces the global user.
		UserInfo signedIn = JIUTUHttp.LoginXml(JIUTUInfoConfig.globelUserInfo.getUid(), "");
		JIUTUInfoConfig.globelUserInfo = signedIn;
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		JIUTU_Fragment_main home = new JIUTU_Fragment_main();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// the screen's first refresh from the server, so that it doesn't land during the recording
		for (int i = 0; i < 500 && JIUTUInfoConfig.globelUserInfo == signedIn; i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		// Index 0 is the first watch in the list; the server knows only the one IMEI.
		home.JIUTU_SetMarketCenter(0);
		SignedIn.tap(home.getView().findViewById(R.id.recordTextView));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		SignedIn.waitForToast("手表录音成功");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Advances the main looper 15 seconds of simulated time, so a timeout posted by the record
		// request would fire if the reply had not cancelled it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertFalse(ShadowToast.showedToast("手表录音超时"));

		host.destroy();
		server.stop();
	}
}
