/*
 * Intercepts every setText call: when the text carries URLSpans, each is swapped for a
 * ClickableSpan over the same range that passes that span's URL to App.openUrl, and link movement
 * is switched on so taps reach those spans. Other text is handed to TextView unchanged.
 */
package cn.com.lordelor.mlpg.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.com.lordelor.mlpg.App;

/**
 * A TextView for thread text: links in the text are clickable, and a tap goes to App.openUrl
 * (thread links open inside the app).
 */
public class TextViewExt extends TextView {

    public TextViewExt(Context context) {
        super(context);
    }

    public TextViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text instanceof Spanned) {
            URLSpan[] urls = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
            if (urls.length > 0) {
                // Spanned has no way to remove spans, so the swap happens on a
                // SpannableStringBuilder made from text.
                SpannableStringBuilder sb = new SpannableStringBuilder(text);
                for (final URLSpan u : urls) {
                    // Start and end are read before removeSpan, since a removed span no longer has
                    // a position in the builder.
                    int start = sb.getSpanStart(u);
                    int end = sb.getSpanEnd(u);
                    sb.removeSpan(u);
                    sb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            App.openUrl(widget.getContext(), u.getURL());
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                text = sb;
                // Without LinkMovementMethod a tap would not reach ClickableSpan.onClick.
                setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        super.setText(text, type);
    }
}
