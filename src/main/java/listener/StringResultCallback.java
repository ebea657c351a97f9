package listener;

/** Receives a text worked out in the background (a picked image, encoded), or its failure. */
public interface StringResultCallback {

    void onResult(String result);

    void onError();
}
