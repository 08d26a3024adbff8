package garrenix.com.lineme_map.config;

public class DownLoadItem {
	private String name;
	private String size;
	private int status;
	public String getName() {
		return name;
	}
	public String getSize() {
		return size;
	}
	public int getStatus() {
		return status;
	}
}
