package garrenix.com.lineme_map.config;

public class DownLoadItem {
	private String name;
	private String size;
	private int status;
}
