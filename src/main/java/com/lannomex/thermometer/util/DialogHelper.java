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

import permissions.callback.PermissionCallback;

public class DialogHelper {

    /**
     * Shared styling for every dialog built here: colours and a bold typeface.
     */
    public static MaterialDialog.Builder createBaseDialog(Context context) {

        return new MaterialDialog.Builder(context)
                .c(ContextCompat.getColor(context, R.color.colorGray))
                .k(ContextCompat.getColor(context, R.color.colorPrimary))
                .e(ContextCompat.getColor(context, R.color.colorPrimary))
                .g(ContextCompat.getColor(context, R.color.colorPrimary))
                .h(ContextCompat.getColor(context, R.color.colorPrimary))
                .j(ContextCompat.getColor(context, R.color.colorGray))
                .b(ContextCompat.getColor(context, R.color.colorPrimary))
                .a(Typeface.DEFAULT_BOLD, null)
                .b()
                .b();
    }

    /**
     * The dialog cannot be cancelled, so the user has to choose allow or deny.
     */
    public static void showPermissionDialog(Context context, @StringRes int message, final PermissionCallback callback) {

        MaterialDialog permissionDialog = DialogHelper.createBaseDialog(context)
                .a(R.string.str_permission_request)
                .a(GravityEnum.CENTER)
                .a(message, true)
                .f(R.string.str_allow)
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Each callback acts only on its own button and then closes the dialog.
                        if (which == DialogAction.POSITIVE) {
                            callback.onAllow();
                            dialog.dismiss();
                        }
                    }
                })
                .i(R.string.str_deny)
                .b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.NEGATIVE) {
                            callback.onDeny();
                            dialog.dismiss();
                        }
                    }
                })
                .a(false)
                .b();

        // Sets the content text to 16dp after build and before showing.
        permissionDialog.i().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        permissionDialog.show();
    }

    public static void showInfoDialog(Context context, @StringRes int title,
                                      @StringRes int message) {
        Log.e("DIALOG", "showMessageDialog");
        MaterialDialog permissionDialog = DialogHelper.createBaseDialog(context)
                .a(title)
                .a(GravityEnum.CENTER)
                .a(message, true)
                .f(R.string.str_confirm)
                .b();
        permissionDialog.i().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        permissionDialog.show();
    }
}
