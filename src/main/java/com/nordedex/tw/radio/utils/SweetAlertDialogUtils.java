/*
 * Builds SweetAlertDialog popups with a title, message, confirm button and an optional cancel
 * button. baseInit configures a dialog with the app's localized OK and Cancel labels and returns
 * it without showing it, and the first popup overload shows that result. The second overload
 * repeats the same steps with labels supplied by the caller, and the network helper uses the first
 * overload for a fixed error message.
 */
package com.nordedex.tw.radio.utils;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nordedex.tw.radio.R;

public class SweetAlertDialogUtils {

    /**
     * Type codes passed straight to the SweetAlertDialog constructor as its type argument.
     */
    public final static int ERROR = SweetAlertDialog.ERROR_TYPE;
    public final static int WATNING = SweetAlertDialog.WARNING_TYPE;
    public final static int INFO = 9;

    public static void popup(Context context, int type, String title, String contectText, boolean isCancel, boolean canCancelable, SweetAlertDialog.OnSweetClickListener event) {
        baseInit(context, type, title, contectText, isCancel, canCancelable, event)
                .show();
    }

    /**
     * Same setup as baseInit except that the caller supplies both button labels, and the dialog is
     * shown here rather than returned; cancelText is ignored when isCancel is false.
     */
    public static void popup(Context context, int type, String title, String contectText, String confirmText, String cancelText, boolean isCancel, boolean canCancelable, SweetAlertDialog.OnSweetClickListener event) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, type);
        dialog.setTitleText(title);
        dialog.setContentText(contectText);
        dialog.setConfirmText(confirmText);
        dialog.setConfirmClickListener(event);
        // The cancel button's listener only cancels the dialog and never calls event, so event
        // runs only on confirm.
        if (isCancel) {
            dialog.setCancelText(cancelText);
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                }
            });
        }
        // Decides whether the back key can dismiss the dialog, separately from whether a cancel
        // button exists.
        dialog.setCancelable(canCancelable);
        dialog.show();
    }

    /**
     * Returns the dialog unshown, so a caller can adjust it further before calling show.
     */
    public static SweetAlertDialog baseInit(Context context, int type, String title, String contectText, boolean isCancel, boolean canCancelable, SweetAlertDialog.OnSweetClickListener event) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, type);
        dialog.setTitleText(title);
        dialog.setContentText(contectText);
        dialog.setConfirmText(context.getString(R.string.ok));
        dialog.setConfirmClickListener(event);
        if (isCancel) {
            dialog.setCancelText(context.getString(R.string.cancel));
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                }
            });
        }
        dialog.setCancelable(canCancelable);
        return dialog;
    }

    /**
     * Passes isCancel false, so no cancel button appears, and canCancelable true, so the back key
     * can still dismiss the dialog; confirming simply cancels it.
     */
    public static void popupErrorDialogForNetworkDisconnect(Context context) {
        SweetAlertDialogUtils.popup(context,
            ERROR,
            context.getString(R.string.network_disconnect_title),
            context.getString(R.string.network_disconnect_msg),
            false, true,
            new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();

                }
            });
    }
}
