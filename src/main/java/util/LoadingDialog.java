/*
 * Keeps at most one spinner dialog per activity in a map keyed by the activity. show builds the
 * dialog on the activity's UI thread and records it only after it is showing. dismiss removes the
 * entry and closes it on the UI thread. dismissAll empties the map and closes every dialog on the
 * calling thread.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The loading spinner, at most one per activity. Shown and dismissed on the UI thread; a
 * finishing activity gets none, and nothing here throws.
 */
public class LoadingDialog {

    private static final String TAG = "LoadingDialog";
    /**
     * Weak keys let the entry of a destroyed activity be collected. The synchronized wrapper
     * guards single calls only, so iteration has to take the map's own lock, as dismissAll does.
     */
    private static final Map<Activity, Dialog> DIALOGS = Collections.synchronizedMap(new WeakHashMap<>());

    public static void show(Activity activity) {
        show(activity, false);
    }

    public static void show(final Activity activity, final boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            Dialog current = DIALOGS.get(activity);
            // Checked again inside the posted task because the activity can start finishing
            // between the post and the run. A second show while a spinner is up does nothing, so
            // repeated calls never stack spinners.
            if (activity.isFinishing() || (current != null && current.isShowing())) {
                return;
            }
            try {
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(new ProgressBar(activity));
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.setCancelable(cancelable);
                dialog.show();
                // Put into the map only after show succeeds, so a failed show leaves no entry
                // behind.
                DIALOGS.put(activity, dialog);
            } catch (RuntimeException e) {
                Log.w(TAG, "loading dialog not shown", e);
            }
        });
    }

    public static void hide(Activity activity) {
        dismiss(activity);
    }

    public static void dismiss(Activity activity) {
        if (activity == null) {
            return;
        }
        // remove returns null when no spinner was recorded, and close ignores null.
        activity.runOnUiThread(() -> close(DIALOGS.remove(activity)));
    }

    /** Dismisses the dialogs of every activity. */
    public static void dismissAll() {
        List<Dialog> dialogs;
        synchronized (DIALOGS) {
            // Copying and clearing under the map's lock keep other threads from changing the map
            // during iteration; the dialogs are closed after the lock is released.
            dialogs = new ArrayList<>(DIALOGS.values());
            DIALOGS.clear();
        }
        for (Dialog dialog : dialogs) {
            close(dialog);
        }
    }

    private static void close(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                Log.w(TAG, "loading dialog not dismissed", e);
            }
        }
    }
}
