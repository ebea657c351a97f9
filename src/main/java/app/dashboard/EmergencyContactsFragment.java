/*
 * Lists up to two emergency contacts for the signed-in user, stored in preferences under keys
 * built from the user id plus "_first_" or "_second_" slot names. loadContacts fetches them with
 * request code 18; onViewContactsResponse wipes both slots and rewrites them from the first two
 * entries. refreshContactList then rebuilds the list, adapter and button visibility from those
 * preferences alone. A swipe opens a delete confirmation. A delete response (code 20) with status
 * 1 removes pendingDeleteId from the slots, moving the second contact up. Status 2 in either
 * response means the session has expired.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.DeleteEmergencyContactsApi;
import com.rennetra.api.ViewEmergencyContactsApi;
import com.rennetra.model.DeleteEmergencyContactsModel;
import com.rennetra.model.EmergencyDetailModel;
import com.rennetra.model.ViewEmergencyContactsModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import adapter.EmergencyContactsAdapter;
import adapter.SwipeDeleteCallback;

import dialog.DialogHelper;

import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;

public class EmergencyContactsFragment extends BaseFragment implements View.OnClickListener, EmergencyContactsAdapter.ContactClickListener {
    private ImageView addCardButton;
    private ConstraintLayout footerLayout;
    private TextView emptyView;
    private RecyclerView contactsList;
    /**
     * Because this default is non-empty, onCreate never replaces it with the "feature_name"
     * preference.
     */
    private String title = "Emergency Contacts";
    /**
     * Prefix for every contact preference key. It is re-read from "USER_ID" in bindViews,
     * loadContacts and deleteContact, so those must run before keys are built from it.
     */
    private String userId;
    private String authToken;
    /**
     * Rebuilt from preferences on every refreshContactList and handed to each new adapter. It
     * holds at most two EmergencyDetailModel items, one per slot.
     */
    private ArrayList contacts = new ArrayList();
    EmergencyContactsAdapter contactsAdapter;
    /**
     * Id of the contact whose deletion is awaited. A delete response with status 1 passes it to
     * removeContact, and clearSecondContact compares against it.
     */
    String pendingDeleteId;

    /**
     * Handles status code 2: it wipes every preference, starts LoginActivity with CLEAR_TASK and
     * NEW_TASK so the existing back stack is dropped, and finishes the current activity.
     */
    DialogHelper.OnTourDismiss sessionExpiredListener=new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {
            AppPreferences.getInstance().clear();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    };



    /**
     * Empties all seven second-slot keys when pendingDeleteId matches the stored second contact
     * id, ignoring case. The first slot is never touched here.
     */
    private void clearSecondContact(String contactIdToRemove) {
        String secondContactId = AppPreferences.getInstance().getString(userId + "_second_contact_id", "");
        if (pendingDeleteId.equalsIgnoreCase(secondContactId)) {
            AppPreferences.getInstance().putString(userId + "_second_contact_id", "");
            AppPreferences.getInstance().putString(userId + "_second_contact_name", "");
            AppPreferences.getInstance().putString(userId + "_second_home_no", "");
            AppPreferences.getInstance().putString(userId + "_second_mobile_no", "");
            AppPreferences.getInstance().putString(userId + "_second_work_no", "");
            AppPreferences.getInstance().putString(userId + "_second_contact_relation_name", "");
            AppPreferences.getInstance().putString(userId + "_second_default_contact", "");
        }
    }

    /**
     * Each call creates and attaches a new ItemTouchHelper. refreshContactList calls it every time
     * it installs an adapter with at least one contact.
     */
    private void attachSwipeToDelete() {
        SwipeDeleteCallback swipeDeleteCallback = new SwipeDeleteCallback(getContext()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // A position not below the adapter's item count only resets the swipe state, so no
                // confirmation is shown.
                if(position >= contactsAdapter.getItems().size()){
                    contactsAdapter.resetSwipeState();
                    return;
                }
                try{
                    int pos = viewHolder.getAdapterPosition();
                    String title = getString(R.string.app_name_in_dialog);
                    String message = getString(R.string.delete_contact);
                    String yes = getString(R.string.yes);
                    String no = getString(R.string.no);
                    // The confirm listener receives this callback and the swiped position. The
                    // cancel listener receives only the callback.
                    AlertDialogs.showConfirmDialog(
                            requireActivity(),
                            title,
                            message,
                            yes,
                            no,
                            false,
                            new DeleteConfirmListener(EmergencyContactsFragment.this, pos),
                            new DeleteCancelListener(EmergencyContactsFragment.this)

                    );
                }catch( Exception e){
                    // A failure while building the dialog, for example getString or
                    // requireActivity throwing when the fragment is detached, is logged instead of
                    // crashing.
                    AnalyticsLogger.logException(getActivity(), e);
                }
            }

        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeDeleteCallback);
        itemTouchHelper.attachToRecyclerView(contactsList);
    }

    /**
     * Runs on the UI thread and always hides the loader first. Status 2 shows the session-expired
     * message, and status 1 removes the pending contact and refreshes. A null response or any
     * other status only hides the loader.
     */
    private void onDeleteContactResponse(DeleteEmergencyContactsModel response) {


        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                LoadingDialog.hide(getActivity());
                if (response != null) {
                    // Session is expired
                    if (response.getStatus_code() == 2) {
                        AlertDialogs.showMessage(getActivity(), getString(R.string.session_expired), sessionExpiredListener);
                    } else if (response.getStatus_code() == 1) {
                        removeContact(pendingDeleteId);
                    }
                }
            }
        });
    }

    private void onViewContactsResponse(ViewEmergencyContactsModel response) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (response != null) {
                    // Session is expired
                    if (response.getStatus_code() == 2) {
                        AlertDialogs.showMessage(getActivity(), getString(R.string.session_expired),sessionExpiredListener);
                        return;
                    }
                    //parse response data and update emergency contact list
                    if (response.getEmergency_contact_details() != null) {
                        // Both slots are wiped before rewriting, so a contact no longer on the
                        // server does not linger. With an empty list, both slots stay empty and
                        // the list is refreshed to show none.
                        clearAllContactPrefs();
                        List viewContactsModelList = response.getEmergency_contact_details();
                        if (viewContactsModelList == null || viewContactsModelList.size() == 0) {
                            refreshContactList();
                            return;
                        }

                        // Only the first two server entries are stored. Index 0 fills the first
                        // slot and index 1, if present, fills the second; any further entries are
                        // dropped.
                        AppPreferences.getInstance().putString(userId + "_first_contact_id", ((EmergencyDetailModel) viewContactsModelList.get(0)).getId());
                        AppPreferences.getInstance().putString(userId + "_first_contact_name", ((EmergencyDetailModel) viewContactsModelList.get(0)).getName());
                        AppPreferences.getInstance().putString(userId + "_first_home_no", ((EmergencyDetailModel) viewContactsModelList.get(0)).getHome());
                        AppPreferences.getInstance().putString(userId + "_first_mobile_no", ((EmergencyDetailModel) viewContactsModelList.get(0)).getMobile());
                        AppPreferences.getInstance().putString(userId + "_first_work_no", ((EmergencyDetailModel) viewContactsModelList.get(0)).getWork());
                        AppPreferences.getInstance().putString(userId + "_first_contact_relation_name", ((EmergencyDetailModel) viewContactsModelList.get(0)).getRelation());
                        AppPreferences.getInstance().putString(userId + "_first_default_contact", ((EmergencyDetailModel) viewContactsModelList.get(0)).getDefault_contact_number());
                        if (viewContactsModelList.size() > 1) {
                            AppPreferences.getInstance().putString(userId + "_second_contact_id", ((EmergencyDetailModel) viewContactsModelList.get(1)).getId());
                            AppPreferences.getInstance().putString(userId + "_second_contact_name", ((EmergencyDetailModel) viewContactsModelList.get(1)).getName());
                            AppPreferences.getInstance().putString(userId + "_second_home_no", ((EmergencyDetailModel) viewContactsModelList.get(1)).getHome());
                            AppPreferences.getInstance().putString(userId + "_second_mobile_no", ((EmergencyDetailModel) viewContactsModelList.get(1)).getMobile());
                            AppPreferences.getInstance().putString(userId + "_second_work_no", ((EmergencyDetailModel) viewContactsModelList.get(1)).getWork());
                            AppPreferences.getInstance().putString(userId + "_second_contact_relation_name", ((EmergencyDetailModel) viewContactsModelList.get(1)).getRelation());
                            AppPreferences.getInstance().putString(userId + "_second_default_contact", ((EmergencyDetailModel) viewContactsModelList.get(1)).getDefault_contact_number());
                        }

                    }
                    // Also reached when the response has no details list; in that case the stored
                    // slots are shown unchanged.
                    refreshContactList();
                }

            }
        });
    }

    /**
     * Called both from onCreateView and on every resume, so the navigation stays hidden and the
     * title toolbar is restored after returning from other screens.
     */
    private void configureToolbar() {
        ((BaseActivity) getActivity()).setNavigationVisible(false);
        applyToolbarWithTitle(title, true, true, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Refreshes userId and authToken from preferences before sending the delete request with code
     * 20. onApiResponse routes the result to onDeleteContactResponse.
     */
    final void deleteContact(String contactId) {
        userId = AppPreferences.getInstance().getString("USER_ID", "");
        authToken = AppPreferences.getInstance().getString("authToken", "");
        new DeleteEmergencyContactsApi(getActivity(), userId, contactId, authToken).execute(20, this);
    }

    /**
     * Same pattern with code 18. The result comes back through onApiResponse, which writes
     * preferences and then rebuilds the list.
     */
    private void loadContacts() {
        userId = AppPreferences.getInstance().getString("USER_ID", "");
        authToken = AppPreferences.getInstance().getString("authToken", "");
        new ViewEmergencyContactsApi(getActivity(), userId, authToken).execute(18, this);
    }

    /**
     * Builds the list from preferences only, so it can run before any server reply. A slot counts
     * only when its name key is non-empty. Example: first name set and second empty gives one
     * item, so the add button and footer show and the list is visible.
     */
    private void refreshContactList() {
        contacts.clear();
        // Keys below built with userId use this fresh local value, while those written with
        // this.userId use the field.
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getString(this.userId + "_first_contact_name", ""))) {
            EmergencyDetailModel contact = new EmergencyDetailModel();
            contact.setId(AppPreferences.getInstance().getString(this.userId + "_first_contact_id", ""));
            contact.setName(AppPreferences.getInstance().getString(userId + "_first_contact_name", ""));
            contact.setHome(AppPreferences.getInstance().getString(userId + "_first_home_no", ""));
            contact.setMobile(AppPreferences.getInstance().getString(userId + "_first_mobile_no", ""));
            contact.setWork(AppPreferences.getInstance().getString(userId + "_first_work_no", ""));
            contact.setRelation(AppPreferences.getInstance().getString(userId + "_first_contact_relation_name", ""));
            contact.setDefault_contact_number(AppPreferences.getInstance().getString(userId + "_first_default_contact", ""));

            contacts.add(contact);
        }

        if (!TextUtils.isEmpty(AppPreferences.getInstance().getString(userId + "_second_contact_name", ""))) {

            EmergencyDetailModel contact = new EmergencyDetailModel();
            contact.setId(AppPreferences.getInstance().getString(userId + "_second_contact_id", ""));
            contact.setName(AppPreferences.getInstance().getString(userId + "_second_contact_name", ""));
            contact.setHome(AppPreferences.getInstance().getString(userId + "_second_home_no", ""));
            contact.setMobile(AppPreferences.getInstance().getString(userId + "_second_mobile_no", ""));
            contact.setWork(AppPreferences.getInstance().getString(userId + "_second_work_no", ""));
            contact.setRelation(AppPreferences.getInstance().getString(userId + "_second_contact_relation_name", ""));
            contact.setDefault_contact_number(AppPreferences.getInstance().getString(userId + "_second_default_contact", ""));

            contacts.add(contact);
        }

        // Two contacts is the limit, so the add button and footer are hidden. With zero or one
        // contact both are shown.
        if (contacts.size() == 2) {
            addCardButton.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        } else if (contacts.size() < 2) {
            addCardButton.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
        }

        if (contacts.size() == 0) {
            contactsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contactsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // The adapter is recreated and swipe-to-delete attached only when there is at least one
        // contact. With none, the previous adapter stays on the now hidden list.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (contacts != null && contacts.size() > 0) {
                        contactsAdapter = new EmergencyContactsAdapter(getActivity(), contacts);
                        contactsAdapter.setContactClickListener(EmergencyContactsFragment.this);
                        contactsList.setAdapter(contactsAdapter);
                        attachSwipeToDelete();
                    }
                }
            });

        }
    }

    /**
     * Hides the loader and toasts the response's error message on the UI thread, only while the
     * activity is alive.
     */
    @Override
    public void onApiError(APIBaseClass apiBase, ConnectionResponse response) {

        super.onApiError(apiBase, response);
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.hide(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onApiResponse(APIBaseClass apiBase, int requestCode) {
        // The codes match those passed to execute in loadContacts (18) and deleteContact (20). Any
        // other code is ignored.
        if (getActivity() == null) return;
        switch (requestCode) {
            case 18:
                ViewEmergencyContactsApi api = (ViewEmergencyContactsApi) apiBase;
                onViewContactsResponse(api.getResponseModel());
                break;
            case 20:
                DeleteEmergencyContactsApi deleteEmergencyContactsApi = (DeleteEmergencyContactsApi) apiBase;
                onDeleteContactResponse(deleteEmergencyContactsApi.getResponseModel());
                break;
        }
    }

    /**
     * Writes empty strings instead of removing keys. refreshContactList treats an empty value as
     * an absent slot because it tests for emptiness.
     */
    public void clearAllContactPrefs() {
        AppPreferences.getInstance().putString(userId + "_first_contact_id", "");
        AppPreferences.getInstance().putString(userId + "_first_contact_name", "");
        AppPreferences.getInstance().putString(userId + "_first_home_no", "");
        AppPreferences.getInstance().putString(userId + "_first_mobile_no", "");
        AppPreferences.getInstance().putString(userId + "_first_work_no", "");
        AppPreferences.getInstance().putString(userId + "_first_contact_relation_name", "");
        AppPreferences.getInstance().putString(userId + "_first_default_contact", "");
        AppPreferences.getInstance().putString(userId + "_second_contact_id", "");
        AppPreferences.getInstance().putString(userId + "_second_contact_name", "");
        AppPreferences.getInstance().putString(userId + "_second_home_no", "");
        AppPreferences.getInstance().putString(userId + "_second_mobile_no", "");
        AppPreferences.getInstance().putString(userId + "_second_work_no", "");
        AppPreferences.getInstance().putString(userId + "_second_contact_relation_name", "");
        AppPreferences.getInstance().putString(userId + "_second_default_contact", "");
    }

    /**
     * On RESULT_OK the list is rebuilt from the cached preferences only; no new server fetch is
     * made.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            refreshContactList();
        }
    }

    @Override
    public void onClick(View view) {
        // Opens the add-contact screen through the host activity. The add button is visible only
        // while fewer than two contacts are stored.
        if (view.getId() == R.id.add_card_btn) {

            AddEmergencyContactFragment fragment = new AddEmergencyContactFragment();
            ((BaseActivity) getActivity()).loadFragment("emergency_services", "InScreenUIOptions", fragment, true);

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(title)) {
            title = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must assign the views before loadContacts, because the response path calls
        // refreshContactList, which changes their visibility.
        View view = inflater.inflate(R.layout.fragment_view_emergency_contacts, container, false);
        configureToolbar();
        bindViews(view);
        loadContacts();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

                // Shows the loader and schedules HideLoaderTask to run after 1000 ms on a Timer
                // thread. The anonymous Runnable, not the fragment, is what gets passed to it.
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.show(getActivity());
                        Timer timer = new Timer();
                        timer.schedule(new HideLoaderTask(this), 1000);
                    }
                });

        // Rebuilds from the cached slots at once, so returning from the add or detail screens
        // shows the current preferences without waiting for a fetch.
        refreshContactList();
        configureToolbar();

    }




    /**
     * Reads userId first because every key built in refreshContactList depends on it. The views
     * start hidden, and refreshContactList sets their final visibility.
     */
    public void bindViews( View view) {
        userId = AppPreferences.getInstance().getString("USER_ID", "");
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        emptyView = view.findViewById(R.id.empty_tv);
        emptyView.setVisibility(View.GONE);
        footerLayout = view.findViewById(R.id.footer_layout);
        footerLayout.setVisibility(View.GONE);
        addCardButton = view.findViewById(R.id.add_card_btn);
        addCardButton.setOnClickListener(this);
        addCardButton.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        contactsList = view.findViewById(R.id.contact_recyclerview);
        contactsList.setLayoutManager(manager);
        refreshContactList();
    }

    /**
     * Maps the clicked contact to slot 1 or 2 by comparing its id, ignoring case, with the stored
     * slot ids. An id that matches neither slot passes position 0 to ContactDetailFragment.
     */
    @Override
    public void onContactClicked(EmergencyDetailModel model) {
        int position = 0;
        String contact1 = AppPreferences.getInstance().getString(this.userId + "_first_contact_id", "");
        String contact2 = AppPreferences.getInstance().getString(this.userId + "_second_contact_id", "");
        if (model.getId().equalsIgnoreCase(contact1)) {
            position = 1;
        } else if (model.getId().equalsIgnoreCase(contact2)) {
            position = 2;
        }
        Bundle args = new Bundle();
        args.putInt("position", position);
        ContactDetailFragment fragment = new ContactDetailFragment();
        fragment.setArguments(args);
        ((BaseActivity) getActivity()).loadFragment("emergency_services", "InScreenUIOptions", fragment, true);
    }

    /**
     * Deleting the first contact moves the second into the first slot and empties the second, so
     * the first slot is filled whenever any contact remains. With no second contact, the first
     * slot is simply emptied. A match on the second slot goes through clearSecondContact. An id
     * matching neither slot changes nothing but still refreshes.
     */
    public void removeContact(String id) {

        String contact1 = AppPreferences.getInstance().getString(this.userId + "_first_contact_id", "");
        String contact2 = AppPreferences.getInstance().getString(this.userId + "_second_contact_id", "");

        if (id.equalsIgnoreCase(contact1)) {
            if (!TextUtils.isEmpty(contact2)) {
                AppPreferences.getInstance().putString(this.userId + "_first_contact_id", AppPreferences.getInstance().getString(this.userId + "_second_contact_id", ""));
                AppPreferences.getInstance().putString(this.userId + "_first_contact_name", AppPreferences.getInstance().getString(this.userId + "_second_contact_name", ""));
                AppPreferences.getInstance().putString(this.userId + "_first_home_no", AppPreferences.getInstance().getString(this.userId + "_second_home_no", ""));
                AppPreferences.getInstance().putString(this.userId + "_first_mobile_no", AppPreferences.getInstance().getString(this.userId + "_second_mobile_no", ""));
                AppPreferences.getInstance().putString(this.userId + "_first_work_no", AppPreferences.getInstance().getString(this.userId + "_second_work_no", ""));
                AppPreferences.getInstance().putString(this.userId + "_first_contact_relation_name", AppPreferences.getInstance().getString(this.userId + "_second_contact_relation_name", ""));
                AppPreferences.getInstance().putString(this.userId + "_first_default_contact", AppPreferences.getInstance().getString(this.userId + "_second_default_contact", ""));
                AppPreferences.getInstance().putString(this.userId + "_second_contact_id", "");
                AppPreferences.getInstance().putString(this.userId + "_second_contact_name", "");
                AppPreferences.getInstance().putString(this.userId + "_second_home_no", "");
                AppPreferences.getInstance().putString(this.userId + "_second_mobile_no", "");
                AppPreferences.getInstance().putString(this.userId + "_second_work_no", "");
                AppPreferences.getInstance().putString(this.userId + "_second_contact_relation_name", "");
                AppPreferences.getInstance().putString(this.userId + "_second_default_contact", "");
            } else {
                AppPreferences.getInstance().putString(this.userId + "_first_contact_id", "");
                AppPreferences.getInstance().putString(this.userId + "_first_contact_name", "");
                AppPreferences.getInstance().putString(this.userId + "_first_home_no", "");
                AppPreferences.getInstance().putString(this.userId + "_first_mobile_no", "");
                AppPreferences.getInstance().putString(this.userId + "_first_work_no", "");
                AppPreferences.getInstance().putString(this.userId + "_first_contact_relation_name", "");
                AppPreferences.getInstance().putString(this.userId + "_first_default_contact", "");
            }

        } else if (id.equalsIgnoreCase(contact2)) {
            clearSecondContact(id);
        }

        refreshContactList();
    }

}
