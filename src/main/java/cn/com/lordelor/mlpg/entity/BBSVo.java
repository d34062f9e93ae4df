package cn.com.lordelor.mlpg.entity;

/**
 * A forum board: id and name (the elements of assets/forum.txt and of the Umeng bbs block list).
 */
public class BBSVo {
	private String id;
	private String forumnm;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getForumnm() {
		return forumnm;
	}

	public void setForumnm(String forumnm) {
		this.forumnm = forumnm;
	}
}
