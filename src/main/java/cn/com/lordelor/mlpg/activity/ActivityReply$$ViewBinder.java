/*
 * Connects ActivityReply to its layout: bind finds the title and content views by id, casts them
 * into the activity's fields, and gives the send button a debounced click listener that calls
 * onSend. The button itself is not stored in a field.
 */
package cn.com.lordelor.mlpg.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.lordelor.mlpg.R;

public class ActivityReply$$ViewBinder<T extends ActivityReply>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.eb_content, "field 'ebContent'");
        target.ebContent = finder.castView(view, R.id.eb_content, "field 'ebContent'");
        view = finder.findRequiredView(source, R.id.btn_send, "method 'onSend'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view) {
                        target.onSend();
                    }
                });
    }

    /**
     * Only the two fields are cleared; the send button keeps its listener.
     */
    @Override public void unbind(T target) {
        target.tvTitle = null;
        target.ebContent = null;
    }
}
