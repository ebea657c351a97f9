package app.dashboard;

/** The medical research page: the find-a-dentist screen on the keys the medical research tile writes. */
public class MedicalResearchFragment extends DentistFragment {

    public MedicalResearchFragment() {
        super("medical_research_reference", "medical_research_active_message");
    }
}
