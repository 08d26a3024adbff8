/*
 * Plain data holder pairing an int version with a boolean isForceTo flag, exposed only through
 * getters and setters.
 */
package garrenix.com.lineme_map.config;

public class UpdateInfo {

    private boolean isForceTo;
    private int version;

    public boolean isForceTo() {
        return isForceTo;
    }

    public void setForceTo(boolean forceTo) {
        isForceTo = forceTo;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
