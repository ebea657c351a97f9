package app.dashboard;

import com.recode.mybenefitplace.R;

/** The "save money" service of the tools screen: a call screen like its sibling BestDoctorsFragment. */
public class TandemCareFragment extends BestDoctorsFragment {

    public TandemCareFragment() {
        super(R.string.save_money, R.string.tele_number_tandem_care, "TandemCareScreen");
    }
}
