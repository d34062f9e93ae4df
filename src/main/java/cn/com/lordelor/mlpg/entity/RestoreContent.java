package cn.com.lordelor.mlpg.entity;

/**
 * One block of the editor's content: type 1 is text, 0 an image (content is the image path).
 */
public class RestoreContent {
	private int type;
	private String content;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
