package cn.com.lordelor.mlpg.entity;

/**
 * 发帖、回帖的应答；error_code 为 "0" 表示成功，回帖时 lastpage 为帖子的最后一页。
 */
public class Vo_EditorMsg {
	private String error_code;
	private String error_msg;
	private String lastpage;

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public String getLastpage() {
		return lastpage;
	}

	public void setLastpage(String lastpage) {
		this.lastpage = lastpage;
	}
}
