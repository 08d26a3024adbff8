package garrenix.com.lineme_map.control;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.BaseInfo;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;

@RunWith(RobolectricTestRunner.class)
public class HeadListAdapterTest {

	@Test
	public void theChosenWatchIsGoldAndDimmedAndTheOthersLoseThatLook() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JIUTUInfoConfig.globelNickName = null;
		List<BaseInfo> watches = new ArrayList<BaseInfo>();
		for (int i = 0; i < 2; i++) {
			BaseInfo watch = new BaseInfo();
			watch.setId("86000000000000" + i);
			watch.setNickName("watch" + i);
			watches.add(watch);
		}
		HeadListAdapter adapter = new HeadListAdapter(activity, watches);
		LinearLayout parent = new LinearLayout(activity);
		View first = adapter.getView(0, null, parent);
		TextView title = (TextView) first.findViewById(R.id.textV);
		ImageView head = (ImageView) first.findViewById(R.id.headImageView);
		assertEquals(0xFF806000, title.getCurrentTextColor());
		assertEquals(100, head.getImageAlpha());

		adapter.onClick(adapter.getView(1, null, parent).findViewById(R.id.textV));
		adapter.getView(0, first, parent);
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		assertEquals(255, head.getImageAlpha());
	}
}
