/*
 * Loads the chosen watch's safe areas and keeps them as a list of names. InitDataInfo shows a
 * progress dialog and starts PostThread, which calls JIUTUHttp.GetCurityareaXml off the main
 * thread. PostThread posts the list, or null on failure, to the handler, which dismisses the
 * dialog and swaps in the new areas. mInfoItems and the adapter's names share one order, and the
 * item click relies on that to pass the tapped area to UpdateAreaActivity.
 */
package garrenix.com.lineme_map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.slideview.InfoItem;

/**
 * Safe-area page: lists the current watch's safe areas. The button below opens AreaActivity to add
 * one, a tap on an area opens UpdateAreaActivity to change it, and both reload the list when they
 * answer "1002".
 */
public class Fragment_Area extends Fragment {
	/**
	 * Holds the areas in the same order as the adapter's names, because a row's position indexes
	 * this list, so the handler replaces both together.
	 */
	private List<InfoItem> mInfoItems = new ArrayList<InfoItem>();
	private ArrayAdapter<String> adapter;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_area, container, false);
		((TextView) view.findViewById(R.id.ivTitleName)).setText("安全区域");
		// Starts empty, and rows appear only when the handler fills it; while there are none, the
		// HavaNo view shows.
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView areaList = (ListView) view.findViewById(R.id.area_list);
		areaList.setEmptyView(view.findViewById(R.id.HavaNo));
		areaList.setAdapter(adapter);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				// position matches mInfoItems because the handler adds names in list order.
				InfoItem area = mInfoItems.get(position);
				Intent intent = new Intent(getActivity(), UpdateAreaActivity.class);
				intent.putExtra("aid", area.getAid());
				intent.putExtra("name", area.getName());
				intent.putExtra("latitude", area.getLatitude());
				intent.putExtra("longitude", area.getLongitude());
				intent.putExtra("radius", area.getRadius());
				// The id is read at tap time, so it is that of JIUTUInfoConfig.baseInfo at that
				// moment.
				intent.putExtra("imei", JIUTUInfoConfig.baseInfo.getId());
				// Both screens use request code 1002, and onActivityResult ignores the code and
				// checks only the "result" extra.
				startActivityForResult(intent, 1002);
			}
		});
		view.findViewById(R.id.sureAreaTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AreaActivity.class);
				intent.putExtra("imei", JIUTUInfoConfig.baseInfo.getId());
				startActivityForResult(intent, 1002);
			}
		});
		InitDataInfo();
		return view;
	}

	/**
	 * Called on create, after an add or change, and by MainActivity when the chosen watch changes;
	 * each call opens a new dialog and starts a fresh thread.
	 */
	public void InitDataInfo() {
		// The two trues make the dialog indeterminate and cancelable by the back key; the handler
		// dismisses it when the load ends.
		progressDialog = ProgressDialog.show(getActivity(), "获取信息", "获取信息中..请稍后....", true, true);
		new Thread(new PostThread(JIUTUInfoConfig.baseInfo.getId())).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result carrying "1002" reloads, so a cancel leaves the list as it is.
		if (resultCode == Activity.RESULT_OK && "1002".equals(data.getStringExtra("result"))) {
			InitDataInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the page check, so the dialog does not outlive the load even when
			// the page was left.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The page may have been left while the list loaded.
			if (getActivity() == null) {
				return;
			}
			// null means the fetch threw, because PostThread swallows the exception; the old rows
			// stay and a toast shows instead.
			if (msg.obj == null) {
				Toast.makeText(getActivity(), "获取安全区域失败", Toast.LENGTH_LONG).show();
				return;
			}
			// An empty list leaves the adapter empty, so the empty view shows again.
			mInfoItems = (List<InfoItem>) msg.obj;
			adapter.clear();
			for (int i = 0; i < mInfoItems.size(); i++) {
				adapter.add(mInfoItems.get(i).getName());
			}
		}
	};

	class PostThread implements Runnable {
		private String imei;

		public PostThread(String imei) {
			this.imei = imei;
		}

		@Override
		public void run() {
			// Stays null when GetCurityareaXml throws, and the handler reads null as failure.
			List<InfoItem> infoItems = null;
			try {
				infoItems = JIUTUHttp.GetCurityareaXml(imei);
			} catch (Exception e) {
			}
			// The result crosses to the handler in msg.obj; the what value 0 is never read.
			handler.sendMessage(Message.obtain(handler, 0, infoItems));
		}
	}
}
