/*
 * Builds Material Dialogs with the app's colours and bold typeface, and shows two dialogs on that
 * base. One is a non-cancelable permission prompt that forwards Allow or Deny to a
 * PermissionsDispatcher request. The other is a one-button information dialog. Both set the
 * message text to 16dp after building and before showing.
 */
package com.lannomex.thermometer.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.thermometer.R;

import permissions.dispatcher.PermissionRequest;

public class DialogHelper {

    public static MaterialDialog.Builder createBaseDialog(Context context) {

        // The builder is built once and the dialog's builder is returned, so callers can chain
        // title, content and buttons onto it and call build() again.
        return new MaterialDialog.Builder(context)
                .titleColor(ContextCompat.getColor(context, R.color.colorGray))
                .widgetColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .contentColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .positiveColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .negativeColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .neutralColor(ContextCompat.getColor(context, R.color.colorGray))
                .buttonRippleColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .typeface(Typeface.DEFAULT_BOLD, null)
                .build()
                .getBuilder();
    }

    public static void showPermissionDialog(Context context, @StringRes int message, final PermissionRequest callback) {

        // Because of cancelable(false), back press and outside touches cannot close this dialog,
        // so the user has to pick Allow or Deny.
        MaterialDialog permissionDialog = DialogHelper.createBaseDialog(context)
                .title(R.string.str_permission_request)
                .titleGravity(GravityEnum.CENTER)
                .content(message, true)
                .positiveText(R.string.str_allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Checks the action so that proceed() runs only for the positive button;
                        // the dialog is then dismissed by hand.
                        if (which == DialogAction.POSITIVE) {
                            callback.proceed();
                            dialog.dismiss();
                        }
                    }
                })
                .negativeText(R.string.str_deny)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.NEGATIVE) {
                            // cancel() tells the permission request that the user declined.
                            callback.cancel();
                            dialog.dismiss();
                        }
                    }
                })
                .cancelable(false)
                .build();

        // getContentView belongs to the built dialog, so the text size is set between build() and
        // show().
        permissionDialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        permissionDialog.show();
    }

    public static void showInfoDialog(Context context, @StringRes int title,
                                      @StringRes int message) {
        // Logged at error level under the tag DIALOG each time the dialog is shown.
        Log.e("DIALOG", "showMessageDialog");
        MaterialDialog infoDialog = DialogHelper.createBaseDialog(context)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .content(message, true)
                .positiveText(R.string.str_confirm)
                .build();
        infoDialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        infoDialog.show();
    }
}
