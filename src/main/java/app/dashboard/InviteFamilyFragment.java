/*
 * Lists the user's invited family members and lets them add, edit or swipe-delete one.
 * onCreateView hides the controls and calls fetchFamilyMembers. That result comes back through
 * onApiResponse with flag 32 and is rendered by handleMembersResponse. A delete goes out with flag
 * 34, and handleDeleteResponse refetches on success. Both network paths share authToken, the
 * loading dialog and the session-expired listener, and the static needsReload flag decides whether
 * onResume fetches again.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.DeleteInviteFamilyMemebrsAPI;
import com.rennetra.api.ViewInviteFamilyMembersApi;
import com.rennetra.model.DeleteInviteFamilyModel;
import com.rennetra.model.ViewInviteFamilyContactsModel;
import com.rennetra.util.bubbleshowcase.ArrowPosition;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;

import adapter.MemberAdapter;
import adapter.SwipeDeleteCallback;
import androidx.core.content.ContextCompat;
import dialog.DialogHelper;
import showcase.ShowcaseBuilder;
import showcase.ShowcaseView;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;
import util.AlertDialogs;
import util.NetworkUtils;

public class InviteFamilyFragment extends BaseFragment implements MemberAdapter.OnMemberActionListener {
    private String authToken;
    /**
     * Raw list filled from response.getResult(); cleared and refilled on each successful fetch and
     * handed by reference to every new MemberAdapter.
     */
    private ArrayList familyMembers = new ArrayList<>();
    private RelativeLayout emptyLayout;
    ImageView addButton;
    private BottomNavigationView bottomNav;
    private RecyclerView membersRecycler;
    /**
     * Last tour view built by showTour; null until the first one is created.
     */
    private ShowcaseView tourShowcase = null;
    MemberAdapter membersAdapter;
    private String featureName = "";
    /**
     * Static, so shared by all instances: true means the next onResume must refetch. Every fetch
     * sets it false and onPause sets it true. Example: onCreateView fetches and clears it, so the
     * onResume right after does not fetch twice. After going to the add screen and back, onPause
     * has set it true and onResume refetches.
     */
    private static boolean needsReload = true;
    static boolean viewCreating = true;
    /** Set once the add-button tour has been shown, so it shows once per process. */
    static boolean inviteShown = false;

    /**
     * Run when the session-expired message is dismissed: starts LoginActivity in a new task with
     * the old task cleared, then finishes the host activity so back cannot return here.
     */
    DialogHelper.OnTourDismiss sessionExpiredListener = () -> {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
        getActivity().finish();
    };

    @Override
    public void onMemberEdit(int id, String firstName, String lastName,
                             String email, String dob, String mobile,
                             String phone, String gender,
                             String relation) {
        // Closes any loading dialog before leaving for the edit screen.
        LoadingDialog.dismiss(getActivity());
        openEditMember(id, firstName, lastName, email, dob, mobile, phone, gender, relation);
    }

    /**
     * Sends the delete with flag 34, and the reply reaches handleDeleteResponse through
     * onApiResponse. It uses authToken as set by the latest fetchFamilyMembers, so a fetch must
     * have run first; onCreateView always makes one.
     */
    final void deleteMember(String memberID) {
        Activity activity = getActivity();
        LoadingDialog.show(activity);
        new DeleteInviteFamilyMemebrsAPI(getActivity(), memberID, authToken).execute(34,
                InviteFamilyFragment.this);
    }

    private void fetchFamilyMembers() {
        // Cleared before the request so the onResume following view creation does not start a
        // second fetch.
        needsReload = false;
        LoadingDialog.show(getActivity());
        // Re-read from preferences on every fetch, with an empty default when nothing is stored.
        authToken = AppPreferences.getInstance().getString("authToken", "");
        new ViewInviteFamilyMembersApi(getActivity(), authToken).execute(32, InviteFamilyFragment.this);
    }

    private void openEditMember(int id, String fName, String lName, String email, String dob, String mobile, String phone,
                                String gender, String relation) {
        // Packs the row's values under fixed keys as the edit fragment's arguments.
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("first_name", fName);
        args.putString("last_name", lName);
        args.putString("email", email);
        args.putString("dob", dob);
        args.putString("mobile", mobile);
        args.putString("phone", phone);
        args.putString("gender", gender);
        args.putString("relation", relation);
        // Sets the same user-action flag that openAddMember sets before navigating.
        AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
        Fragment fragment = new EditFamilyMemberFragment();
        fragment.setArguments(args);
        ((BaseActivity) getActivity()).loadFragment("invite_family_edit_member", "InScreenUIOptions", fragment, true);
    }

    /**
     * Attaches an ItemTouchHelper driven by an anonymous SwipeDeleteCallback. On a swipe, it either
     * resets the row or asks for confirmation; the delete itself only happens through the dialog
     * listeners.
     */
    private void setupSwipeToDelete() {
        SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(getContext()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // An adapter position at or past the member count has no member behind it, so the
                // swipe is undone instead of asking. Example: with 3 members, 3 resets.
                if (viewHolder.getAdapterPosition() >= membersAdapter.getItems().size()) {
                    membersAdapter.resetSwipe();
                } else {
                    // Errors while building the dialog are logged rather than thrown, for example
                    // requireActivity throwing when the fragment is detached.
                    try {
                        final int pos = viewHolder.getAdapterPosition();
                        String name = getString(R.string.app_name_in_dialog);
                        String msg = getString(R.string.delete_member_yes);
                        // The captured pos goes to InviteRemoveClickListener. Inside the anonymous
                        // class, this is the callback, not the fragment.
                        AlertDialogs.showConfirmDialog(requireActivity(), name, msg, getString(R.string.yes), getString(R.string.no),
                                false,
                                new InviteRemoveClickListener(InviteFamilyFragment.this, pos),
                                new InviteRemoveCancelListener(InviteFamilyFragment.this));
                    } catch (Exception e) {
                        AnalyticsLogger.logException(InviteFamilyFragment.this.getActivity(), e);
                    }
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(membersRecycler);
    }

    @Override
    public void onApiError(APIBaseClass baseApi, final ConnectionResponse response) {
        super.onApiError(baseApi, response);
        // The callback can arrive after the screen is gone; return then so nothing touches a
        // finishing or missing activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        LoadingDialog.dismiss(getActivity());
        // Posted to the main thread so the toast is shown there, whichever thread reports the
        // error.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onApiResponse(final APIBaseClass baseApi, final int apiFlag) {
        // Flags match the request codes passed to execute: 32 is the member list and 34 a delete.
        // Any other flag is ignored.
        switch (apiFlag) {
            case 32:
                LoadingDialog.dismiss(getActivity());
                ViewInviteFamilyContactsModel response = ((ViewInviteFamilyMembersApi) baseApi).getResponse();
                handleMembersResponse(response);
                break;
            case 34:
                LoadingDialog.dismiss(getActivity());
                DeleteInviteFamilyModel deleteModel = ((DeleteInviteFamilyMemebrsAPI) baseApi).getResponse();
                handleDeleteResponse(deleteModel);
                break;
        }
    }


    /**
     * Builds the tour inside runOnUiThread. Called on the main thread, the runnable runs at once
     * and the new view is returned. From another thread it is only queued, so the previous
     * tourShowcase is returned, which is null the first time. Exceptions are printed and
     * swallowed.
     */
    final ShowcaseView showTour(final View targetView, final String tiletText, final String tiletDescription, String key, String stepNo) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tourShowcase = new ShowcaseBuilder(getActivity())
                                .title(tiletText)
                                .description(tiletDescription)
                                .arrowPosition(ArrowPosition.RIGHT)
                                .backgroundColor(getActivity().getResources().getColor(R.color.app_tour_popup, null))
                                .textColor(Color.BLACK)
                                .titleTextSize(17)
                                .descriptionTextSize(16)
                                .showOnce(false)
                                .disableTargetClick(false)
                                .disableCloseAction(true)
                                .closeActionImage(AppUtils.getCloseIcon(getActivity()))
                                .listener(new InviteTourListener(InviteFamilyFragment.this))
                                .targetView(targetView)
                                .show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tourShowcase;
    }

    /**
     * Status 2 shows the session-expired dialog that leads to login. 402 hands off to payment
     * handling, and 200 shows the server message and refetches. Any other code, or a null model,
     * does nothing.
     */
    private void handleDeleteResponse(final DeleteInviteFamilyModel response) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (response != null) {
                    if (response.getStatus_code() == 2) {
                        AlertDialogs.showMessage(getActivity(), getString(R.string.session_expired), sessionExpiredListener);
                    } else if (response.getStatus_code() == 402) {
                        AppUtils.handlePaymentRequired(getActivity());
                    } else {
                        if (response.getStatus_code() == 200) {
                            Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            reloadMembers();
                        }
                    }
                }
            }
        });
    }

    /**
     * Renders on the main thread. Status 2 and 402 return before the list is touched, and a null
     * model or null result leaves the previous list in place.
     */
    private void handleMembersResponse(final ViewInviteFamilyContactsModel response) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss(getActivity());
                if (response != null) {
                    if (response.getStatus_code() == 2) {
                        AlertDialogs.showMessage(getActivity(), getString(R.string.session_expired), sessionExpiredListener);
                        return;
                    }
                    if (response.getStatus_code() == 402) {
                        AppUtils.handlePaymentRequired(getActivity());
                        return;
                    }
                    if (response.getResult() != null) {
                        // Cleared before refilling so entries from the earlier fetch are not
                        // doubled.
                        familyMembers.clear();
                        familyMembers.addAll((ArrayList) response.getResult());

                        // The add button is only offered while fewer than five members are listed
                        if (familyMembers.size() < 5) {
                            addButton.setVisibility(View.VISIBLE);
                        } else {
                            addButton.setVisibility(View.GONE);
                        }

                        // Shown first, then hidden again below when the list turns out empty.
                        membersRecycler.setVisibility(View.VISIBLE);
                        if (familyMembers.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            // A fresh adapter and swipe helper are set up on each non-empty load,
                            // and only while the activity is still live.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                membersAdapter = new MemberAdapter(getActivity(), familyMembers);
                                membersAdapter.setOnMemberActionListener(InviteFamilyFragment.this);
                                membersRecycler.setAdapter(membersAdapter);
                                setupSwipeToDelete();
                            }
                        } else {
                            membersRecycler.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Also runs for a null response, using the members kept from before. Example:
                // USER_ID "17" gives the key "17List_invite_family". The check is posted to run
                // 600 ms later.
                if(addButton != null && familyMembers !=null && familyMembers.size() < 5) {
                    // Per-user flag key for the list tour hint
                    String listKey = AppPreferences.getInstance().getString("USER_ID", "") + "List_invite_family";
                    // The stored flag, false by default, is read now and passed with its key to
                    // InviteTourRunnable.
                    Boolean tourSeen = AppPreferences.getInstance().getBoolean(listKey, false);
                    new Handler().postDelayed(new InviteTourRunnable(InviteFamilyFragment.this, listKey, tourSeen), 600);
                }
            }
        });
    }

    private void reloadMembers() {
        fetchFamilyMembers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the app_name_in_dialog string when no feature name is stored.
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
        bottomNav = getActivity
                ().findViewById(R.id.bottom_navigation);
        if (bottomNav != null) {
            bottomNav.getMenu();
        }
        ((BaseActivity) getActivity()).showToolbar();
        String message = AppPreferences.getInstance().getString("invite_family_service_active_message", "");
        // The stored notice is shown only when online and the message is non-empty.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(message)) showServiceMessage(message);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        viewCreating = false;
        // When BaseActivity holds a position for "invite_family", it becomes the current indicator
        // position and is saved under "page_indicator_pos".
        if ((null != BaseActivity.pageIndicatorPositions) && (null != BaseActivity.pageIndicatorPositions.get("invite_family"))) {
            BaseActivity.pageIndicatorPos = BaseActivity.pageIndicatorPositions.get("invite_family");
            AppPreferences.getInstance().putInt("page_indicator_pos", BaseActivity.pageIndicatorPos);
        }
        TextView toolBar = getActivity().findViewById(R.id.topToolBar).findViewById(R.id.toolbar_titleTv);
        toolBar.setText(R.string.about_strive);
        view = inflater.inflate(R.layout.fragment_view_new_invite_family, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        addButton = view.findViewById(R.id.add_card_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddMember();
            }
        });
        // The add button and empty layout start hidden; handleMembersResponse sets their
        // visibility once the list arrives.
        addButton.setVisibility(View.GONE);
        emptyLayout = (RelativeLayout)
                view.findViewById(R.id.empty_layout);
        emptyLayout.setVisibility(View.GONE);
        membersRecycler = view.findViewById(R.id.invite_family_recyclerview);
        membersRecycler.setLayoutManager(layoutManager);
        // First load for this view; it also clears needsReload.
        fetchFamilyMembers();


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPause() {
        super.onPause();
        LoadingDialog.dismiss(getActivity());
        // Flags a reload so that returning, for example from the add or edit screen, refetches the
        // list in onResume.
        needsReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar rebuilt on every resume with featureName as its title.
        refreshToolbar();
        if (needsReload)
            fetchFamilyMembers();
    }

    private void refreshToolbar() {
        ((BaseActivity) requireActivity()).showToolbar();
        applyToolbarWithTitle(featureName, false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }


    private void showServiceMessage(String activeMessage) {
        if (getActivity() != null && !getActivity().isFinishing())
            AlertDialogs.showMessage(getActivity(), activeMessage, new DialogHelper.OnTourDismiss() {
                @Override
                public void onDismiss() {

                }
            });
    }


    /**
     * Invoked by the add button; sets the user-action flag, then opens the add-member screen.
     */
    public void openAddMember() {
        AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
        AddInviteMemberFragment fragment = new AddInviteMemberFragment();
        ((BaseActivity) getActivity()).loadFragment("invite_family_add_member", "InScreenUIOptions", fragment, true);
    }
}
