package app.dashboard;

/** The prescription pricing page: the find-a-dentist screen on the keys the rx_pricing tile writes. */
public class RxPricingFragment extends DentistFragment {

    public RxPricingFragment() {
        super("rx_pricing_reference", "rx_pricing_active_message");
    }
}
