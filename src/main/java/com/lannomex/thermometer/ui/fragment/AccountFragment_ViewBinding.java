/*
 * Connects AccountFragment to its inflated layout. The constructor looks up six views by id and
 * stores them in the fragment's fields. It also routes clicks on the login, register and logout
 * buttons to the fragment's onClick. unbind undoes all of this.
 */
package com.lannomex.thermometer.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannomex.thermometer.R;

/**
 * Binds AccountFragment's views and wires its three buttons to onClick.
 */
public class AccountFragment_ViewBinding implements Unbinder {
    private AccountFragment target;

    private View loginView;
    private View registerView;
    private View logoutView;

    @UiThread
    public AccountFragment_ViewBinding(final AccountFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing from the layout or the view has
        // another type; the quoted text names the field in that error.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.head_content, "field 'mTitle'", TextView.class);
        target.mForm = Utils.findRequiredViewAsType(source, R.id.account_form, "field 'mForm'", LinearLayout.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'mName'", EditText.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.account_password, "field 'mPassword'", EditText.class);
        target.mInfo = Utils.findRequiredViewAsType(source, R.id.account_info, "field 'mInfo'", LinearLayout.class);
        target.mUser = Utils.findRequiredViewAsType(source, R.id.account_user, "field 'mUser'", TextView.class);
        // One listener serves all three buttons, and onClick tells them apart by view id.
        // DebouncingOnClickListener drops a click that arrives right after another, so a double
        // tap does not send two requests.
        DebouncingOnClickListener listener = new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        };
        // The button views are kept so that unbind can remove their listeners.
        loginView = Utils.findRequiredView(source, R.id.account_login, "method 'onClick'");
        loginView.setOnClickListener(listener);
        registerView = Utils.findRequiredView(source, R.id.account_register, "method 'onClick'");
        registerView.setOnClickListener(listener);
        logoutView = Utils.findRequiredView(source, R.id.account_logout, "method 'onClick'");
        logoutView.setOnClickListener(listener);
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountFragment target = this.target;
        // A second unbind fails instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mForm = null;
        target.mName = null;
        target.mPassword = null;
        target.mInfo = null;
        target.mUser = null;
        // Removing the listener stops clicks from reaching a fragment whose bindings are gone.
        loginView.setOnClickListener(null);
        loginView = null;
        registerView.setOnClickListener(null);
        registerView = null;
        logoutView.setOnClickListener(null);
        logoutView = null;
    }
}
