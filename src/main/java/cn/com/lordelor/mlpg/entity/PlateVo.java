package cn.com.lordelor.mlpg.entity;

import java.util.List;

/**
 * 论坛分区：assets/forum.txt 中数组的元素，含若干版块。
 */
public class PlateVo {
	private List<BBSVo> forums;

	public List<BBSVo> getForums() {
		return forums;
	}

	public void setForums(List<BBSVo> forums) {
		this.forums = forums;
	}
}
