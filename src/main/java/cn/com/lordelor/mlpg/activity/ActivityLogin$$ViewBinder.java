/*
 * Connects ActivityLogin to its layout. bind looks up each view by id in source through the
 * finder, casts it to the type of the matching activity field and stores it there. For the
 * sign-up, login and drop-down views it also sets a click listener that calls the activity's
 * handler. unbind clears the same eight fields once bind has run, so the activity no longer holds
 * the views.
 */
package cn.com.lordelor.mlpg.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.lordelor.mlpg.R;

public class ActivityLogin$$ViewBinder<T extends ActivityLogin>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the quoted field when the id is absent from
        // source, so a layout lacking any of these views cannot bind.
        view = finder.findRequiredView(source, R.id.agree, "field 'agree'");
        target.agree = finder.castView(view, R.id.agree, "field 'agree'");
        view = finder.findRequiredView(source, R.id.remeber, "field 'remember'");
        target.remember = finder.castView(view, R.id.remeber, "field 'remember'");
        view = finder.findRequiredView(source, R.id.signup, "field 'signup' and method 'onSignUp'");
        target.signup = finder.castView(view, R.id.signup, "field 'signup'");
        // DebouncingOnClickListener ignores a second click until the main thread re-arms it, so a
        // quick double tap calls onSignUp once; the login and drop-down listeners below work the
        // same way.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view) {
                        target.onSignUp();
                    }
                });
        view = finder.findRequiredView(source, R.id.user_login, "field 'login' and method 'onUserLogin'");
        target.login = finder.castView(view, R.id.user_login, "field 'login'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view) {
                        target.onUserLogin();
                    }
                });
        view = finder.findRequiredView(source, R.id.dropdown, "field 'dropDown' and method 'onDropDown'");
        target.dropDown = finder.castView(view, R.id.dropdown, "field 'dropDown'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view) {
                        target.onDropDown();
                    }
                });
        view = finder.findRequiredView(source, R.id.account, "field 'uid'");
        target.uid = finder.castView(view, R.id.account, "field 'uid'");
        view = finder.findRequiredView(source, R.id.pword, "field 'pw'");
        target.pw = finder.castView(view, R.id.pword, "field 'pw'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    /**
     * Only the fields are cleared; the click listeners set in bind stay on the views.
     */
    @Override public void unbind(T target) {
        target.agree = null;
        target.remember = null;
        target.signup = null;
        target.login = null;
        target.dropDown = null;
        target.uid = null;
        target.pw = null;
        target.toolbar = null;
    }
}
