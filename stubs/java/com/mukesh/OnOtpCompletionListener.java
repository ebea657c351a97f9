/*
 * Stand-in for a library not served here (mukeshsolanki's android-otpview-pinview): told when
 * every digit of an OtpView is in.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
