/*
 * Binds the activity's toolbar field to the required view with id toolbar when bind runs, and sets
 * that field back to null in unbind.
 */
package cn.com.lordelor.mlpg.pics;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.lordelor.mlpg.R;

public class PicDetailsActivity$$ViewBinder<T extends cn.com.lordelor.mlpg.pics.PicDetailsActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
		target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
	}
	
	@Override
	public void unbind(T target) {
		target.toolbar = null;
	}
}
