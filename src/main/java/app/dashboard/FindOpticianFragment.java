package app.dashboard;

/**
 * The find-an-optician page: the find-a-doctor screen on the keys the optician tile writes
 * (address, active message; url_type is shared).
 */
public class FindOpticianFragment extends FindDoctorFragment {

    public FindOpticianFragment() {
        super("find_an_optician_reference", "find_an_optician_active_message");
    }
}
