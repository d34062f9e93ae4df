package cn.com.lordelor.mlpg.entity;

/**
 * One image of a floor: replace_str is its placeholder in the text, such as [!--{image1}--].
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
