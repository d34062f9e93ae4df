package cn.com.lordelor.mlpg.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * One part of a floor's content, split by TopicMgr and shown by TopicAdapter. A text part's content
 * is HTML in which faces stand as &lt;img src="face resource id"/&gt;; an image or video part's
 * content is its address, and a video part's ex is its thumbnail address.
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
	 * The text of a text part's HTML: faces show as local face images, trailing blank lines are
	 * dropped. Parsed once, then cached.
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
	 * Knows only the face resource ids of Face; other images get Html's default handling.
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
