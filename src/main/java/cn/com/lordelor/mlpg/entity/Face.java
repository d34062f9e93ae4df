package cn.com.lordelor.mlpg.entity;

import cn.com.lordelor.mlpg.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 论坛表情：表情图片地址中的关键字对应本地表情图（drawable 资源 id）。楼层图片的地址含某个
 * 关键字时按表情显示，见 ReplaceVo.setUrl 与 TopicMgr。
 */
public class Face {
	/**
	 * 关键字 → 表情图资源 id，按放入的顺序。
	 */
	public static final Map<String, Integer> FaceUrl4Id = new LinkedHashMap<String, Integer>();

	static {
		FaceUrl4Id.put("smiley/default/smile.gif", R.drawable.face_1);
		FaceUrl4Id.put("smiley/default/biggrin.gif", R.drawable.face_2);
		FaceUrl4Id.put("smiley/default/sad.gif", R.drawable.face_3);
		FaceUrl4Id.put("smiley/default/shy.gif", R.drawable.face_4);
	}

	/**
	 * FaceUrl4Id 的全部关键字，顺序相同。
	 */
	public static final String[] MapKey = FaceUrl4Id.keySet().toArray(new String[0]);
}
