/*
 * Binds and unbinds the activity's toolbar field: bind looks up the required toolbar view in the
 * source and casts it into target.toolbar, and unbind sets it back to null.
 */
package cn.com.lordelor.mlpg.news;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.lordelor.mlpg.R;

public class NewsDetailsActivity$$ViewBinder<T extends NewsDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
