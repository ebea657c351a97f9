package app.dashboard;

import android.net.Uri;

import listener.StringResultCallback;

class ImageUriCallback implements StringResultCallback {

    final String uri;

    final UploadFragment.ResultHandler handler;

    ImageUriCallback(UploadFragment.ResultHandler handler, String uri) {
        this.handler = handler;
        this.uri = uri;
    }

    @Override
    public void onResult(String res) {
        handler.fragment.imageUri = Uri.parse(uri);
        UploadFragment.lastImageResult = res;
        handler.fragment.updateImage( true);
    }

    @Override
    public void onError() {
    }

}
