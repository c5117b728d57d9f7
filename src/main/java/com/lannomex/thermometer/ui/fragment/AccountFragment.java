/*
 * Shows either a login and register form or the saved account's name, depending on whether Account
 * reports a saved account. Register sends the name and password at once. Login first goes through
 * PhonePermissionHelper, and only onPhoneGranted sends the request; on success it stores the name,
 * user id, app key and device id. Both requests answer through AuthResult callbacks that switch to
 * the UI thread, treat code 4 as success and pass any other code to showError. Logging out clears
 * the saved account and switches back to the form.
 */
package com.lannomex.thermometer.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannomex.thermometer.R;
import com.lannomex.thermometer.model.Account;
import com.lannomex.thermometer.net.ThermometerApi;
import com.lannomex.thermometer.util.DialogHelper;
import com.lannomex.thermometer.util.ToastUtil;

import permissions.dispatcher.PermissionRequest;

/**
 * Account tab: registers and logs in against the cloud, keeps the account and logs out. Logging
 * in needs the phone permission, since the phone's device id identifies its uploads.
 */
public class AccountFragment extends BaseFragment {

    @BindView(R.id.head_content)
    TextView mTitle;
    @BindView(R.id.account_form)
    LinearLayout mForm;
    @BindView(R.id.account_name)
    EditText mName;
    @BindView(R.id.account_password)
    EditText mPassword;
    /**
     * mForm and mInfo are shown in turn by showAccount, never both.
     */
    @BindView(R.id.account_info)
    LinearLayout mInfo;
    @BindView(R.id.account_user)
    TextView mUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        ButterKnife.bind(this, view);
        mTitle.setText(R.string.str_account);
        // Chooses the form or the info panel each time the view is created, so a saved login is
        // shown after recreation.
        showAccount();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PhonePermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    @OnClick({R.id.account_login, R.id.account_register, R.id.account_logout})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_login:
                // Input is checked before the permission request, so an empty form never triggers
                // a permission prompt.
                if (checkInput()) PhonePermissionHelper.requestPhonePermission(this);
                break;
            case R.id.account_register:
                if (checkInput()) register();
                break;
            case R.id.account_logout:
                // Logout is local only: the saved account is cleared and nothing is sent to the
                // server.
                Account.clearAccount(activity);
                ToastUtil.show(activity, R.string.str_account_logout_over);
                showAccount();
                break;
        }
    }

    /**
     * Runs once the phone permission is granted: logs in with the phone's device id.
     */
    void onPhoneGranted() {
        // name and udid are captured before the request, so the saved account reflects the form at
        // tap time, not later edits.
        final String name = mName.getText().toString();
        // getDeviceId needs the phone permission, which is why login waits for onPhoneGranted.
        final String udid = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        ThermometerApi.login(name, mPassword.getText().toString(), new AuthResult() {
            @Override
            public void onResult(final int code, final String userid, final String appkey) {
                // runOnUiThread runs the Runnable on the main thread, where toasts and view
                // changes must happen, whatever thread the callback came on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 4 is success, and only then are userid and appkey stored; the
                        // callback marks both as @Nullable.
                        if (code == 4) {
                            Account account = new Account();
                            account.setAccountName(name);
                            account.setAccountId(userid);
                            account.setAccountUuid(appkey);
                            account.setAccountUdid(udid);
                            Account.saveAccount(activity, account);
                            ToastUtil.show(activity, R.string.str_account_login_success);
                            showAccount();
                        } else {
                            // For example, code 5 shows the login-failed text and code 0 shows the
                            // network error.
                            showError(code, R.string.str_account_login_failed);
                        }
                    }
                });
            }
        });
    }

    void showRationale(PermissionRequest callback) {
        DialogHelper.showPermissionDialog(activity, R.string.str_account_phone_request, callback);
    }

    void onPhoneDenied() {
        DialogHelper.showInfoDialog(activity, R.string.str_permission_denied, R.string.str_account_phone_denied);
    }

    void onPhoneRefused() {
        // Shows the same dialog as onPhoneDenied.
        DialogHelper.showInfoDialog(activity, R.string.str_permission_denied, R.string.str_account_phone_denied);
    }

    private void register() {
        // Registration needs no device id, so it skips the permission step, and a successful
        // registration does not log the user in.
        ThermometerApi.register(mName.getText().toString(), mPassword.getText().toString(), new AuthResult() {
            @Override
            public void onCode(final int code) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 4) {
                            ToastUtil.show(activity, R.string.str_account_register_success);
                        } else {
                            showError(code, R.string.str_account_register_failed);
                        }
                    }
                });
            }
        });
    }

    /**
     * An empty name or password is refused before anything is sent.
     */
    private boolean checkInput() {
        // TextUtils.isEmpty treats null and zero-length text as empty, so a password made only of
        // spaces still passes.
        if (TextUtils.isEmpty(mName.getText()) || TextUtils.isEmpty(mPassword.getText())) {
            ToastUtil.show(activity, R.string.str_account_empty);
            return false;
        }
        return true;
    }

    /**
     * Codes from ThermometerApi: 0 network error, 1 server error, 5 refused.
     */
    private void showError(int code, int refusedMessage) {
        // Any code other than 0 and 5, such as 1, falls through to the server error text.
        switch (code) {
            case 0:
                ToastUtil.show(activity, R.string.str_error_network);
                break;
            case 5:
                ToastUtil.show(activity, refusedMessage);
                break;
            default:
                ToastUtil.show(activity, R.string.str_error_server);
                break;
        }
    }

    private void showAccount() {
        boolean saved = Account.isAccountSaved(activity);
        mForm.setVisibility(saved ? View.GONE : View.VISIBLE);
        mInfo.setVisibility(saved ? View.VISIBLE : View.GONE);
        if (saved) {
            // loadAccount is reached only after isAccountSaved returned true, and the name is
            // placed into the str_account_logged_in format.
            mUser.setText(getString(R.string.str_account_logged_in, Account.loadAccount(activity).getAccountName()));
        }
    }

    /**
     * The empty defaults let login override only onResult and register override only onCode.
     */
    private abstract static class AuthResult implements ThermometerApi.AuthCallback {
        @Override
        public void onCode(int code) {
        }

        @Override
        public void onResult(int code, @Nullable String userid, @Nullable String appkey) {
        }
    }
}
