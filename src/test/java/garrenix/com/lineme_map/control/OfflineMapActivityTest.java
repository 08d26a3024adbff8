/*
 * Opens the offline map screen with external storage mounted and taps the second row, Shanghai. It
 * then checks that the row's progress goes from 0% to 100% while the main looper runs.
 */
package garrenix.com.lineme_map.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import garrenix.com.lineme_map.R;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {
	private ListView list;

	@Test
	public void aProvinceTappedInTheListShowsAsDoneInItsRow() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		list = (ListView) Robolectric.buildActivity(OfflineMapActivity.class).setup().get().findViewById(R.id.itemViewList);
		assertEquals("上海 2.10 MB 0%", secondRow());

		list.performItemClick(list.getChildAt(1), 1, 1);
		// Polls at most 100 times at 50 ms, about five seconds. Each round runs the queued
		// main-thread work so that the row's progress updates reach the view.
		for (int i = 0; i < 100 && !secondRow().endsWith("100%"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("上海 2.10 MB 100%", secondRow());
	}

	private String secondRow() {
		return text(R.id.example_row_tv_title) + " " + text(R.id.example_row_tv_description) + " " + text(R.id.example_row_tv_time);
	}

	private String text(int id) {
		return ((TextView) list.getChildAt(1).findViewById(id)).getText().toString();
	}
}
