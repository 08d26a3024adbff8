// Stands in for AMap's offline map manager. There is no map server: the provinces and their sizes
// come from provinces.txt beside this class, and a download writes a file of that size under
// MapsInitializer.sdcardDir, reporting its progress and then its end to the listener.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.AsyncTask;

import com.amap.api.maps.MapsInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class OfflineMapManager {

	public interface OfflineMapDownloadListener {
		/** status is an OfflineMapStatus; completeCode is the percentage written. */
		void onDownload(int status, int completeCode, String downName);
	}

	private final OfflineMapDownloadListener listener;
	private final ArrayList<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		Scanner lines = new Scanner(OfflineMapManager.class.getResourceAsStream("provinces.txt"), "UTF-8");
		while (lines.hasNextLine()) {
			String[] fields = lines.nextLine().split("\t");
			provinces.add(new OfflineMapProvince(fields[0], Long.parseLong(fields[1])));
		}
		lines.close();
	}

	public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
		return provinces;
	}

	public void downloadByProvinceName(String name) {
		for (OfflineMapProvince province : provinces) {
			if (province.getProvinceName().equals(name)) {
				new Download(province).execute();
				return;
			}
		}
		listener.onDownload(OfflineMapStatus.ERROR, 0, name);
	}

	private class Download extends AsyncTask<Void, Integer, Boolean> {

		private final OfflineMapProvince province;

		Download(OfflineMapProvince province) {
			this.province = province;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			byte[] block = new byte[64 * 1024];
			long size = province.getSize();
			try {
				OutputStream out = new FileOutputStream(
						new File(MapsInitializer.sdcardDir, province.getProvinceName() + ".dat"));
				try {
					for (long written = 0; written < size;) {
						int length = (int) Math.min(block.length, size - written);
						out.write(block, 0, length);
						written += length;
						publishProgress((int) (written * 100 / size));
					}
				} finally {
					out.close();
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... percent) {
			listener.onDownload(OfflineMapStatus.LOADING, percent[0], province.getProvinceName());
		}

		@Override
		protected void onPostExecute(Boolean written) {
			listener.onDownload(written ? OfflineMapStatus.SUCCESS : OfflineMapStatus.ERROR, written ? 100 : 0,
					province.getProvinceName());
		}
	}
}
