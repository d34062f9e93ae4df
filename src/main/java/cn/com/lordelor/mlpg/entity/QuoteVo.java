package cn.com.lordelor.mlpg.entity;

import android.text.SpannableString;

/**
 * What a floor quotes: username and message come from the API; spanStr is built by TopicMgr (faces
 * already turned into images).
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
