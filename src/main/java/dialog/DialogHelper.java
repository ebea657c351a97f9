package dialog;

/**
 * Callbacks of the app's dialogs and tours: OnTourDismiss for the positive or only button (and a
 * tour step that closes), OnTourCancel for the negative button.
 */
public class DialogHelper {

    public interface OnTourDismiss {
        void onDismiss();
    }

    public interface OnTourCancel {
        void onCancel();
    }
}
