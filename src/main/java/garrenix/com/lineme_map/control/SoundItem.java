package garrenix.com.lineme_map.control;

/**
 * Neither field has a setter, so name stays null and type 0.
 */
public class SoundItem {
	private String name;
	private int type;
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
}
