/*
 * Holds a URI string for an IdCardAddFragment. A result parses it into the fragment's imageUri,
 * stores the result text in the static lastImageResult and calls updateImage(true); errors are
 * ignored.
 */
package app.dashboard;

import android.net.Uri;

import listener.StringResultCallback;

class ImageUriCallback implements StringResultCallback {

    final String uri;

    final IdCardAddFragment handler;

    ImageUriCallback(IdCardAddFragment handler, String uri) {
        this.handler = handler;
        this.uri = uri;
    }

    @Override
    public void onResult(String res) {
        handler.imageUri = Uri.parse(uri);
        IdCardAddFragment.lastImageResult = res;
        handler.updateImage( true);
    }

    @Override
    public void onError() {
    }

}
