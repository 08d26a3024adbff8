package garrenix.com.lineme_map.control;

/**
 * One contact: status 1 means ticked and isShow 1 means listed; LightAdapter treats other values
 * as unticked and hidden.
 */
public class PackageItem {
	private String name;
	private String tel;
	private int status;
	private int isShow;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getIsShow() {
		return isShow;
	}
	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
}
