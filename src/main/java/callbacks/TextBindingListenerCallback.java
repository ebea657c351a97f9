package callbacks;

/** Receives the text a value dialog reports, or that it was dismissed without one. */
public interface TextBindingListenerCallback {

    void onValueChanged(String value);

    void onDismissed();
}
