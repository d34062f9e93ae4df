/*
 * Fills FragmentNavigation's eight LinearLayout fields from a view tree and clears them again.
 * bind looks up each id in source through the ButterKnife finder, which fails with the given field
 * description if the view is missing, then casts the view into the matching target field. unbind
 * sets every field back to null so the fragment drops its references to the views.
 */
package cn.com.lordelor.mlpg.pingguo;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.lordelor.mlpg.R;

public class FragmentNavigation$$ViewBinder<T extends cn.com.lordelor.mlpg.pingguo.FragmentNavigation> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A layout without ll_survey stops binding here, before any later field is set.
    view = finder.findRequiredView(source, R.id.ll_survey, "field 'survey'");
    target.survey = finder.castView(view, R.id.ll_survey, "field 'survey'");
    view = finder.findRequiredView(source, R.id.ll_industry, "field 'industry'");
    target.industry = finder.castView(view, R.id.ll_industry, "field 'industry'");
    view = finder.findRequiredView(source, R.id.ll_city, "field 'city'");
    target.city = finder.castView(view, R.id.ll_city, "field 'city'");
    view = finder.findRequiredView(source, R.id.ll_education, "field 'education'");
    target.education = finder.castView(view, R.id.ll_education, "field 'education'");
    view = finder.findRequiredView(source, R.id.ll_sport, "field 'sport'");
    target.sport = finder.castView(view, R.id.ll_sport, "field 'sport'");
    view = finder.findRequiredView(source, R.id.ll_travelling, "field 'travelling'");
    target.travelling = finder.castView(view, R.id.ll_travelling, "field 'travelling'");
    view = finder.findRequiredView(source, R.id.ll_agriculture, "field 'agriculture'");
    target.agriculture = finder.castView(view, R.id.ll_agriculture, "field 'agriculture'");
    view = finder.findRequiredView(source, R.id.ll_folk, "field 'folk'");
    target.folk = finder.castView(view, R.id.ll_folk, "field 'folk'");
  }

  /**
   * Until bind runs again, all eight fields stay null.
   */
  @Override public void unbind(T target) {
    target.survey = null;
    target.industry = null;
    target.city = null;
    target.education = null;
    target.sport = null;
    target.travelling = null;
    target.agriculture = null;
    target.folk = null;
  }
}
