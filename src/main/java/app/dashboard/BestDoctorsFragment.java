/*
 * Shows a fixed screen whose only action is a phone button. Tapping it logs an analytics event
 * with the button label, then asks the host BaseActivity to call the tele_number_best_doctors
 * number, tagged "BestDoctorsScreen". The title is set when the view is built and the toolbar
 * icons are applied again on each resume; the fragment sends no requests, and API errors that
 * reach it appear as a toast.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import util.AnalyticsLogger;
import util.LoadingDialog;
import androidx.core.content.ContextCompat;

public class BestDoctorsFragment extends BaseFragment {

    private Button phoneButton;
    /** Title, phone number and analytics screen name; a call screen for another service passes its own. */
    private final int titleId;
    private final int phoneNumberId;
    private final String screenName;

    public BestDoctorsFragment() {
        this(R.string.best_doctors_activity_name, R.string.tele_number_best_doctors, "BestDoctorsScreen");
    }

    protected BestDoctorsFragment(int titleId, int phoneNumberId, String screenName) {
        this.titleId = titleId;
        this.phoneNumberId = phoneNumberId;
        this.screenName = screenName;
    }

    private void applyToolbarStyle() {

        // Runs from onResume, so the icons and toolbar colour are applied again each time the
        // fragment returns to the foreground.
        applyToolbar(true, true, true, false,false,  ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarStyle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast to BaseActivity here and in the click handler requires the host activity to be
        // a BaseActivity; any other host throws ClassCastException.
        View view = inflater.inflate(R.layout.fragment_best_doctors_layout, container, false);
        ((BaseActivity)getActivity()).setToolbarTitle(getString(titleId));
        phoneButton = view.findViewById(R.id.phone_btn_best);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is read when the button is tapped, so the logged text matches what is
                // on screen at that moment.
                AnalyticsLogger.logEvent(getActivity(),"Phone",phoneButton.getText().toString(),screenName);
                String phoneNo = getString(phoneNumberId);
                ((BaseActivity)getActivity()).openPhone(phoneNo,screenName);
            }
        });
        return view;
    }

    @Override
    public void onApiResponse(APIBaseClass apiBaseClass, int requestCode) {

    }

    @Override
    public void onApiError(APIBaseClass apiBaseClass, final ConnectionResponse connectionResponse) {
        super.onApiError(apiBaseClass, connectionResponse);
        // Returns when the activity is gone or finishing, because the dialog and toast need a live
        // activity.
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        LoadingDialog.hide(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), connectionResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
