package cn.com.lordelor.mlpg.entity;

/**
 * 楼层中的一张图片：replace_str 为正文中的占位标记，如 [!--{image1}--]。
 */
public class FloorImgVo {
	private String replace_str;
	private String picurl;

	public String getReplace_str() {
		return replace_str;
	}

	public void setReplace_str(String replace_str) {
		this.replace_str = replace_str;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
}
