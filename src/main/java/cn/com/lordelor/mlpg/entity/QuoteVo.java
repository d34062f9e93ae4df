package cn.com.lordelor.mlpg.entity;

import android.text.SpannableString;

/**
 * 楼层引用的内容：username、message 来自接口，spanStr 由 TopicMgr 生成（表情已换成图片）。
 */
public class QuoteVo {
	private String username;
	private String message;
	private SpannableString spanStr;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public SpannableString getSpanStr() {
		return spanStr;
	}

	public void setSpanStr(SpannableString spanStr) {
		this.spanStr = spanStr;
	}
}
