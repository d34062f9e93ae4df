package cn.com.lordelor.mlpg.entity;

/**
 * 帖子链接的识别规则：regx 匹配帖子地址，threadindex 为其中帖子编号所在的分组。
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
