/*
 * Plain holder for the sign-in answer: four strings set and read through getters and setters with
 * no checks or defaults, so any field that was never filled reads as null.
 */
package cn.com.lordelor.mlpg.entity;

/**
 * The sign-in answer; error_code "0" means success.
 */
public class Vo_LoginMsg {
	/**
	 * Kept as text, so success is tested by comparing with the string "0", not a number.
	 */
	private String error_code;
	private String error_msg;
	private String username;
	private String userid;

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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
