/*
 * ButterKnife binder that looks up the required R.id.toolbar view in the source, casts it into
 * target.toolbar, and sets that field back to null on unbind.
 */
package cn.com.lordelor.mlpg;

import android.view.View;

import butterknife.ButterKnife;

public class MainActivityWithNavigationBar$$ViewBinder<T extends MainActivityWithNavigationBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
