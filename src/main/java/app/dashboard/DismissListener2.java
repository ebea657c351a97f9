/*
 * Dialog click listener that keeps nothing from its owner and takes no action on a click.
 */
package app.dashboard;

import android.content.DialogInterface;

class DismissListener2 implements DialogInterface.OnClickListener {
    DismissListener2(PermissionDialogOwner owner) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
