/*
 * A dialog click handler that requests location permission, adding activity recognition on API 29
 * and above. Any button triggers the request, since which is ignored. The activity receives
 * request code 2 in its result callback, and the fragment's pending flag is then cleared.
 */
package app.dashboard;

import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    final PermissionDialogOwner owner;

    PermissionDialogListener(PermissionDialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACTIVITY_RECOGNITION"};
        } else {
            permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        }

        ActivityCompat.requestPermissions(this.owner.fragment.requireActivity(), permissions, 2);
        this.owner.fragment.permissionDialogPending = false;
    }
}
