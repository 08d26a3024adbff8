/*
 * Holds the app's JPush message permission name as a constant.
 */
package garrenix.com.lineme_map;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "garrenix.com.lineme_map.permission.JPUSH_MESSAGE";
  }
}
