package cn.com.lordelor.mlpg.entity;

import java.util.List;

/**
 * A forum section: an element of the array in assets/forum.txt, holding a number of boards.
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
