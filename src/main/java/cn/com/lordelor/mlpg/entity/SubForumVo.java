/*
 * Carries thread-type lists for forums: a base list plus per-forum lists in othre_threadtype, each
 * tied to a forumid. Entries are untyped rows of Object, so callers must cast each element.
 */
package cn.com.lordelor.mlpg.entity;

import java.util.ArrayList;

public class SubForumVo {
	private ArrayList<ArrayList<Object>> base_threadtype;
	private ArrayList<SubOtherForumVo> othre_threadtype;

	/**
	 * This is a non-static inner class, so creating one with new needs an enclosing SubForumVo
	 * instance.
	 */
	public class SubOtherForumVo {
		private String forumid;
		private ArrayList<ArrayList<Object>> threadtype;

		public String getForumid() {
			return forumid;
		}

		public void setForumid(String forumid) {
			this.forumid = forumid;
		}

		public ArrayList<ArrayList<Object>> getThreadtype() {
			return threadtype;
		}

		public void setThreadtype(ArrayList<ArrayList<Object>> threadtype) {
			this.threadtype = threadtype;
		}

	}

	public ArrayList<ArrayList<Object>> getBase_threadtype() {
		return base_threadtype;
	}

	public void setBase_threadtype(ArrayList<ArrayList<Object>> base_threadtype) {
		this.base_threadtype = base_threadtype;
	}

	public ArrayList<SubOtherForumVo> getOthre_threadtype() {
		return othre_threadtype;
	}

	public void setOthre_threadtype(ArrayList<SubOtherForumVo> othre_threadtype) {
		this.othre_threadtype = othre_threadtype;
	}
}
