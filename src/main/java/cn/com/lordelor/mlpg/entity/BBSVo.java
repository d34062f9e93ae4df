package cn.com.lordelor.mlpg.entity;

/**
 * 论坛版块：id 与名称（assets/forum.txt 与友盟 bbs 屏蔽列表的元素）。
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
