/*
 * Describes one content item as a face, image or video. setUrl classifies a URL against the keys
 * in Face and fills picurl, photo and faceId to suit.
 */
package cn.com.lordelor.mlpg.entity;

public class ReplaceVo {
	private String photo;
	private String thumb;
	private String replace;
	/**
	 * Stays IMAGE until setUrl or setType changes it.
	 */
	private TypeURL tu = TypeURL.IMAGE;
	public TypeURL getType() {
		return tu;
	}

	public void setType(TypeURL type) {
		this.tu = type;
	}

	private String picurl;
	private int faceId;

	public int getFaceId() {
		return faceId;
	}

	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}

	public String getPicurl() {
		return picurl;
	}

	/**
	 * The first face key contained in url wins; then t and photo are ignored and picurl holds the
	 * key, not the url. faceId is set only on a match, so otherwise it keeps its earlier value.
	 */
	public void setUrl(String url, TypeURL t) {
		for (String key : Face.MapKey) {
			if (url.contains(key)) {
				tu = TypeURL.FACE;
				this.picurl = key;
				this.faceId = Face.FaceUrl4Id.get(key);
				return;
			}
		}
		tu = t;
		this.picurl = url;
		this.photo = url;

	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photos) {
		this.photo = photos;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public enum TypeURL {
		FACE, IMAGE, VIDEO
	}

}
