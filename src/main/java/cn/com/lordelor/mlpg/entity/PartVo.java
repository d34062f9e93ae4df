package cn.com.lordelor.mlpg.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * 楼层内容的一段，由 TopicMgr 拆分、TopicAdapter 显示。文字段的 content 为 HTML，其中的表情
 * 写作 &lt;img src="表情资源 id"/&gt;；图片段、视频段的 content 为地址，视频段的 ex 为缩略图地址。
 */
public class PartVo {
	private Context context;
	private TypePart tp;
	private String ex;
	private String content;
	private Spanned span;

	public PartVo(Context context) {
		this.context = context;
	}

	public TypePart getTp() {
		return tp;
	}

	public void setTp(TypePart tp) {
		this.tp = tp;
	}

	public String getEx() {
		return ex;
	}

	public void setEx(String ex) {
		this.ex = ex;
	}

	public String getContent() {
		return content;
	}

	public void setContentNew(String content) {
		this.content = content;
		span = null;
	}

	/**
	 * 文字段的 HTML 解析后的文字：表情显示为本地表情图，末尾的空行去掉。解析一次后缓存。
	 */
	@SuppressWarnings("deprecation")
	public Spanned getSpanNew() {
		if (span == null) {
			SpannableStringBuilder sb = new SpannableStringBuilder(
					Html.fromHtml(content == null ? "" : content, faceGetter, null));
			int len = sb.length();
			while (len > 0 && Character.isWhitespace(sb.charAt(len - 1))) {
				len--;
			}
			sb.delete(len, sb.length());
			span = sb;
		}
		return span;
	}

	/**
	 * 只认 Face 中的表情资源 id；其他图片交给 Html 的默认处理。
	 */
	private final Html.ImageGetter faceGetter = new Html.ImageGetter() {
		@SuppressWarnings("deprecation")
		@Override
		public Drawable getDrawable(String source) {
			Integer id;
			try {
				id = Integer.valueOf(source);
			} catch (NumberFormatException e) {
				return null;
			}
			if (!Face.FaceUrl4Id.containsValue(id)) {
				return null;
			}
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	public enum TypePart {
		TEXT, IMAGE, VIDEO
	}
}
