package cn.com.lordelor.mlpg.entity;

/**
 * One video of a floor: replace_str is its placeholder in the text, such as [!--{tvvideo1}--].
 */
public class FloorVideoVo {
	private String replace_str;
	private String vurl;
	private String thumbnail;

	public String getReplace_str() {
		return replace_str;
	}

	public void setReplace_str(String replace_str) {
		this.replace_str = replace_str;
	}

	public String getVurl() {
		return vurl;
	}

	public void setVurl(String vurl) {
		this.vurl = vurl;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
