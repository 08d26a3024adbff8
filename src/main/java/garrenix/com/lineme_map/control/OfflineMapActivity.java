/*
 * Lists AMap's offline map provinces with their sizes, starts a province download when one is
 * tapped, and writes progress back into the list. InitInfo fills mData from OfflineMapManager in
 * province order, so a list position gives the province name to download. onDownload is called by
 * the manager, since the activity is passed in as its listener, and matches list items by name.
 */
package garrenix.com.lineme_map.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.DownLoadItem;
import garrenix.com.lineme_map.slideview.DownLoadAdapter;

/**
 * 离线地图下载页面
 *
 */
public class OfflineMapActivity extends Activity implements OfflineMapManager.OfflineMapDownloadListener{
	
	
	private OfflineMapManager amapManager = null;// 离线地图下载控制器、
	private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();
	ListView listView;
	List<DownLoadItem> mData;
	DownLoadAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置离线地图存储目录
		MapsInitializer.sdcardDir =getSdCacheDir(this); 
		setContentView(R.layout.download_item);
		listView=(ListView) findViewById(R.id.itemViewList);
		mData=new ArrayList<DownLoadItem>();
		adapter=new DownLoadAdapter(this, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// amapManager is created in InitInfo later in onCreate, before any tap can arrive.
				amapManager.downloadByProvinceName(mData.get(position).getName());
			}
		});
		InitInfo();
	}
	
	private void InitInfo()
	{
		amapManager = new OfflineMapManager(this, this);
		provinceList = amapManager.getOfflineMapProvinceList();
		for (OfflineMapProvince province : provinceList) {
			mData.add(new DownLoadItem(province.getProvinceName(), Formatter.formatFileSize(this, province.getSize())));
		}
		adapter.notifyDataSetChanged();
		
		
	}
	
	/**
	 * Creates amapsdk/offlineMap under external storage and returns its path with a trailing
	 * slash, or an empty string when storage is not mounted.
	 */
	private String getSdCacheDir(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = Environment.getExternalStorageDirectory();
			File file = new File(f, "amapsdk");
			if (file.exists() == false) {
				file.mkdir();
			}
			
			File offlineMapDir = new File(file, "offlineMap");
			if (offlineMapDir.exists() == false) {
				offlineMapDir.mkdir();
			}
			
			return offlineMapDir.toString()+"/";
		}
		return "";
	}

	@Override
	public void onDownload(int status, int completeCode, String downName) {
		switch (status) {
		// Only loading and success updates are shown; completeCode is stored on every item whose
		// name equals downName, and other statuses are ignored.
		case OfflineMapStatus.LOADING:
		case OfflineMapStatus.SUCCESS:
			for (DownLoadItem item : mData) {
				if (item.getName().equals(downName)) {
					item.setStatus(completeCode);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
		
		
		
	}

}
