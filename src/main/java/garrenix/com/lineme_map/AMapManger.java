/*
 * Holds the shared default map zoom level, statically set to 14.
 */
package garrenix.com.lineme_map;

public class AMapManger{
    public static  int gZoom=14;

    public AMapManger(){

    }
}
