/*
 * Plain holder for one thread of a thread list: four strings with getters and setters and no
 * checks, so a field that was never set reads as null.
 */
package cn.com.lordelor.mlpg.entity;

/**
 * One thread in a thread list.
 */
public class Vo_Post {
	/**
	 * Thread and forum ids stay strings, like the ids and page numbers in the other answer classes
	 * here.
	 */
	private String threadid;
	private String forumid;
	private String title;
	private String postusername;

	public String getThreadid() {
		return threadid;
	}

	public void setThreadid(String threadid) {
		this.threadid = threadid;
	}

	public String getForumid() {
		return forumid;
	}

	public void setForumid(String forumid) {
		this.forumid = forumid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPostusername() {
		return postusername;
	}

	public void setPostusername(String postusername) {
		this.postusername = postusername;
	}
}
