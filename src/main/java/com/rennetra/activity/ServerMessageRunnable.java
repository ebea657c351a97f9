package com.rennetra.activity;

import android.text.TextUtils;

import com.rennetra.model.VerifyEmailAddressResponseModel;

import util.AppUtils;

/**
 * Shows the server's message of an email lookup reply as a toast on the email screen: a new user
 * whose code was sent (201), an employer whose service key is switched off (202) or an address the
 * server does not know (400).
 */
class ServerMessageRunnable implements Runnable {

    private final UserEmailVerifyActivity activity;
    private final VerifyEmailAddressResponseModel response;

    ServerMessageRunnable(UserEmailVerifyActivity activity, VerifyEmailAddressResponseModel response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(response.getMessage())) {
            AppUtils.showToast(activity, response.getMessage());
        }
    }
}
