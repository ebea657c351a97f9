/*
 * Draws a tour step over the activity as a full-size layer: it dims the screen and places a
 * rounded bubble beside the target view, with an arrow pointing at the target. onMeasure sizes the
 * bubble to the room on the arrow's side. onLayout places the bubble and builds the arrow path.
 * dispatchDraw paints the dimming and the arrow beneath the bubble. Every tap that ends the step
 * goes through end(), which removes the view before calling the builder's listener.
 */
package showcase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rennetra.util.bubbleshowcase.ArrowPosition;

/**
 * A tour bubble over the activity's content: the screen dimmed (all but the target when it is
 * highlighted) and a bubble beside the target with an arrow pointing at it. A tap on the target,
 * on the close icon or anywhere else ends it and tells the listener which.
 */
public class ShowcaseView extends FrameLayout {

    /**
     * Color painted outside the bubble, and also outside the target when highlightTarget is set.
     */
    private static final int DIM = 0x99000000;
    private static final int TARGET = 0;
    private static final int SKIP = 1;
    private static final int HIDDEN = 2;

    private final ShowcaseBuilder builder;
    private final LinearLayout bubble;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    /**
     * Target bounds in this view's coordinates, refreshed by locateTarget on each measure and
     * layout and read by touch handling and drawing.
     */
    private final Rect target = new Rect();
    private final int arrowSize;
    private final int margin;

    ShowcaseView(Context context, ShowcaseBuilder builder) {
        super(context);
        this.builder = builder;
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by density; at density 3 the arrow is 36 px and the margin 48 px.
        arrowSize = (int) (12 * density);
        margin = (int) (16 * density);
        int padding = (int) (12 * density);

        bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(padding, padding, padding, padding);
        // A clickable bubble consumes its own taps, so touching it never reaches this view's
        // onTouchEvent and never ends the step.
        bubble.setClickable(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(8 * density);
        bubble.setBackground(background);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        if (builder.image != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(builder.image);
            header.addView(image, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        }
        header.addView(text(context, builder.title, builder.titleTextSize, Typeface.BOLD),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (!builder.disableCloseAction) {
            ImageView close = new ImageView(context);
            close.setImageDrawable(builder.closeActionImage != null ? builder.closeActionImage
                    : ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel));
            close.setOnClickListener(v -> end(SKIP));
            header.addView(close, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        }
        bubble.addView(header);
        bubble.addView(text(context, builder.description, builder.descriptionTextSize, Typeface.NORMAL));
        addView(bubble, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView text(Context context, String value, int size, int style) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(builder.textColor);
        view.setTextSize(size);
        view.setGravity(builder.gravity);
        view.setTypeface(builder.typeface, style);
        // An empty title or description is set to GONE, so it takes no space in the bubble.
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        return view;
    }

    /** Removes the bubble without telling the listener. */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void end(int how) {
        // The view is removed before the callback runs, so a listener that shows the next step
        // finds this one already gone.
        dismiss();
        TourListener listener = builder.listener;
        if (listener == null) {
            return;
        }
        if (how == TARGET) {
            listener.onTargetClick(this);
        } else if (how == SKIP) {
            listener.onSkip(this);
        } else {
            listener.onHidden(this);
        }
    }

    /** The target's bounds in this view's coordinates. */
    private void locateTarget() {
        int[] self = new int[2];
        int[] of = new int[2];
        getLocationInWindow(self);
        // Both positions are window coordinates, so their difference gives the target's place
        // inside this layer.
        builder.targetView.getLocationInWindow(of);
        int left = of[0] - self[0];
        int top = of[1] - self[1];
        target.set(left, top, left + builder.targetView.getWidth(), top + builder.targetView.getHeight());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        locateTarget();
        // Room for the bubble's width. For TOP and BOTTOM it is the full width minus the margins;
        // for RIGHT or LEFT it is the space on that side of the target. With width 1080, margin
        // 48, arrowSize 36 and target.left 600, RIGHT gives 600 - 36 - 48 = 516.
        int room = width - 2 * margin;
        if (builder.arrowPosition == ArrowPosition.RIGHT) {
            room = target.left - arrowSize - margin;
        } else if (builder.arrowPosition == ArrowPosition.LEFT) {
            room = width - target.right - arrowSize - margin;
        }
        // Too little room falls back to the full width: with target.left 300, RIGHT gives 216,
        // which is below 1080 / 3 = 360, so room becomes 984.
        if (room < width / 3) {
            room = width - 2 * margin;
        }
        // AT_MOST lets the bubble wrap its content up to room; Math.max keeps a negative room from
        // being passed.
        bubble.measure(MeasureSpec.makeMeasureSpec(Math.max(room, 0), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        locateTarget();
        int w = bubble.getMeasuredWidth();
        int h = bubble.getMeasuredHeight();
        int x;
        int y;
        // The bubble goes on the side opposite the arrow: BOTTOM puts it above the target, RIGHT
        // to its left, LEFT to its right, and TOP (the default) below it.
        switch (builder.arrowPosition) {
            case BOTTOM:
                x = target.centerX() - w / 2;
                y = target.top - arrowSize - h;
                break;
            case RIGHT:
                x = target.left - arrowSize - w;
                y = target.centerY() - h / 2;
                break;
            case LEFT:
                x = target.right + arrowSize;
                y = target.centerY() - h / 2;
                break;
            default:
                x = target.centerX() - w / 2;
                y = target.bottom + arrowSize;
                break;
        }
        // Clamping keeps the bubble a margin away from each edge. When the bubble is wider than
        // the space, the low bound wins and the bubble starts at margin.
        x = clamp(x, margin, r - l - margin - w);
        y = clamp(y, margin, b - t - margin - h);
        bubble.layout(x, y, x + w, y + h);

        // The arrow's center follows the target but stays at least arrowSize inside the bubble's
        // ends, so its base stays on the bubble's edge. For example, a target center of 20 with
        // the bubble at x 48 gives cx 84.
        int cx = clamp(target.centerX(), x + arrowSize, x + w - arrowSize);
        int cy = clamp(target.centerY(), y + arrowSize, y + h - arrowSize);
        arrow.reset();
        switch (builder.arrowPosition) {
            case BOTTOM:
                triangle(cx, y + h + arrowSize, cx - arrowSize, y + h, cx + arrowSize, y + h);
                break;
            case RIGHT:
                triangle(x + w + arrowSize, cy, x + w, cy - arrowSize, x + w, cy + arrowSize);
                break;
            case LEFT:
                triangle(x - arrowSize, cy, x, cy - arrowSize, x, cy + arrowSize);
                break;
            default:
                triangle(cx, y - arrowSize, cx - arrowSize, y, cx + arrowSize, y);
                break;
        }
    }

    /**
     * onLayout resets the path before calling this, so the path always holds a single arrow.
     */
    private void triangle(float tipX, float tipY, float x1, float y1, float x2, float y2) {
        arrow.moveTo(tipX, tipY);
        arrow.lineTo(x1, y1);
        arrow.lineTo(x2, y2);
        arrow.close();
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(value, high));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        paint.setColor(DIM);
        if (builder.highlightTarget) {
            // Four bands around the target dim everything except the target's rectangle.
            canvas.drawRect(0, 0, getWidth(), target.top, paint);
            canvas.drawRect(0, target.bottom, getWidth(), getHeight(), paint);
            canvas.drawRect(0, target.top, target.left, target.bottom, paint);
            canvas.drawRect(target.right, target.top, getWidth(), target.bottom, paint);
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        // The arrow shares the bubble's color and is painted before super draws the bubble, so it
        // sits under the bubble's edge.
        paint.setColor(builder.backgroundColor);
        canvas.drawPath(arrow, paint);
        super.dispatchDraw(canvas);
    }

    /** A tap on the target (unless disabled) or anywhere outside the bubble ends the tour step. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (target.contains((int) event.getX(), (int) event.getY())) {
                // With target taps disabled, a tap on the target is swallowed and the bubble
                // stays; a tap anywhere else outside the bubble hides it.
                if (!builder.disableTargetClick) {
                    end(TARGET);
                }
            } else {
                end(HIDDEN);
            }
        }
        // Returning true for every event keeps touches from reaching the views beneath this layer.
        return true;
    }
}
