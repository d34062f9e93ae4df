package cn.com.lordelor.mlpg.entity;

/**
 * An account that has signed in; psw is the encrypted password, kept only when "remember" is
 * ticked.
 */
public class AccountVo {
	private String uid;
	private String name;
	private long date;
	private String sso_auth;
	private String sso_client;
	private String psw;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getSso_auth() {
		return sso_auth;
	}

	public void setSso_auth(String sso_auth) {
		this.sso_auth = sso_auth;
	}

	public String getSso_client() {
		return sso_client;
	}

	public void setSso_client(String sso_client) {
		this.sso_client = sso_client;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}
}
