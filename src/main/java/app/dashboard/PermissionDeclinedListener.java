/*
 * Dialog click listener that keeps nothing from its owner and takes no action on a click.
 */
package app.dashboard;

import android.content.DialogInterface;

class PermissionDeclinedListener implements DialogInterface.OnClickListener {
    PermissionDeclinedListener(PermissionDialogOwner owner) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
