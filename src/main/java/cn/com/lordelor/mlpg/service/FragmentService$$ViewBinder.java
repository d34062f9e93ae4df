/*
 * Fills the two @Bind fields of a FragmentService from a view tree when ButterKnife.bind runs, and
 * fails with the field's name if either id is missing. unbind sets both fields back to null.
 */
package cn.com.lordelor.mlpg.service;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.lordelor.mlpg.R;

public class FragmentService$$ViewBinder<T extends FragmentService> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.gridview, "field 'gridView'");
        target.gridView = finder.castView(view, R.id.gridview, "field 'gridView'");
        view = finder.findRequiredView(source, R.id.img_pager, "field 'imgPager'");
        target.imgPager = finder.castView(view, R.id.img_pager, "field 'imgPager'");
    }

    @Override
    public void unbind(T target) {
        target.gridView= null;
        target.imgPager= null;
    }
}
