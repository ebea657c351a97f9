package showcase;

/**
 * Hears what happens to a tour bubble: its target tapped, its close icon tapped, the dimmed
 * background tapped (the bubble is hidden), and the bubble shown.
 */
public interface TourListener {

    void onTargetClick(ShowcaseView view);

    void onSkip(ShowcaseView view);

    void onHidden(ShowcaseView view);

    void onShown(ShowcaseView view);
}
