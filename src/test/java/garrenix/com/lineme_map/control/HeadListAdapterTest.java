/*
 * Drives HeadListAdapter's rows directly. By default row 0 is the chosen watch, drawn with a gold
 * title and a dimmed head. After another row is clicked, row 0 rebinds to black text and full
 * alpha. A recycled row rebound for a watch with no icon must show the default head and not keep
 * the previous watch's picture, which was loaded from the head folder.
 */
package garrenix.com.lineme_map.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.Screens;
import garrenix.com.lineme_map.config.BaseInfo;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;

@RunWith(RobolectricTestRunner.class)
public class HeadListAdapterTest {

	@Test
	public void theChosenWatchIsGoldAndDimmedAndTheOthersLoseThatLook() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Cleared so the adapter builds rows with no saved remark list.
		JIUTUInfoConfig.globelNickName = null;
		List<BaseInfo> watches = new ArrayList<BaseInfo>();
		for (int i = 0; i < 2; i++) {
			BaseInfo watch = new BaseInfo();
			// The two ids differ only in the last digit: 0 and 1.
			watch.setId("86000000000000" + i);
			watch.setNickName("watch" + i);
			watches.add(watch);
		}
		HeadListAdapter adapter = new HeadListAdapter(activity, watches);
		LinearLayout parent = new LinearLayout(activity);
		View first = adapter.getView(0, null, parent);
		TextView title = (TextView) first.findViewById(R.id.textV);
		ImageView head = (ImageView) first.findViewById(R.id.headImageView);
		// 0xFF806000 is an opaque dark gold, and the dimmed head has an alpha of 100 out of 255.
		assertEquals(0xFF806000, title.getCurrentTextColor());
		assertEquals(100, head.getImageAlpha());

		// Clicking watch 1's title makes it the chosen row.
		adapter.onClick(adapter.getView(1, null, parent).findViewById(R.id.textV));
		// Passing the first row as convertView rebinds the same views, so title and head still
		// refer to what is being checked.
		adapter.getView(0, first, parent);
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		assertEquals(255, head.getImageAlpha());
	}

	@Test
	public void aRowShownAgainForAWatchWithoutAPictureShowsTheDefaultHead() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File folder = new File(Environment.getExternalStorageDirectory(), "lineme/head");
		folder.mkdirs();
		// Only watch 0 gets a picture, w0.png, in the head folder.
		FileOutputStream out = new FileOutputStream(new File(folder, "w0.png"));
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<BaseInfo> watches = new ArrayList<BaseInfo>();
		for (int i = 0; i < 2; i++) {
			BaseInfo watch = new BaseInfo();
			watch.setId("86000000000000" + i);
			watch.setIcon(i == 0 ? "w0.png" : "");
			watches.add(watch);
		}
		HeadListAdapter adapter = new HeadListAdapter(activity, watches);
		View row = adapter.getView(0, null, new LinearLayout(activity));
		ImageView head = (ImageView) row.findViewById(R.id.headImageView);
		// The picture loads asynchronously, so the test polls until the head no longer shows the
		// default drawable.
		Screens.waitUntil(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_default_yixin);

		// The row that showed watch 0's picture is reused for watch 1, whose icon is empty; it
		// must go back to the default head.
		adapter.getView(1, row, new LinearLayout(activity));
		assertEquals(R.drawable.head_default_yixin, shadowOf(head.getDrawable()).getCreatedFromResId());
	}
}
