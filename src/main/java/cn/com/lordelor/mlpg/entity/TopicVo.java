package cn.com.lordelor.mlpg.entity;

import java.util.List;

/**
 * 一个帖子的一页：postuserid 为楼主的用户 id，posts 为本页各楼层。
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
