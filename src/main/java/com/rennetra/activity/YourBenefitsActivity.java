/*
 * Hosts BenefitsCardFragment in a secure window: onCreate blocks screenshots, inflates the base
 * layout and places the fragment in container_body through showFragment. onResume and onDestroy
 * keep ScreenTimerActivity's static currentActivity pointing at this screen only while it is
 * alive.
 */
package com.rennetra.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.recode.mybenefitplace.R;

import app.dashboard.BaseFragment;
import app.dashboard.BenefitsCardFragment;
import util.AnalyticsLogger;

public class YourBenefitsActivity extends ScreenTimerActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView; if no view has focus, hideKeyboard does nothing.
        hideKeyboard();
		if (android.os.Build.VERSION_CODES.HONEYCOMB <= android.os.Build.VERSION.SDK_INT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		setContentView(R.layout.activity_base);
		showFragment("benefits_card","LoginScreen", new BenefitsCardFragment());

	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenTimerActivity.currentActivity = null;
    }

	@Override
	protected void onResume() {
		super.onResume();
        ScreenTimerActivity.currentActivity = this;

	}

    /**hide key board
	 * 
	 */
	public void hideKeyboard() {
		// With nothing focused there is no window token to use, so the method returns without
		// action.
		View v = getCurrentFocus();

		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	public void showFragment(String  featureName, String parentScreenName, Fragment fragment) {
		// Logs the screen view with the given feature and parent names, makes the fragment the
		// current screen that BaseFragment reads, and replaces container_body with it.
		AnalyticsLogger.logScreenView(YourBenefitsActivity.this, featureName, "LoginScreen", parentScreenName, getSessionElapsed());
		BaseActivity.currentFragment = fragment;
		FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    ft.replace(R.id.container_body, fragment);        
	    ft.commit();
	}
	
}
