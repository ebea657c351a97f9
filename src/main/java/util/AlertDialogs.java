package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.recode.mybenefitplace.R;

import dialog.DialogHelper;

/**
 * The app's alert and confirm dialogs. Each is built on the UI thread, skipped on a finishing
 * activity, titled with the app name (unless a title is given), and not cancelable, so the
 * callbacks run only from the buttons. The last dialog shown is kept so it can be dismissed.
 */
public class AlertDialogs {

    private static final String TAG = "AlertDialogs";
    private static Dialog lastDialog;

    /** One-button alert; {@code listener} (may be null) runs when OK is pressed. */
    public static void showMessage(Activity activity, String message, final DialogHelper.OnTourDismiss listener) {
        if (activity == null) {
            return;
        }
        display(activity, activity.getString(R.string.app_name), message,
                activity.getString(R.string.util_ok), (dialog, which) -> {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }, null, null, false);
    }

    public static void showAlert(Activity activity, String message, DialogHelper.OnTourDismiss listener) {
        showMessage(activity, message, listener);
    }

    /** One-button alert with nothing to do on OK. */
    public static void showAlert(Activity activity, String message) {
        showMessage(activity, message, null);
    }

    /** Two-button dialog: the positive button runs {@code onPositive}, the negative {@code onNegative}. */
    public static void showConfirmDialog(Activity activity, String message, String positive, final DialogHelper.OnTourDismiss onPositive,
                                         String negative, final DialogHelper.OnTourCancel onNegative) {
        if (activity == null) {
            return;
        }
        display(activity, activity.getString(R.string.app_name), message,
                positive, (dialog, which) -> {
                    if (onPositive != null) {
                        onPositive.onDismiss();
                    }
                }, negative, (dialog, which) -> {
                    if (onNegative != null) {
                        onNegative.onCancel();
                    }
                }, false);
    }

    /** The same with string resource ids. */
    public static void showConfirmDialog(Activity activity, int message, int positive, DialogHelper.OnTourDismiss onPositive,
                                         int negative, DialogHelper.OnTourCancel onNegative) {
        if (activity == null) {
            return;
        }
        showConfirmDialog(activity, activity.getString(message), activity.getString(positive), onPositive,
                activity.getString(negative), onNegative);
    }

    /** The version-update dialog; an empty {@code negative} leaves out the negative button. */
    public static void showUpdateDialog(Activity activity, String message, String positive, DialogHelper.OnTourDismiss onPositive,
                                        String negative, DialogHelper.OnTourCancel onNegative) {
        showConfirmDialog(activity, message, positive, onPositive, negative, onNegative);
    }

    /** Two-button dialog with a title and plain click listeners. */
    public static void showChoiceDialog(Activity activity, String title, String message, String positive,
                                        DialogInterface.OnClickListener onPositive, String negative,
                                        DialogInterface.OnClickListener onNegative) {
        display(activity, title, message, positive, onPositive, negative, onNegative, false);
    }

    /**
     * The titled yes/no dialog of the list screens (remove a card, a contact or a family member),
     * kept so that {@link #dismiss()} can close it.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String positive, String negative,
                                         boolean cancelable, DialogInterface.OnClickListener onPositive,
                                         DialogInterface.OnClickListener onNegative) {
        display(activity, title, message, positive, onPositive, negative, onNegative, cancelable);
    }

    public static void dismiss() {
        dismissLast();
    }

    /** Dismisses the last dialog shown, if it is still up. */
    public static void dismissAll(Context context) {
        dismissLast();
    }

    /**
     * Shows a dialog on the activity's UI thread and keeps it as the last one; nothing happens on
     * a finishing activity, and an empty {@code negative} leaves out that button.
     */
    private static void display(final Activity activity, final String title, final String message,
                        final String positive, final DialogInterface.OnClickListener onPositive,
                        final String negative, final DialogInterface.OnClickListener onNegative,
                        final boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(cancelable)
                        .setPositiveButton(positive, onPositive);
                if (!TextUtils.isEmpty(negative)) {
                    builder.setNegativeButton(negative, onNegative);
                }
                lastDialog = builder.show();
            } catch (RuntimeException e) {
                Log.w(TAG, "dialog not shown", e);
            }
        });
    }

    private static void dismissLast() {
        Dialog dialog = lastDialog;
        lastDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                Log.w(TAG, "dialog not dismissed", e);
            }
        }
    }
}
