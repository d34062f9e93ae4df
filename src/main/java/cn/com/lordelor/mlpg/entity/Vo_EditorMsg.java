package cn.com.lordelor.mlpg.entity;

/**
 * The answer to a new thread or reply; error_code "0" means success, and for a reply lastpage is
 * the thread's last page.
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
