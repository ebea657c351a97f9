package util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The titled yes/no dialog of the list screens (remove a card, a contact or a family member),
 * shown through AlertDialogs and kept so that {@link #dismiss()} can close it.
 */
public class AlertDialogs2 {

    public static void showConfirmDialog(Activity activity, String title, String message, String positive, String negative,
                                         boolean cancelable, DialogInterface.OnClickListener onPositive,
                                         DialogInterface.OnClickListener onNegative) {
        AlertDialogs.display(activity, title, message, positive, onPositive, negative, onNegative, cancelable);
    }

    public static void dismiss() {
        AlertDialogs.dismissLast();
    }
}
