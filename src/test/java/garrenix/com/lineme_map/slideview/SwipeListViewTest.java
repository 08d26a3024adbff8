/*
 * Builds a two-row AddTelAdapter inside a SwipeListView on a plain activity, records every
 * listener call in heard, and drives the second row with synthetic touches. The expected order is
 * a tap on the closed row's front, then an open after a 200 px drag to the left. A final tap on
 * the same spot then reaches both the back view and the adapter's delete listener.
 */
package garrenix.com.lineme_map.slideview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {
	private final List<String> heard = new ArrayList<String>();
	private SwipeListView list;

	@Test
	public void aRowOpensOnASwipeLeftAndItsBackButtonReachesTheAdapter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<PackageItem> data = new ArrayList<PackageItem>();
		for (int i = 0; i < 2; i++) {
			PackageItem item = new PackageItem();
			item.setName("name" + i);
			item.setTime("1380000000" + i);
			data.add(item);
		}
		AddTelAdapter adapter = new AddTelAdapter(activity, data);
		adapter.delClickListener(new AddTelAdapter.OnClickListener() {
			@Override
			public void onClick(int position) {
				heard.add("delete " + position);
			}
		});
		list = new SwipeListView(activity, null);
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
				heard.add("opened " + position);
			}

			@Override
			public void onClickFrontView(int position) {
				heard.add("front " + position);
			}

			@Override
			public void onClickBackView(int position) {
				heard.add("back " + position);
			}
		});
		list.setAdapter(adapter);
		list.setSwipeMode(3);
		list.setSwipeWidthKX(80);
		activity.setContentView(list);
		// Idling lets the list lay out, so its width and its rows' positions are known below.
		shadowOf(Looper.getMainLooper()).idle();

		// 10 px in from the right edge, where the delete button sits once the row is open; y is
		// the vertical middle of row 1.
		int right = list.getWidth() - 10;
		int y = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2;
		// While the row is closed its front covers the delete button.
		touch(list, right, y, right, y);
		touch(list, right, y, right - 200, y);
		touch(list, right, y, right, y);
		assertEquals("[front 1, opened 1, back 1, delete 1]", heard.toString());
	}

	public static void touch(View list, int fromX, int y, int toX, int toY) {
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int step = 1; step <= 4; step++) {
			// Four MOVE events at equal steps; for the 200 px drag to the left, x moves by -50,
			// -100, -150 and -200 from the start.
			int x = fromX + (toX - fromX) * step / 4;
			list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, toX, y, 0));
		// Runs what the gesture posted to the main looper before the caller checks heard or
		// touches again.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
