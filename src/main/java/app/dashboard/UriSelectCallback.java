/*
 * Holds a URI string for an IdCardAddFragment. A result parses it into selectedUri, stores the
 * result text in the static lastResult and calls updateView(true); errors are ignored.
 */
package app.dashboard;

import android.net.Uri;

import listener.StringResultCallback;

class UriSelectCallback implements StringResultCallback {

    final String uri;

    final IdCardAddFragment handler;

    UriSelectCallback(IdCardAddFragment handler, String uri) {
        this.handler = handler;
        this.uri = uri;
    }

    @Override
    public void onResult(String res) {
        handler.selectedUri = Uri.parse(uri);
        IdCardAddFragment.lastResult = res;
        handler.updateView(true);
    }

    @Override
    public void onError() {
    }

}
