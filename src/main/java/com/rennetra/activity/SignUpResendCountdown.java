package com.rennetra.activity;

import android.os.CountDownTimer;

import com.recode.mybenefitplace.R;

/**
 * The resend-code countdown of {@link SignUpNewActivity}: while it runs the resend button is grey
 * and disabled and shows the seconds left, and the time left is stored so that the screen can
 * resume the countdown; when it ends (or is ended early by a direct onFinish call) the button is
 * enabled again.
 */
class SignUpResendCountdown extends CountDownTimer {

    private final SignUpNewActivity activity;

    SignUpResendCountdown(SignUpNewActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.setTimeToFinish(millisUntilFinished);
        SignUpNewActivity.isResendLocked = true;
        activity.isResendPending = true;
        activity.resendOtpButton.setText(activity.getString(R.string.resend_opt) + " (" + millisUntilFinished / 1000 + "s)");
        activity.resendOtpButton.setTextColor(activity.getResources().getColor(R.color.grey, null));
        activity.resendOtpButton.setEnabled(false);
    }

    @Override
    public void onFinish() {
        activity.setTimeToFinish(0);
        SignUpNewActivity.isResendLocked = false;
        activity.isResendPending = false;
        activity.resendOtpButton.setText(activity.getString(R.string.resend_opt));
        activity.resendOtpButton.setTextColor(activity.getResources().getColor(R.color.black, null));
        activity.resendOtpButton.setEnabled(true);
    }
}
