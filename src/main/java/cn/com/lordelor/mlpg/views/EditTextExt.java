package cn.com.lordelor.mlpg.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.com.lordelor.mlpg.LordelorApplication;
import cn.com.lordelor.mlpg.toolbox.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 可插入表情图片的EditText
 */
public class EditTextExt extends EditText
{
	private Context mContext;

	public EditTextExt(Context context)
	{
		super(context);
		mContext = context;
	}

	public EditTextExt(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * insert icon when clicked the icon icons, use the method to insert icons
	 * 
	 * @param id
	 *            - the drawable resource id
	 */
	public void insertIcon(int id)
	{
		// The icon is always appended at the end of the text, whatever the cursor position. The
		// images already in the text keep their spans.
		SpannableString ss = new SpannableString(TextUtils.concat(getText(), "[smile]"));
		Drawable d = getResources().getDrawable(id);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		ss.setSpan(span, getText().length(),
				getText().length() + "[smile]".length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		setText(ss);
	}

	/**
	 * insert a drawable to edittext, parameter include drawable and mark
	 * 
	 * @param d
	 * @param mark
	 */
	public void insertDrawable(Drawable d, String mark) {
		ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
		SpannableString ss = new SpannableString(mark);
		ss.setSpan(imageSpan, 0, mark.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		Editable editable = getEditableText();
		int selectedIndex = getSelectionStart();
		
		// A cursor at 0 or unset appends to the end. Unlike insertBitmap, this never inserts at
		// the very start.
		if (selectedIndex <= 0) {
			editable.append(ss);
		} else {
			editable.insert(selectedIndex, ss);
		}
	}

	/**
	 * replace every match of the mark with the drawable
	 * 
	 * @param replaceDrawable
	 *            - the replace drawable
	 * @param mark
	 *            - the matched pattern
	 */
	public void updateBitmap(Drawable replaceDrawable, String mark) {
		Editable text = getText();

		// The mark is compiled as a regex, and the literal mark text replaces each match. It suits
		// marks that match themselves.
		Pattern pattern = Pattern.compile(mark);
		Matcher matcher = pattern.matcher(text.toString());
		while (matcher.find()) {
			SpannableString ss = new SpannableString(mark);
			ss.setSpan(new ImageSpan(replaceDrawable, ImageSpan.ALIGN_BOTTOM),
					0, mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The replacement text equals the mark, so offsets taken from the toString() snapshot
			// stay valid as spans are applied.
			text.replace(matcher.start(), matcher.end(), ss, 0, ss.length());
		}

	}

	/**
	 * replace every ^resId^ mark in the text with the drawable of that resource id
	 * 
	 */
	public void updateBitmap() {
		Editable text = getText();
		// Marks look like ^digits^, for example "^123^", where the digits are read as a drawable
		// resource id.
		Pattern p = Pattern.compile("(\\^)(\\d+)(\\^)");
		Matcher matcher = p.matcher(text.toString());
		
		while (matcher.find()) {
			String mark = matcher.group();
			String idStr = mark.replace("^", "");
			int resId = 0;
			Drawable d;
			try {
				resId = Integer.parseInt(idStr);
				d = getResources().getDrawable(resId);
				// Each image is drawn as a 24 dp square, whatever its own size.
				d.setBounds(0, 0, Utils.dip2px(LordelorApplication.DM.density, 24), Utils
						.dip2px(LordelorApplication.DM.density, 24));
			} catch (NumberFormatException | Resources.NotFoundException e) {
				// Not a number, or no drawable of that id: the mark stays plain text.
				continue;
			}

			SpannableString ss = new SpannableString(mark);
			ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, mark
					.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The span covers the original mark text, so the string stays the same length and
			// later match offsets are still correct.
			text.replace(matcher.start(), matcher.end(), ss, 0, ss.length());
		}
	}

	/**
	 * set a bitmap to replace the text
	 * 
	 * @param replaceBitmap
	 * @param mark
	 *            - the matched pattern
	 * @param newMark
	 *            - the text that carries the bitmap
	 */
	public void updateBitmap(Bitmap replaceBitmap, String mark, String newMark) {
		Editable text = getText();

		Pattern pattern = Pattern.compile(mark);
		Matcher matcher = pattern.matcher(text.toString());
		// Offsets come from the snapshot; each replacement moves the later ones by the difference
		// between newMark and the matched text.
		int shift = 0;
		while (matcher.find()) {
			SpannableString ss = new SpannableString(newMark);
			ss.setSpan(new ImageSpan(mContext, replaceBitmap,
					ImageSpan.ALIGN_BOTTOM), 0, newMark.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			text.replace(matcher.start() + shift, matcher.end() + shift, ss, 0, ss.length());
			shift += newMark.length() - (matcher.end() - matcher.start());
		}
	}

	/**
	 * insert a bitmap to edittext, parameter include bitmap and mark
	 * 
	 * @param bitmap
	 * @param mark
	 */
	public void insertBitmap(Bitmap bitmap, String mark) {
		ImageSpan imageSpan = new ImageSpan(mContext, bitmap,
				ImageSpan.ALIGN_BOTTOM);
		SpannableString ss = new SpannableString(mark);
		ss.setSpan(imageSpan, 0, mark.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		Editable editable = getEditableText();
		int selectedIndex = getSelectionStart();

		// Only an unset cursor (negative) appends. A cursor at 0 inserts at the very start.
		if (selectedIndex < 0) {
			editable.append(ss);
		} else {
			editable.insert(selectedIndex, ss);
		}
	}
}
