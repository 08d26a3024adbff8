/*
 * Shows a feedback form, prefills the carrier name and phone number from the TelephonyManager, and
 * fills the area field by reverse-geocoding the shared global position through AMap. Releasing the
 * submit view checks the input, shows a progress dialog and posts the form on a worker thread
 * through JIUTUHttp.UploadSuggestXml. The worker stores the reply in the shared field mInfoList
 * and posts message 1. The handler then reads that reply on the main thread, dismisses the dialog
 * and reports success or failure.
 */
package garrenix.com.lineme_map;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;

@SuppressLint("ShowToast")
public class Fragment_yjfk extends Fragment implements View.OnTouchListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private TextView sureAreaTextView;
	/**
	 * Written by the worker thread and read by the handler after message 1. It is null when the
	 * upload threw.
	 */
	List<String> mInfoList;

	/**
	 * Created on each submit and dismissed in every branch of the handler.
	 */
	private ProgressDialog proDialog;
	/**
	 * 提交意见 布局
	 */
	private EditText ivInfoTextView, ivWlanTextView, ivTelTextView,
			ivAreaTextView;
	/**
	 * Must exist before initView runs, because initView may call getAddress.
	 */
	private GeocodeSearch geocoderSearch;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mInfoList != null) {
					// The reply's first element "0" means success. Only then is the feedback text
					// cleared; any other value, such as "1", only shows the failure toast.
					if (mInfoList.get(0).equals("0")) {
						if (proDialog != null)
							proDialog.dismiss();
						ivInfoTextView.setText("");
						showToast("意见反馈成功");
					} else {
						if (proDialog != null)
							proDialog.dismiss();
						showToast("意见提交失败");
					}
				} else {
					if (proDialog != null)
						proDialog.dismiss();
					showToast("意见提交失败");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yjfk, container, false);
		geocoderSearch = new GeocodeSearch(getActivity());
		// The listener is set before initView so that the reverse-geocode result started there
		// reaches onRegeocodeSearched.
		geocoderSearch.setOnGeocodeSearchListener(this);
		initView(view);
		return view;
	}

	private void initView(View v) {
		ivInfoTextView = (EditText) v.findViewById(R.id.edit_text_info);
		ivWlanTextView = (EditText) v.findViewById(R.id.edit_text_runinfo);
		ivTelTextView = (EditText) v.findViewById(R.id.edit_text_phoneinfo);
		ivAreaTextView = (EditText) v.findViewById(R.id.edit_text_areainfo);
		sureAreaTextView = (TextView) v.findViewById(R.id.sureAreaTextView);
		sureAreaTextView.setOnTouchListener(this);

		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(getActivity().TELEPHONY_SERVICE);
		// 返回运营商
		String textOperator = tm.getSimOperatorName();
		// 返回用户手机号
		String textNum = tm.getLine1Number();
		ivWlanTextView.setText(textOperator);
		ivTelTextView.setText(textNum);
		// Without a global position the area field stays as the layout leaves it until the user
		// types.
		if (JIUTUInfoConfig.globelLatLng != null) {
			getAddress(new LatLonPoint(
					JIUTUInfoConfig.globelLatLng.latitude,
					JIUTUInfoConfig.globelLatLng.longitude));
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			// Dims the background while pressed; ACTION_UP restores full opacity.
			v.getBackground().setAlpha(100);
			break;
		// 松开
		case MotionEvent.ACTION_UP:
			v.getBackground().setAlpha(255);
			if (v.getId() == R.id.sureAreaTextView) {
				String infoTxtStr = ivInfoTextView.getText().toString();
				String phoneTxtStr = ivTelTextView.getText().toString();
				String areaTxtStr = ivAreaTextView.getText().toString();
				String wlanTxtStr = ivWlanTextView.getText().toString();
				// Whitespace-only feedback is rejected with a prompt.
				if (infoTxtStr.trim().equals("")) {
					showToast("请填写您的宝贵意见");
					break;
				}
				// With an empty uid the submit ends here without any toast.
				if (JIUTUInfoConfig.globelUserInfo.getUid().equals("")
						|| JIUTUInfoConfig.globelUserInfo.getUid().equals(null)) {
					break;
				}
				String UID = JIUTUInfoConfig.globelUserInfo.getUid();
				Thread thread = new Thread(new PostImageThread(infoTxtStr,
						phoneTxtStr, wlanTxtStr, areaTxtStr, UID));
				// The dialog is shown before the thread starts, so the handler always finds it to
				// dismiss. The last argument lets the user cancel it.
				proDialog = ProgressDialog.show(getActivity(), "提交意见",
						"意见提交中..请稍后....", true, true);
				thread.start();
			}
			break;
		}
		// Consuming every event ensures the view also receives ACTION_UP after ACTION_DOWN.
		return true;
	}

	/**
	 * 
	 * 函数功能描述 :显示Toast 参数及返回值说明：
	 * 
	 * @param content
	 *            显示的文本信息
	 */
	private void showToast(String content) {
		// Exceptions from building the toast, for example when the fragment has no activity, are
		// ignored.
		try {
			Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
	}

	/**
	 * The constructor order differs from the field names used at the call site: phone text becomes
	 * communication and carrier text becomes operators.
	 */
	class PostImageThread implements Runnable {

		private String area;
		private String content;
		private String communication;
		private String operators;
		private String uid;

		public PostImageThread(String content, String communication,
				String operators, String area, String uid) {
			this.uid = uid;
			this.content = content;
			this.operators = operators;
			this.area = area;
			this.communication = communication;
		}

		@Override
		public void run() {
			try {
				mInfoList = JIUTUHttp.UploadSuggestXml(content, communication,
						operators, area, uid);
			} catch (Exception e) {
				mInfoList = null;
			}
			// Posted even after a failure, so the dialog is always dismissed.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 0 is handled. The format address is checked for null, but only the
		// province is written into the area field.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				ivAreaTextView.setText(result.getRegeocodeAddress().getProvince());
			}
		}
	}

	/**
	 * 
	 * 函数功能描述 : 地址信息 参数及返回值说明：
	 * 
	 * @param name
	 */
	public void getLatlon(String name) {
		GeocodeQuery query = new GeocodeQuery(name, "010");
		// The result goes to onGeocodeSearched, which ignores it.
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * 
	 * 函数功能描述 : 地址信息 参数及返回值说明：
	 * 
	 * @param latLonPoint
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		// Searches within 200 metres using AMap coordinates; the answer arrives asynchronously in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);

		geocoderSearch.getFromLocationAsyn(query);
	}
}
