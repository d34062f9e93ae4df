/*
 * Connects the editor screen's layout to ActivityEditor through ButterKnife. bind looks up each
 * view by id, stores it in the matching field of the activity, and attaches click listeners that
 * call the activity's submit, cover and leave-panel handlers. unbind clears the same fields, so
 * the activity stops holding its views once they are released.
 */
package cn.com.lordelor.mlpg.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.lordelor.mlpg.R;

public class ActivityEditor$$ViewBinder<T extends ActivityEditor> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field or method in that error.
    view = finder.findRequiredView(source, R.id.edit_box, "field 'editbox'");
    // castView turns the plain View into the field's declared type, such as EditBox or EditText.
    target.editbox = finder.castView(view, R.id.edit_box, "field 'editbox'");
    view = finder.findRequiredView(source, R.id.edit_title, "field 'title'");
    target.title = finder.castView(view, R.id.edit_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.edit_submit, "field 'submit' and method 'onEditSubmit'");
    target.submit = finder.castView(view, R.id.edit_submit, "field 'submit'");
    // The debouncing listener drops a second click that arrives right after the first, so one tap
    // cannot start two submits.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onEditSubmit();
      }
    });
    // The cover and the panels are stored as plain View, so no cast is needed for them.
    view = finder.findRequiredView(source, R.id.edit_cover, "field 'cover' and method 'onEditCover'");
    target.cover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onEditCover();
      }
    });
    view = finder.findRequiredView(source, R.id.progressbox, "field 'progressBox'");
    target.progressBox = view;
    view = finder.findRequiredView(source, R.id.edit_ctrl, "field 'ctrlPanel'");
    target.ctrlPanel = view;
    // The leave panel's buttons: keep editing, save and exit, exit.
    view = finder.findRequiredView(source, R.id.edit_keep, "method 'keep'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.keep();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_save_exit, "method 'saveAndExit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.saveAndExit();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_exit, "method 'justExit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.justExit();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_quote, "field 'quoteV'");
    target.quoteV = view;
    view = finder.findRequiredView(source, R.id.quote_name, "field 'quoteNm'");
    target.quoteNm = finder.castView(view, R.id.quote_name, "field 'quoteNm'");
    view = finder.findRequiredView(source, R.id.quote_msg, "field 'quoteInfo'");
    target.quoteInfo = finder.castView(view, R.id.quote_msg, "field 'quoteInfo'");
    view = finder.findRequiredView(source, R.id.progresstip, "field 'tip'");
    target.tip = finder.castView(view, R.id.progresstip, "field 'tip'");
  }

  /**
   * Only fields are cleared here, and the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.editbox = null;
    target.title = null;
    target.submit = null;
    target.cover = null;
    target.progressBox = null;
    target.ctrlPanel = null;
    target.quoteV = null;
    target.quoteNm = null;
    target.quoteInfo = null;
    target.tip = null;
  }
}
