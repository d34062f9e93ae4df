package cn.com.lordelor.mlpg.entity;

import java.util.List;

/**
 * One page of a thread: postuserid is the author's user id, posts are the floors of this page.
 */
public class TopicVo {
	private String postuserid;
	private List<FloorVo> posts;

	public String getPostuserid() {
		return postuserid;
	}

	public void setPostuserid(String postuserid) {
		this.postuserid = postuserid;
	}

	public List<FloorVo> getPosts() {
		return posts;
	}

	public void setPosts(List<FloorVo> posts) {
		this.posts = posts;
	}
}
