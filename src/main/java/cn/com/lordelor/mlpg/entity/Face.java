package cn.com.lordelor.mlpg.entity;

import cn.com.lordelor.mlpg.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Forum faces: a keyword in a face image's address maps to a local face image (a drawable resource
 * id). A floor image whose address holds one of the keywords is shown as that face; see
 * ReplaceVo.setUrl and TopicMgr.
 */
public class Face {
	/**
	 * Keyword to face image resource id, in the order put in.
	 */
	public static final Map<String, Integer> FaceUrl4Id = new LinkedHashMap<String, Integer>();

	static {
		FaceUrl4Id.put("smiley/default/smile.gif", R.drawable.face_1);
		FaceUrl4Id.put("smiley/default/biggrin.gif", R.drawable.face_2);
		FaceUrl4Id.put("smiley/default/sad.gif", R.drawable.face_3);
		FaceUrl4Id.put("smiley/default/shy.gif", R.drawable.face_4);
	}

	/**
	 * All keywords of FaceUrl4Id, in the same order.
	 */
	public static final String[] MapKey = FaceUrl4Id.keySet().toArray(new String[0]);
}
