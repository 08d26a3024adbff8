/*
 * Pairs a download's name and size text, fixed at construction, with an int status that starts at
 * 0 and can be changed.
 */
package garrenix.com.lineme_map.config;

public class DownLoadItem {
	private String name;
	private String size;
	private int status;
	public DownLoadItem(String name, String size) {
		this.name = name;
		this.size = size;
	}
	public String getName() {
		return name;
	}
	public String getSize() {
		return size;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
