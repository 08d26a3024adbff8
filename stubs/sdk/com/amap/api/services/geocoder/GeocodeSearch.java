// Stands in for AMap's GeocodeSearch: hands the look-ups on to Android's Geocoder off the main
// thread and answers on it, with rCode 0 when an address is found and 1 when none is.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

public final class GeocodeSearch {

	/** Points in the map's own coordinates; the platform geocoder takes them as they are. */
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Geocoder geocoder;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		new Search(query, null).execute();
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		new Search(null, query).execute();
	}

	/** Looks up the one query it is given, the point or the name. */
	private class Search extends AsyncTask<Void, Void, Address> {

		private final RegeocodeQuery regeocodeQuery;
		private final GeocodeQuery geocodeQuery;

		Search(RegeocodeQuery regeocodeQuery, GeocodeQuery geocodeQuery) {
			this.regeocodeQuery = regeocodeQuery;
			this.geocodeQuery = geocodeQuery;
		}

		@Override
		protected Address doInBackground(Void... params) {
			try {
				List<Address> found = regeocodeQuery != null
						? geocoder.getFromLocation(regeocodeQuery.getPoint().getLatitude(),
								regeocodeQuery.getPoint().getLongitude(), 1)
						: geocoder.getFromLocationName(geocodeQuery.getLocationName(), 1);
				return found == null || found.isEmpty() ? null : found.get(0);
			} catch (IOException | IllegalArgumentException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Address address) {
			int rCode = address != null ? 0 : 1;
			if (regeocodeQuery != null) {
				listener.onRegeocodeSearched(new RegeocodeResult(regeocodeQuery,
						address != null ? new RegeocodeAddress(address) : null), rCode);
			} else {
				listener.onGeocodeSearched(new GeocodeResult(
						address != null ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : null), rCode);
			}
		}
	}
}
