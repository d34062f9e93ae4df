/*
 * Holds one forum's list of Vo_Post threads together with its totalpage value, which is kept as a
 * String rather than a number.
 */
package cn.com.lordelor.mlpg.entity;

import java.util.List;

public class Vo_PostMidPost {
	/**
	 * 板块编号
	 */
	private String forumid;
	private String totalpage;
	private List<Vo_Post> threads;

	public String getForumid() {
		return forumid;
	}

	public void setForumid(String forumid) {
		this.forumid = forumid;
	}

	public String getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(String totalpage) {
		this.totalpage = totalpage;
	}

	public List<Vo_Post> getThreads() {
		return threads;
	}

	public void setThreads(List<Vo_Post> threads) {
		this.threads = threads;
	}
}
