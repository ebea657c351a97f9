package com.rennetra.activity;

import android.os.CountDownTimer;

import com.recode.mybenefitplace.R;

/**
 * The resend-code countdown of {@link ForgotPasswordActivity}: while it runs the resend link is
 * grey and disabled and shows the seconds left, and the time left is stored so that the screen can
 * resume the countdown; when it ends (or is ended early by a direct onFinish call) the link is
 * enabled again.
 */
class ForgotPasswordResendCountdown extends CountDownTimer {

    private final ForgotPasswordActivity activity;

    ForgotPasswordResendCountdown(ForgotPasswordActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.setTimeToFinish(millisUntilFinished);
        ForgotPasswordActivity.resendBlocked = true;
        activity.resendOtpView.setText(activity.getString(R.string.resend_opt) + " (" + millisUntilFinished / 1000 + "s)");
        activity.resendOtpView.setTextColor(activity.getResources().getColor(R.color.grey, null));
        activity.resendOtpView.setEnabled(false);
    }

    @Override
    public void onFinish() {
        activity.setTimeToFinish(0);
        ForgotPasswordActivity.resendBlocked = false;
        activity.resendOtpView.setText(activity.getString(R.string.resend_opt));
        activity.resendOtpView.setTextColor(activity.getResources().getColor(R.color.black, null));
        activity.resendOtpView.setEnabled(true);
    }
}
