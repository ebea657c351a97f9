package app.dashboard;

import androidx.fragment.app.Fragment;

import com.recode.mybenefitplace.R;

/**
 * The prescriptions screen: titled from feature_name, it shows the stored rx_active_message and
 * opens the two prescription links that sign-in stores, shop locally (rx_shop_locally_url) and
 * the 90-day trial (rx_90days_trial_url), each in a web page screen.
 */
public class RxFragment extends TermsPrivacyFragment {

    /** The shop-locally link in the find-a-dentist screen's form (not-configured alert when empty). */
    public static class ShopLocallyFragment extends DentistFragment {
        public ShopLocallyFragment() {
            super("rx_shop_locally_url", null);
        }
    }

    /** The 90-day trial link in the same form. */
    public static class TrialFragment extends DentistFragment {
        public TrialFragment() {
            super("rx_90days_trial_url", null);
        }
    }

    @Override
    protected String featureKey() {
        return "rx";
    }

    @Override
    protected String activeMessageKey() {
        return "rx_active_message";
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.rx_shop_locally, R.string.rx_90days_trial};
    }

    @Override
    protected Fragment choice(int which) {
        return which == 0 ? new ShopLocallyFragment() : new TrialFragment();
    }
}
