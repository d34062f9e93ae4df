package cn.com.lordelor.mlpg.entity;

/**
 * A rule that recognises thread links: regx matches a thread address, threadindex is the group
 * holding the thread id.
 */
public class RegxVo {
	private String regx;
	private int threadindex;

	public String getRegx() {
		return regx;
	}

	public void setRegx(String regx) {
		this.regx = regx;
	}

	public int getThreadindex() {
		return threadindex;
	}

	public void setThreadindex(int threadindex) {
		this.threadindex = threadindex;
	}
}
