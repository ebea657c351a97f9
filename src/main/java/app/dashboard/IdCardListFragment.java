/*
 * Shows the user's ID cards in a scrolling list and drives every card action through request-coded
 * API calls whose replies all arrive in onApiResponse. fetchIdCards sends request 41. A reply with
 * status 200 goes to handleIdCardResponse, which either reads the cards back from the local
 * database into showCards or swaps in the empty-state fragment. A swipe opens a confirmation
 * dialog, and deleteIdCard with sendDeleteRequest sends request 43. onDownloadRequested sends
 * request 51, whose reply is either enqueued as a file download or shared as text, depending on
 * downloadRequested. The fields clickLocked, reloadOnResume and tourEnabled are set and cleared
 * across the lifecycle callbacks to block repeat taps, repeat fetches and a repeated tooltip.
 */
package app.dashboard;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.DownloadIDCardApi;
import com.rennetra.api.IDCardGetAPI;
import com.rennetra.api.IDCardSDeleteAPI;
import com.rennetra.model.IdCardDBModel;
import com.rennetra.util.bubbleshowcase.ArrowPosition;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tour.AppTourHelper;
import app.idcard.IdCardAdapter;
import adapter.SwipeDeleteCallback;
import app.db.IdCardDbHelper;
import listener.NotificationActionListener;
import network.ApiResponse;
import showcase.ShowcaseBuilder;
import showcase.ShowcaseView;
import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/**
 * Passes itself as the callback to every API request it starts, so results come back through the
 * overridden onApiResponse and onApiError. It also serves as the listener for the card adapter.
 */
@SuppressWarnings("deprecation")
public class IdCardListFragment extends BaseFragment implements IdCardAdapter.Listener,View.OnClickListener
{
    private RecyclerView recyclerView;

    private BottomNavigationView bottomNavigation;
    private String authToken;
    private String title = "";
    private String cardTitle = "";
    /** The card whose download waits for the storage permissions; onRequestPermissionsResult asks for it again. */
    private String downloadCardId;
    /**
     * Set by the first tap that opens the add or edit screen, so later taps are ignored.
     * onCreateView, onResume and onStop clear it, and so does a failed attempt to open the screen.
     */
    private boolean clickLocked = false;
    /**
     * Rebuilt each time showCards gets a non-empty list and null before that, which is why the
     * delete reply checks it for null.
     */
    IdCardAdapter cardAdapter;
    /**
     * The screen this one was opened from, passed on as the source when the empty-state screen is
     * shown. The no-argument constructor leaves it null.
     */
    private String source;
    /**
     * Set by downloadIdCard and read by the request-51 reply: true enqueues a file download, false
     * shares the link.
     */
    private boolean downloadRequested = false;
    private ShowcaseView tourShowcase = null;
    /**
     * Kept so the runnable inside showCards can register this fragment as the adapter listener.
     */
    private IdCardListFragment fragmentInstance;
    /**
     * Static, so shared by all instances. The fetch in onCreateView clears it, so the onResume
     * that follows creation does not fetch a second time. onPause sets it again, so a later return
     * refetches.
     */
    private static boolean reloadOnResume = true;

    /**
     * The source is passed on to the empty-state screen. A fragment rebuilt by Android goes through
     * the no-argument constructor instead, which leaves it null.
     */
    public IdCardListFragment(String source)
    {
        this.source = source;
    }

    public IdCardListFragment()
    {

    }

    /**
     * Static guard for the add-button tooltip. onCreateView clears it, and the delayed runnable in
     * onResume shows the tip only while it is false and then sets it, so at most one tip appears
     * per view creation.
     */
    static boolean tourEnabled = true;

    // ----------    Lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Looks up views in the host activity, so the fragment must already be attached.
        // getActivity() is dereferenced here without a null check.
        bottomNavigation = getActivity().findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null)
        {
            bottomNavigation.getMenu();
        }
        // title starts empty, so this always loads the stored feature name, with the dialog app
        // name as the default. updateTitle replaces it on every resume.
        if (TextUtils.isEmpty(title))
        {
            title = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
        ((BaseActivity) getActivity()).showToolbar();

        // When the activity has a recorded page position for this screen, that position becomes
        // the current indicator position and is also stored in preferences.
        if (BaseActivity.pageIndicatorPositions != null && BaseActivity.pageIndicatorPositions.get("your_id_card") != null)
        {
            BaseActivity.pageIndicatorPos = BaseActivity.pageIndicatorPositions.get("your_id_card");
            AppPreferences.getInstance().putInt("page_indicator_pos", BaseActivity.pageIndicatorPos);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    ImageView addCardButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each new view clears the tap lock and the tooltip guard, so the add button and the tour
        // tip work again after coming back to this screen.
        clickLocked = false;
        fragmentInstance = this;
        tourEnabled = false;
        View view = inflater.inflate(R.layout.activity_dynamic_id_card_recycler_view, container, false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        RelativeLayout relativeLayout = view.findViewById(R.id.whole_relative);
        addCardButton = view.findViewById(R.id.add_card_btn);
        addCardButton.setVisibility(View.VISIBLE);
        // Opens the add-card screen at most once per lock. The loading dialog is shown before the
        // fragment transaction, and any exception releases the lock so the button can be tapped
        // again.
        addCardButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                AnalyticsLogger.logEvent(getActivity(), "ListItemSelected",
                        "AddNewIDCard", "your_id_card");

                try
                {
                    if (!clickLocked)
                    {
                        clickLocked = true;
                        LoadingDialog.show(getActivity());
                        // Marks a user action for the rating prompt. Only this path also sets the
                        // add-specific flag; onClick and onAddCardRequested do not.
                        AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                        AppPreferences.getInstance().putBoolean("App_Rater_user_action_add", true);
                        Fragment fragment = new IdCardAddFragment();
                        // The new fragment is recorded as the activity's current fragment before
                        // it is added.
                        BaseActivity.currentFragment = fragment;
                        ((BaseActivity) getActivity()).loadFragment("your_id_card_show", "InScreenUIOptions", fragment, true);
                    }
                } catch (Exception e)
                {
                    AnalyticsLogger.logException(getActivity(), e);
                    clickLocked = false;
                }
            }
        });

        // Fixes the list height to the screen height minus the height AppUtils reserves. For
        // example, a 2000 px screen with 400 px reserved gives a 1600 px list.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceHeight = displayMetrics.heightPixels;

        recyclerView = view.findViewById(R.id.dynamic_id_card_recycler_view);
        // The cast needs the list's parent in this layout to be a RelativeLayout; any other parent
        // would throw ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        lp.height = deviceHeight - AppUtils.getActionBarHeight(getActivity());
        recyclerView.setLayoutParams(lp);
        recyclerView.setNestedScrollingEnabled(true);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy)
            {
                super.onScrolled(rv, dx, dy);
                // Any dy of zero or less runs ScrollUpRunnable, so a callback with no vertical
                // movement is handled as scrolling up.
                if (dy > 0)
                {
                    getActivity().runOnUiThread(new ScrollDownRunnable(IdCardListFragment.this));
                } else
                {
                    getActivity().runOnUiThread(new ScrollUpRunnable(IdCardListFragment.this));
                }
            }
        });

        // Starts the request-41 fetch. This also clears reloadOnResume, so the onResume that
        // follows does not fetch again.
        fetchIdCards();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Coming back to this screen releases the tap lock taken when the add or edit screen was
        // opened.
        clickLocked = false;
        updateTitle();
        BaseActivity.toolbarView.setVisibility(View.VISIBLE);
        LoadingDialog.show(getActivity());

        // The dialog is dismissed after one second from a Timer thread, whether or not the fetch
        // below has finished. The fetch's own reply dismisses it as well.
        new Timer().schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                LoadingDialog.dismiss(getActivity());
            }
        }, 1000);

        if (reloadOnResume)
            fetchIdCards();

        //app rating
        long previousTime = 0;
        // Keeps the stored rating timestamp when it is more than 2000 ms in the past and otherwise
        // stores the current time. For example, stored 10000 with now at 15000 gives 5000 > 2000,
        // so 10000 is kept. With nothing stored, the default is the current time, the difference
        // is about 0, and the current time is written.
        try
        {
            previousTime = AppPreferences.getInstance().getLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            if ((System.currentTimeMillis() - previousTime > 0) && (System.currentTimeMillis() - previousTime > 2000))
            {
                AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", previousTime);
            }else
            {
                AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            }
        } catch (Exception e)
        {
            AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The tooltip's key is per user. The tooltip is scheduled only
        // while the preference under this key is false.
        String tourKey = AppPreferences.getInstance().getString("USER_ID", "") + "List_your_id_card_show";
        boolean showCaseItemVisited = AppPreferences.getInstance().getBoolean(tourKey, false);
        // The Handler is created on the main thread during onResume. Its runnable rechecks that
        // the activity is still alive, because the fragment may have left the screen within the
        // 600 ms.
        if (!showCaseItemVisited)
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!tourEnabled && getActivity() != null && !getActivity().isFinishing())
                    {
                        tourEnabled = true;
                        String toolTipText = getActivity().getResources().getString(R.string.add_btn_idcard);
                        String showCase_Title = "";
                        // The tooltip points at the add button, with an empty title and text taken
                        // from resources.
                        showTourTooltip(addCardButton, showCase_Title, toolTipText, "", tourKey);
                    }
                }
            }, 600);
    }

    private void updateTitle()
    {
        // requireActivity throws if the fragment is detached, unlike the getActivity checks used
        // elsewhere.
        title = requireActivity().getString(R.string.your_id_card);
        applyToolbarWithTitle(title, false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Marks the list as stale so the next onResume refetches, and closes any dialog left open
        // by a pending request.
        reloadOnResume = true;
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stopping also releases the tap lock, so a tap is accepted after the screen becomes
        // visible again.
        clickLocked = false;
    }




    // ---------- API handling
    private void fetchIdCards()
    {
        // Nothing is sent while detached or finishing, so no request starts without a host to show
        // its result.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // Cleared before sending; this is what stops the onResume right after creation from
        // starting a duplicate fetch.
        reloadOnResume = false;
        // The token defaults to null when none is stored and is passed to IDCardGetAPI unchanged.
        authToken = AppPreferences.getInstance().getString("authToken", null);
        LoadingDialog.show(getActivity());
        IDCardGetAPI idCardGetAPI;
        idCardGetAPI = new IDCardGetAPI(getActivity(), authToken);
        // Request code 41 is the value onApiResponse switches on to treat the reply as the card
        // list.
        idCardGetAPI.execute(41, this);
    }

    final void showAppTourIfNeeded()
    {
        // Builds per-user preference keys by prefixing each flag name with the stored user id.
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        String dashboardTourKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
        String sideMenuTourKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
        String bottomBarTourKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String appTourInfoIsReadyKey = userId + "APP_TOUR_INFO";

        String idCardTourKey = userId + "List_your_id_card_show";


        boolean isDashboardShown = AppPreferences.getInstance().getBoolean(dashboardTourKey, false);
        boolean isSideMenuShown = AppPreferences.getInstance().getBoolean(sideMenuTourKey, false);
        boolean isBottomBarShown = AppPreferences.getInstance().getBoolean(bottomBarTourKey, false);
        // This flag defaults to true, so when nothing is stored the condition below is false and
        // no request is made.
        boolean isTourInfoReady = AppPreferences.getInstance().getBoolean(appTourInfoIsReadyKey, true);

        boolean isPreviousCompleted = AppPreferences.getInstance().getBoolean(idCardTourKey, false);

        // Tour info is requested with code 68 only when the dashboard, side menu, bottom bar and
        // ID card tips are all marked as shown and the tour-info flag is stored as false. Both
        // callbacks ignore the result.
        if(isDashboardShown && isSideMenuShown && isBottomBarShown && isPreviousCompleted && !isTourInfoReady)
        {
            AnalyticsLogger.setUserId(getActivity(), userId);
            new AppTourHelper(getActivity()).execute(68,
                    new NotificationActionListener(){
                        @Override
                        public void onFailure(ApiResponse response)
                        {

                        }

                        @Override
                        public void onSuccess(ApiResponse response, int notification_type) {

                        }
                    });
        }
    }

    /**
     * Builds the delete request for the given card id and sends it.
     */
    final void deleteIdCard(String id)
    {
        String authToken;
        JSONObject object;
        authToken = AppPreferences.getInstance().getString("authToken", "");
        try
        {
            // Marks both sides of the card for deletion and sends the token in bearer form, plus
            // the timestamp as a string. If building the JSON throws, the exception is only
            // logged, and no request or dialog follows.
            object = new JSONObject();
            object.put("id", id);
            object.put("isFront", true);
            object.put("isBack", true);
            object.put("auth_token", "Bearer " + authToken);
            object.put("time_stamp", "" + AppUtils.getTimestamp());
            sendDeleteRequest(object);
        } catch (Exception e)
        {
            AnalyticsLogger.logException(getActivity(), e);
        }
    }

    /**
     * Show cards
     */
    private void showCards(final ArrayList cards)
    {
        System.gc();
        // The same check is repeated inside the runnable, because the activity can finish between
        // posting and running.
        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (getActivity() != null && !getActivity().isFinishing())
                        {
                            // A non-empty list gets a new adapter every time, with the view cache
                            // sized to the card count. For example, 5 cards keep 5 built rows. An
                            // empty list only hides the list; it does not switch to the empty
                            // screen.
                            if (cards.size() > 0)
                            {
                                recyclerView.setVisibility(View.VISIBLE);

                                cardAdapter = new IdCardAdapter(getActivity(), cards);

                                cardAdapter.setListener(fragmentInstance);
                                recyclerView.setItemViewCacheSize(cards.size());
                                recyclerView.setAdapter(cardAdapter);

                                // A new ItemTouchHelper is created and attached on each refresh.
                                attachSwipeToDelete();
                                cardAdapter.notifyDataSetChanged();

                            } else
                            {
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
    }

    private void sendDeleteRequest(JSONObject object)
    {
        IDCardSDeleteAPI idCardSDeleteAPI;
        final String authToken;
        authToken = AppPreferences.getInstance().getString("authToken", "");
        // The token is read again for the API constructor, so it reaches IDCardSDeleteAPI both in
        // the JSON body and as an argument. Code 43 sends the reply to the delete branch of
        // onApiResponse.
        idCardSDeleteAPI = new IDCardSDeleteAPI(getActivity(), authToken, object);
        idCardSDeleteAPI.execute(43, this);
        // The loading dialog is shown only after the request has been started.
        LoadingDialog.show(getActivity());
    }

    //----------- Add/Edit/Delete event handling/
    private void attachSwipeToDelete()
    {
        SwipeDeleteCallback swipeDeleteCallback = new SwipeDeleteCallback(getContext())
        {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                // When viewHolder.getAdapterPosition() is not less than the card count, the adapter is refreshed
                // instead of asking to delete. Otherwise the same value indexes the card list to
                // name the card in the dialog.
                if (viewHolder.getAdapterPosition() >= cardAdapter.getCards().size())
                {
                    cardAdapter.refresh();
                } else
                {
                    try
                    {
                        final int position = viewHolder.getAdapterPosition();
                        String title = getString(R.string.app_name_in_dialog);
                        String message = "Are you sure you want to delete " +
                                ((IdCardDBModel.IdCards) cardAdapter.getCards().get(position)).getName() + "?";
                        String positive = getString(R.string.yes);
                        String negative = getString(R.string.no);

                        // The index is captured before the dialog opens and passed to
                        // ConfirmYesListener; ConfirmNoListener gets only the callback.
                        AlertDialogs.showConfirmDialog(requireActivity(), title, message, positive, negative, false, new ConfirmYesListener(IdCardListFragment.this, position), new ConfirmNoListener(IdCardListFragment.this));

                    } catch (Exception e)
                    {
                        AnalyticsLogger.logException(getActivity(), e);
                    }
                }
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeDeleteCallback);
        itemTouchhelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Requests the card link; type 0 shares it, any other type downloads the file.
     */
    private void downloadIdCard(int type, String id)
    {
        // Returns early when detached, so downloadRequested keeps its previous value and no
        // request is sent.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        reloadOnResume = false;
        // Records the mode for the request-51 reply. Type 0 selects sharing, and any other value,
        // such as 1, selects a file download.
        if (type == 0)
            downloadRequested = false;
        else
            downloadRequested = true;

        LoadingDialog.show(getActivity());
        DownloadIDCardApi downloadIDCardApi;
        downloadIDCardApi = new DownloadIDCardApi(getActivity(), type, id);
        // Code 51 sends the reply to the download-or-share branch of onApiResponse.
        downloadIDCardApi.execute(51, this);
    }

    ////------ Tour tip

    private ShowcaseView showTourTooltip(final View view, final String title, final String text, final String nextTitle, final String tourKey)
    {
        try
        {
            // The showcase is built on the UI thread with a right-pointing arrow, a highlighted
            // target, a fixed text size of 16 and an AppUtils typeface, and it reports to
            // IdCardListTourListener. Failures are only printed.
            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tourShowcase = new ShowcaseBuilder(getActivity()).title(title).description(text).arrowPosition(ArrowPosition.RIGHT).backgroundColor(getActivity().getResources().getColor(R.color.app_tour_popup, null)).textColor(Color.BLACK).gravity(Gravity.CENTER).textSize(16).showOnce(false).closeActionEnabled(false).highlightTarget(true).typeface(AppUtils.getTourTypeface(getActivity())).listener(new IdCardListTourListener(IdCardListFragment.this)).targetView(view).show();
                    }
                });
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return tourShowcase;
    }

    /**
     * Shows the stored cards, or the empty screen when there are none
     */
    private void handleIdCardResponse(IdCardDBModel dbModel)
    {
        // The server model only decides which screen to show. The rows actually displayed are read
        // from the local database by loadCardsFromDb. A zero count replaces this fragment with the
        // empty-state screen, with source passed on.
        if (dbModel.getIdCards().size() > 0)
        {
            loadCardsFromDb();
        } else
        {
            IdCardEmptyFragment idCardEmptyFragment = new IdCardEmptyFragment();
            ((BaseActivity) requireActivity()).loadFragment("your_id_card", source, idCardEmptyFragment, false);
        }
    }

    /**
     * Load all the cards from DB
     */
    private void loadCardsFromDb()
    {
        // The cursor is closed in finally on every path, after cursorToList has read it. A null or
        // empty cursor leaves the current list as it was.
        Cursor c = null;
        try
        {
            c = IdCardDbHelper.getInstance().getIdCardsCursor();
            if (c != null && c.getCount() > 0)
                showCards(IdCardDbHelper.getInstance().cursorToList(c));
        } catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally
        {
            if (c != null)
                c.close();
        }
    }



    //------  IdCardAdapter.Listener methods
    @Override
    public void onCardSelected(String cardId, String cardTitle, String frontUrl, String backUrl)
    {
        // The event is logged on every tap, even one that the lock then ignores.
        AnalyticsLogger.logEvent(getActivity(), "ListItemSelected",
                cardTitle, "your_id_card");

        try
        {
            if (!clickLocked)
            {
                clickLocked = true;
                LoadingDialog.show(getActivity());
                // The bundle carries the id, the name and both image URLs, so IdCardAddFragment
                // opens with an existing card's data instead of as a blank add screen.
                Bundle bundle = new Bundle();
                bundle.putString("id_card_id", cardId);
                bundle.putString("id_card_name", cardTitle);
                bundle.putString("id_card_front_url", frontUrl);
                bundle.putString("id_card_back_url", backUrl);
                AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                BaseActivity.currentFragment = new IdCardAddFragment();
                BaseActivity.currentFragment.setArguments(bundle);
                ((BaseActivity) getActivity()).loadFragment("your_id_card_show", "InScreenUIOptions", BaseActivity.currentFragment, true);
            }
        } catch (Exception e)
        {
            AnalyticsLogger.logException(getActivity(), e);
            clickLocked = false;
        }
    }

    // ---------- View.OnClickListener methods
    @Override
    public void onClick(View view)
    {
        // Follows the same flow as the add button's listener but sets only the general rating
        // flag, not the add-specific one.
        AnalyticsLogger.logEvent(getActivity(), "ListItemSelected",
                "AddNewIDCard", "your_id_card");

        try
        {
            if (!clickLocked)
            {
                clickLocked = true;
                AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                LoadingDialog.show(getActivity());
                IdCardAddFragment fragment = new IdCardAddFragment();
                BaseActivity.currentFragment = fragment;
                ((BaseActivity) getActivity()).loadFragment("your_id_card_show", "InScreenUIOptions", BaseActivity.currentFragment, true);
            }
        } catch (Exception e)
        {
            AnalyticsLogger.logException(getActivity(), e);
            clickLocked = false;
        }
    }





    //-------- API response

    @Override
    public void onApiError(APIBaseClass apiClass, final ConnectionResponse response)
    {
        // Base error handling runs first, then the loading dialog is closed for any failed
        // request.
        super.onApiError(apiClass, response);
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onApiResponse(APIBaseClass apiClass, final int requestCode)
    {
        // The dialog is dismissed for every request code before branching.
        LoadingDialog.dismiss(getActivity());
        switch (requestCode)
        {
            case 41:
                IDCardGetAPI idCardGetAPI = (IDCardGetAPI) apiClass;
                // Only a non-null response with status 200 counts as success; anything else shows
                // a generic error toast.
                if (idCardGetAPI.getListResponse() != null && idCardGetAPI.getListResponse().getStatus_code() == 200)
                {
                    IdCardDBModel dbModel = idCardGetAPI.getIdCardModel();
                    handleIdCardResponse(dbModel);
                } else
                {
                    Toast.makeText(getActivity(), getString(R.string.some_error_text), Toast.LENGTH_LONG).show();
                }
                break;
            case 43:
                IDCardSDeleteAPI idCardSDeleteAPI = (IDCardSDeleteAPI) apiClass;

                // After a successful delete, the stored card count is set to 0 and the empty
                // screen replaces this one only when the adapter held exactly one row. With more
                // rows, this branch does not refresh the list.
                if (idCardSDeleteAPI.getDeleteResponse() != null && idCardSDeleteAPI.getDeleteResponse().getStatus_code() == 200)
                {
                    AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                    if (cardAdapter != null)
                    {
                        if (cardAdapter.getItemCount() == 1)
                        {
                            AppPreferences.getInstance().putInt("id_card_count", 0);
                            IdCardEmptyFragment idCardEmptyFragment = new IdCardEmptyFragment();
                            ((BaseActivity) getActivity()).loadFragment("your_id_card", "InScreenUIOptions", idCardEmptyFragment, false);
                        }
                    }
                } else
                {
                    Toast.makeText(getActivity(), getString(R.string.some_error_text), Toast.LENGTH_LONG).show();
                }
                break;
            case 51:
                LoadingDialog.dismiss(getActivity());
                DownloadIDCardApi downloadIDCardApi = (DownloadIDCardApi) apiClass;

                if (downloadIDCardApi.getDownloadResponse() != null && downloadIDCardApi.getDownloadResponse().getStatus_code() == 200)
                {
                    AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                    // The redirect path from the reply is appended to a fixed host prefix to form
                    // the full link.
                    String downloadLink = getString(R.string.server_url) + downloadIDCardApi.getDownloadResponse().getRedirectUrl();
                    if (downloadRequested)
                    {
                        // When DownloadManager can be used and, before Android 10 (which no longer
                        // needs them for the Downloads folder), either storage permission is
                        // missing, permissions are requested with code 1 and this reply ends
                        // without downloading anything; onRequestPermissionsResult asks again.
                        if (AppUtils.canUseDownloadManager(getActivity()))
                        {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                            {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            } else
                            {
                                if (TextUtils.isEmpty(downloadLink))
                                    Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_LONG).show();
                                else
                                {
                                    try
                                    {
                                        Uri downloadUri = Uri.parse(downloadLink);
                                        // The file is saved as cardTitle plus ".pdf" in the public
                                        // Downloads folder, with a notification when it completes.
                                        // cardTitle was set in onDownloadRequested before the
                                        // request.
                                        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                                        request.setVisibleInDownloadsUi(true);
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        request.setTitle(cardTitle);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                        {
                                            request.allowScanningByMediaScanner();
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        }

                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, cardTitle + ".pdf");
                                        downloadManager.enqueue(request);
                                    } catch (Exception e)
                                    {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                        startActivity(intent);
                                    }
                                }
                            }
                        } else
                        {
                            // When DownloadManager cannot be used, the link goes straight to any
                            // app that can view it.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                            startActivity(i);
                        }
                    } else
                    {
                        if (!TextUtils.isEmpty(downloadLink))
                        {
                            try
                            {

                                // Shares the link as plain text through a chooser, with the app
                                // name as the subject and a note that the link expires after 30
                                // minutes.
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.app_name_in_dialog));
                                String st = "\n" + "Dear Provider,\nPlease download ID card from " + downloadLink + "\n\n";
                                sendIntent.putExtra(Intent.EXTRA_TEXT, st + "This download url is valid for 30 minutes. You are requested to treat this as confidential information.\n\n");

                                startActivity(Intent.createChooser(sendIntent, getActivity().getString(R.string.share_text)));
                            } catch (Exception e)
                            {
                                Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_LONG).show();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        } else
                        {
                            Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    //----- IdCardAdapter.Listener method
    @Override
    public void onAddCardRequested()
    {

        // Adapter-driven version of the add flow; it behaves the same as onClick, including the
        // tap lock.
        AnalyticsLogger.logEvent(getActivity(), "ListItemSelected",
                "AddNewIDCard", "your_id_card");

        try
        {
            if (!clickLocked)
            {
                clickLocked = true;
                LoadingDialog.show(getActivity());
                IdCardAddFragment fragment = new IdCardAddFragment();
                BaseActivity.currentFragment = fragment;
                ((BaseActivity) getActivity()).loadFragment("your_id_card_show", "InScreenUIOptions", BaseActivity.currentFragment, true);
            }
        } catch (Exception e)
        {
            AnalyticsLogger.logException(getActivity(), e);
            clickLocked = false;
        }
    }

    @Override
    public void onDownloadRequested(int type, String id, String title)
    {
        // cardTitle is stored before the request starts, so the reply can use it for the
        // download's title and file name.
        LoadingDialog.show(getActivity(),false);
        cardTitle = title;
        downloadCardId = id;
        downloadIdCard(type, id);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the storage request of the download reply; once both are granted the download runs again.
        if (requestCode == 1 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            downloadIdCard(1, downloadCardId);
    }
}
