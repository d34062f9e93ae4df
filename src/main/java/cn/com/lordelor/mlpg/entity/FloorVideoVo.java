package cn.com.lordelor.mlpg.entity;

/**
 * 楼层中的一段视频：replace_str 为正文中的占位标记，如 [!--{tvvideo1}--]。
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
