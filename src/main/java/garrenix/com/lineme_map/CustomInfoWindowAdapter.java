/*
 * An info-window adapter whose two methods both return null, leaving info-window rendering to the
 * map's defaults.
 */
package garrenix.com.lineme_map;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        return null;
    }
}
