package showcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.rennetra.util.bubbleshowcase.ArrowPosition;

/**
 * Builds a tour bubble that points at one view of an activity and shows it over the activity's
 * content: a title, a description, an optional image and close icon, and an arrow towards the
 * target.
 */
public class ShowcaseBuilder {

    private static final String PREFS = "showcase";

    final Activity activity;
    String title;
    String description;
    Drawable image;
    Drawable closeActionImage;
    ArrowPosition arrowPosition = ArrowPosition.TOP;
    int backgroundColor = Color.WHITE;
    int textColor = Color.BLACK;
    int titleTextSize = 16;
    int descriptionTextSize = 14;
    int gravity = Gravity.START;
    Typeface typeface;
    boolean showOnce;
    boolean disableTargetClick;
    boolean disableCloseAction;
    boolean highlightTarget;
    TourListener listener;
    View targetView;

    public ShowcaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShowcaseBuilder title(String title) {
        this.title = title;
        return this;
    }

    public ShowcaseBuilder description(String description) {
        this.description = description;
        return this;
    }

    public ShowcaseBuilder image(Drawable image) {
        this.image = image;
        return this;
    }

    public ShowcaseBuilder closeActionImage(Drawable closeActionImage) {
        this.closeActionImage = closeActionImage;
        return this;
    }

    public ShowcaseBuilder arrowPosition(ArrowPosition arrowPosition) {
        this.arrowPosition = arrowPosition;
        return this;
    }

    public ShowcaseBuilder backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public ShowcaseBuilder textColor(int color) {
        this.textColor = color;
        return this;
    }

    public ShowcaseBuilder titleTextSize(int sp) {
        this.titleTextSize = sp;
        return this;
    }

    public ShowcaseBuilder descriptionTextSize(int sp) {
        this.descriptionTextSize = sp;
        return this;
    }

    /** The title and the description at one size. */
    public ShowcaseBuilder textSize(int sp) {
        this.titleTextSize = sp;
        this.descriptionTextSize = sp;
        return this;
    }

    /** The gravity of the title and description text. */
    public ShowcaseBuilder gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ShowcaseBuilder typeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** When true, a bubble with this title and description is shown only the first time. */
    public ShowcaseBuilder showOnce(boolean showOnce) {
        this.showOnce = showOnce;
        return this;
    }

    /** When true, a tap on the target does nothing. */
    public ShowcaseBuilder disableTargetClick(boolean disable) {
        this.disableTargetClick = disable;
        return this;
    }

    /** When true, the bubble has no close icon. */
    public ShowcaseBuilder disableCloseAction(boolean disable) {
        this.disableCloseAction = disable;
        return this;
    }

    public ShowcaseBuilder closeActionEnabled(boolean enabled) {
        this.disableCloseAction = !enabled;
        return this;
    }

    /** When true, the target is left undimmed. */
    public ShowcaseBuilder highlightTarget(boolean highlight) {
        this.highlightTarget = highlight;
        return this;
    }

    public ShowcaseBuilder listener(TourListener listener) {
        this.listener = listener;
        return this;
    }

    public ShowcaseBuilder targetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** Shows the bubble over the activity's content; null when there is nothing to show it on. */
    public ShowcaseView show() {
        if (activity == null || activity.isFinishing() || targetView == null) {
            return null;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = title + "|" + description;
        if (showOnce) {
            if (prefs.getBoolean(key, false)) {
                return null;
            }
            prefs.edit().putBoolean(key, true).apply();
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        ShowcaseView view = new ShowcaseView(activity, this);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShown(view);
        }
        return view;
    }
}
