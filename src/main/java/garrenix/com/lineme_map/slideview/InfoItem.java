package garrenix.com.lineme_map.slideview;

public class InfoItem {
	private String code;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
