package cn.com.lordelor.mlpg.entity;

/**
 * 编辑器中的一段内容：type 1 为文字，0 为图片（content 为图片路径）。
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
