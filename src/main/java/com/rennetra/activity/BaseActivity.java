/*
 * The home shell of a signed-in user: the screens open in container_body under the top toolbar,
 * with the bottom bar and the side menu built from the features of the login reply. The current
 * screen, its name and the bottom-bar indicator are static, since the screens read them. It opens
 * the dashboard first and then the screen its extras ask for, shows the new-message alert, offers
 * fingerprint login after the first login, and runs the bottom-bar and side-menu steps of the app
 * tour once the dashboard's steps are done.
 */
package com.rennetra.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.recode.mybenefitplace.R;
import com.rennetra.model.FeatureModel;
import com.rennetra.util.bubbleshowcase.ArrowPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import app.dashboard.DashboardFragment;
import app.dashboard.WellnessFragment;
import app.dashboard.NotificationListFragment;
import cache.CacheStore;
import showcase.ShowcaseBuilder;
import showcase.ShowcaseView;
import showcase.TourListener;
import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;

public class BaseActivity extends TimerActivity {

    /** The id of the bottom bar's hidden item, checked while no item stands for the screen. */
    public static final int HIDDEN_ITEM = 4;
    private static final String NOTIFICATION_RECEIVED = "com.recode.broadcast.NOTIFICATION_RECEIVED";

    /** The screen in container_body, kept by loadFragment and after a back press. */
    public static Fragment currentFragment;
    /** The simple class name of currentFragment, "" before the first screen. */
    public static String currentScreenName = "";
    public static BottomNavigationView bottomNavigation;
    public static View toolbarView;
    /**
     * Bottom-bar item id by feature key, and by the class name of the screen last opened for that
     * key (BaseFragment looks the current screen up by its class name).
     */
    public static HashMap<String, Integer> pageIndicatorPositions = new HashMap<>();
    /** The checked bottom-bar item id, mirrored to the pref page_indicator_pos. */
    public static int pageIndicatorPos = HIDDEN_ITEM;
    /** The licence of the signed-in user (pref strive_user_type), for analytics. */
    public static String analyticsUserType = "";
    /** When true, no tour bubble is shown. */
    public static boolean isTourSuppressed = false;
    /** Whether this screen was opened from a notification (extra NF). */
    public static boolean isFromNotification = false;
    public static boolean X = false;
    /** Retries made in a row to find the anchor of a bottom-bar tour step (NavigationRetryRunnable stops at two). */
    public static int retryCount = 0;

    /** The loading overlay over the screen. */
    public View loadingView;

    /** The fingerprint prompt's OK: fingerprint login on for the signed-in email. */
    public DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
        AppPreferences.getInstance().putBoolean("is_finger_print_enable", true);
        AppUtils.setFingerprintEnabled(AppPreferences.getInstance().getString("EMAIL_ID", "").trim(), true);
    };
    /** The fingerprint prompt's Later: nothing changes. */
    public DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Timer navigationTimer;
    private DrawerLayout drawerLayout;
    private TextView titleView;
    private TextView badgeView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView searchIcon;
    private ImageView bellIcon;
    private View container;
    private ArrayList<FeatureModel> bottomBarFeatures = new ArrayList<>();
    private ArrayList<FeatureModel> sideMenuFeatures = new ArrayList<>();
    private int tourStep;
    private boolean tourRunning;

    /** A new message: the alert, the unread count and the badges (NewMessageRunnable). */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new NewMessageRunnable(new ActivityHost(BaseActivity.this), intent));
        }
    };

    /** Holds the activity for the runnables and timer tasks posted on its behalf. */
    static class ActivityHost {
        final BaseActivity activity;

        ActivityHost(BaseActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbarView = findViewById(R.id.topToolBar);
        titleView = findViewById(R.id.toolbar_titleTv);
        badgeView = findViewById(R.id.toolbar_badge);
        leftIcon = findViewById(R.id.toolbar_left_icon);
        rightIcon = findViewById(R.id.toolbar_right_icon);
        searchIcon = findViewById(R.id.toolbar_search_icon);
        bellIcon = findViewById(R.id.toolbar_bell_icon);
        container = findViewById(R.id.container_body);
        loadingView = findViewById(R.id.loading_overlay);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        ListView sideMenu = findViewById(R.id.side_menu_list);

        leftIcon.setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        rightIcon.setOnClickListener(v -> showHome());
        bellIcon.setOnClickListener(v -> loadFragment("oehub", "Toolbar", new NotificationListFragment(), true));
        bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        bottomNavigation.setOnItemSelectedListener(item -> onBottomBarItemSelected(item.getItemId()));
        sideMenu.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            openFeature(sideMenuFeatures.get(position));
        });
        // A screen shown again by a back press gets its view back before it resumes, so the
        // current screen is in step when BaseFragment.onResume reads it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                if (f.getId() == R.id.container_body) {
                    setCurrentFragment(f);
                }
            }
        }, false);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(NOTIFICATION_RECEIVED));

        analyticsUserType = AppPreferences.getInstance().getString("strive_user_type", "");
        buildMenus(sideMenu);
        if (savedInstanceState == null) {
            loadFragment("dashboard", AppPreferences.getInstance().getString("landing_screen_feature_name", ""),
                    "LoginScreen", new DashboardFragment(), false);
            openFromExtras(getIntent());
        }
        if (AppPreferences.getInstance().getBoolean("wellnessConsent", false)) BackgroundSyncWorker.schedule(this);
        offerFingerprintLogin();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("refresh", false)) {
            buildMenus(findViewById(R.id.side_menu_list));
        }
        openFromExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTimerActivity.currentActivity = this;
        refreshUnreadCount();
        updateNavigation();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        handler.removeCallbacksAndMessages(null);
        if (navigationTimer != null) {
            navigationTimer.cancel();
        }
        if (ScreenTimerActivity.currentActivity == this) {
            ScreenTimerActivity.currentActivity = null;
        }
        // A newer BaseActivity may already have bound its own views.
        if (bottomNavigation != null && bottomNavigation.getContext() == this) {
            bottomNavigation = null;
            toolbarView = null;
        }
        super.onDestroy();
    }

    /** Closes the side menu if it is open; otherwise goes back a screen (or leaves). */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        dismissLoading();
        super.onBackPressed();
    }

    /**
     * Shows {@code fragment} in container_body, logged under {@code key} with its feature
     * {@code name} and the {@code source} it was opened from; with {@code addToBackStack} back
     * returns to the screen before.
     */
    public void loadFragment(String key, String name, String source, Fragment fragment, boolean addToBackStack) {
        AnalyticsLogger.logScreenView(this, key, name, source, getSessionElapsed());
        setCurrentFragment(fragment);
        Integer position = pageIndicatorPositions.get(key);
        if (position != null) {
            pageIndicatorPositions.put(currentScreenName, position);
        } else {
            pageIndicatorPositions.remove(currentScreenName);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(key);
        }
        transaction.commitAllowingStateLoss();
    }

    /** The same, with the stored feature_name as the name. */
    public void loadFragment(String key, String source, Fragment fragment, boolean addToBackStack) {
        loadFragment(key, AppPreferences.getInstance().getString("feature_name", ""), source, fragment, addToBackStack);
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
        currentScreenName = fragment == null ? "" : fragment.getClass().getSimpleName();
    }

    @Override
    public void setTitle(CharSequence title) {
        setToolbarTitle(title == null ? "" : title.toString());
    }

    public void setToolbarTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showToolbar() {
        toolbarView.setVisibility(View.VISIBLE);
    }

    public void setToolbarHidden(boolean hidden) {
        toolbarView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /** Shows or hides the bottom bar; with no bottom-bar features there is none to show. */
    public void setNavigationVisible(boolean visible) {
        bottomNavigation.setVisibility(visible && !bottomBarFeatures.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The screen's background colour (pref dashboard_color_bg); "" leaves it. */
    public void setBackgroundColor(String color) {
        Integer parsed = parseColor(color);
        if (parsed != null) {
            container.setBackgroundColor(parsed);
        }
    }

    /** Tints the toolbar's title and icons with {@code color} and shows or hides the side icons. */
    public void setToolbarColors(String color, boolean showLeftIcon, boolean showRightIcon) {
        leftIcon.setVisibility(showLeftIcon ? View.VISIBLE : View.GONE);
        rightIcon.setVisibility(showRightIcon ? View.VISIBLE : View.GONE);
        Integer parsed = parseColor(color);
        if (parsed != null) {
            titleView.setTextColor(parsed);
            for (ImageView icon : new ImageView[]{leftIcon, rightIcon, searchIcon, bellIcon}) {
                icon.setColorFilter(parsed);
            }
        }
    }

    public void setNotificationsVisible(boolean visible) {
        bellIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        refreshUnreadCount();
    }

    public void setSearchVisible(boolean visible) {
        searchIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The toolbar's background (a colour or an image); null leaves it. */
    public void setToolbarBackground(Drawable drawable) {
        if (drawable != null) {
            toolbarView.setBackground(drawable);
        }
    }

    /** Locks the side menu closed, or unlocks it. */
    public void setMenuEnabled(boolean enabled) {
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        leftIcon.setEnabled(enabled);
    }

    public void dismissAllDialogs() {
        AlertDialogs.dismissAll(this);
        AlertDialogs.dismiss();
        LoadingDialog.dismiss(this);
    }

    /** True while the loading overlay or the side menu covers the screen. */
    public boolean isOverlayVisible() {
        return loadingView.getVisibility() == View.VISIBLE || drawerLayout.isDrawerVisible(GravityCompat.START);
    }

    public void dismissLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /** The toolbar's badge from the stored unread count. */
    public void refreshUnreadCount() {
        int count = AppPreferences.getInstance().getInt("unread_count", 0);
        badgeView.setText(String.valueOf(count));
        badgeView.setVisibility(count > 0 && bellIcon.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /** The badge of the message hub's bottom-bar item from the stored unread count. */
    public void updateNavigation() {
        Integer id = pageIndicatorPositions.get("oehub");
        if (id == null) {
            return;
        }
        int count = AppPreferences.getInstance().getInt("unread_count", 0);
        if (count > 0) {
            bottomNavigation.getOrCreateBadge(id).setNumber(count);
        } else {
            bottomNavigation.removeBadge(id);
        }
    }

    public void showMessageDialog(String title, String message, String button) {
        AlertDialogs.showChoiceDialog(this, title, message, button, null, "", null);
    }

    /** Writes to {@code ref}, an email address or a mailto: link. */
    public void openEmail(String ref, String key) {
        AnalyticsLogger.logEvent(this, "Email", key);
        String address = ref.startsWith("mailto:") ? ref.substring("mailto:".length()) : ref;
        startOutside(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /**
     * Dials {@code ref}, a phone number or a tel: link; an sms:, smsto:, mms: or mmsto: link opens
     * the messaging app.
     */
    public void openPhone(String ref, String tag) {
        AnalyticsLogger.logEvent(this, "Phone", tag);
        if (ref.startsWith("tel:")) {
            startOutside(new Intent(Intent.ACTION_DIAL, Uri.parse(ref)));
        } else if (ref.startsWith("sms") || ref.startsWith("mms")) {
            startOutside(new Intent(Intent.ACTION_VIEW, Uri.parse(ref)));
        } else {
            startOutside(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppUtils.unformatPhoneNumber(ref))));
        }
    }

    /** Opens {@code url} outside the app. */
    public void openExternalLink(String url, String tag) {
        AnalyticsLogger.logExternalLink(this, tag, url, analyticsUserType);
        startOutside(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The dashboard's steps of the app tour are done: the bottom-bar steps follow, then the side
     * menu's, each once per user.
     */
    public void onDashboardTourFinished() {
        dismissLoading();
        if (tourRunning || isTourSuppressed) {
            return;
        }
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        if (!AppPreferences.getInstance().getBoolean(userId + "BOTTOM_BAR_APP_TOUR_SHOWN", false) && !bottomBarFeatures.isEmpty()) {
            tourRunning = true;
            retryCount = 0;
            scheduleBottomBarStep(0);
        } else if (!AppPreferences.getInstance().getBoolean(userId + "SIDE_MENU_APP_TOUR_SHOWN", false) && !sideMenuFeatures.isEmpty()
                && leftIcon.isShown()) {
            tourRunning = true;
            navigateTo(leftIcon, -1, null, getString(R.string.side_menu_tour_title), getString(R.string.side_menu_tour_text), "");
        }
    }

    /**
     * Shows the tour bubble of bottom-bar item {@code index} (or of the side menu's icon, for -1)
     * on {@code anchor}; closing it moves the tour on.
     */
    public void navigateTo(View anchor, final int index, FeatureModel item, String title, String subtitle, String note) {
        if (isFinishing()) {
            return;
        }
        AnalyticsLogger.logTourEvent(this, "AppTour", item == null ? "SideMenu" : item.getFeature_key());
        new ShowcaseBuilder(this).title(title)
                .description(TextUtils.isEmpty(note) ? subtitle : subtitle + "\n" + note)
                .arrowPosition(index < 0 ? ArrowPosition.TOP : ArrowPosition.BOTTOM)
                .backgroundColor(ContextCompat.getColor(this, R.color.app_tour_popup))
                .textColor(Color.BLACK)
                .listener(new TourListener() {
                    @Override
                    public void onTargetClick(ShowcaseView tour) {
                        onTourStepClosed(index);
                    }

                    @Override
                    public void onSkip(ShowcaseView tour) {
                        onTourStepClosed(index);
                    }

                    @Override
                    public void onHidden(ShowcaseView tour) {
                    }

                    @Override
                    public void onShown(ShowcaseView tour) {
                    }
                })
                .targetView(anchor).show();
    }

    /** Looks for the current step's anchor again (it was not laid out yet). */
    public void retryNavigation() {
        scheduleBottomBarStep(tourStep);
    }

    /** Builds the bottom bar (ids 0..3 and the hidden 4) and the side menu from the stored features. */
    private void buildMenus(ListView sideMenu) {
        bottomBarFeatures = readFeatures("bottom_bar_icons_key");
        sideMenuFeatures = readFeatures("side_menu_icons_key");
        Menu menu = bottomNavigation.getMenu();
        menu.clear();
        HashMap<String, Integer> positions = new HashMap<>();
        for (int i = 0; i < bottomBarFeatures.size() && i < HIDDEN_ITEM; i++) {
            FeatureModel feature = bottomBarFeatures.get(i);
            menu.add(Menu.NONE, i, i, feature.getDisplay_name()).setIcon(R.drawable.ic_bottom_bar_item);
            positions.put(feature.getFeature_key(), i);
        }
        menu.add(Menu.NONE, HIDDEN_ITEM, HIDDEN_ITEM, "").setIcon(R.drawable.ic_bottom_bar_item).setVisible(false).setChecked(true);
        pageIndicatorPositions = positions;
        pageIndicatorPos = HIDDEN_ITEM;
        bottomNavigation.setVisibility(bottomBarFeatures.isEmpty() ? View.GONE : View.VISIBLE);

        ArrayList<String> names = new ArrayList<>();
        for (FeatureModel feature : sideMenuFeatures) {
            names.add(feature.getDisplay_name());
        }
        sideMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setMenuEnabled(!sideMenuFeatures.isEmpty());
    }

    private ArrayList<FeatureModel> readFeatures(String key) {
        try {
            ArrayList<FeatureModel> features = new Gson().fromJson(CacheStore.getInstance().get(key),
                    new TypeToken<ArrayList<FeatureModel>>() { }.getType());
            if (features != null) {
                return features;
            }
        } catch (JsonSyntaxException e) {
            AnalyticsLogger.logException(this, e);
        }
        return new ArrayList<>();
    }

    /** NF opens the message hub, a wellness notification the wellness leaderboard. */
    private void openFromExtras(Intent intent) {
        String userId = intent.getStringExtra("USER_ID");
        if (!TextUtils.isEmpty(userId)) {
            AppPreferences.getInstance().putString("USER_ID", userId);
        }
        isFromNotification = intent.getBooleanExtra("NF", false);
        if (isFromNotification) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("NF", true);
            NotificationListFragment fragment = new NotificationListFragment();
            fragment.setArguments(arguments);
            openFromNotification("oehub", fragment);
        } else if (intent.getBooleanExtra("Notification_wellness", false) || "NW_ACTION".equals(intent.getAction())) {
            openFromNotification("wellness", WellnessFragment.getInstance());
        }
    }

    private void openFromNotification(String key, Fragment fragment) {
        loadingView.setVisibility(View.VISIBLE);
        loadFragment(key, "Notification", fragment, true);
        handler.postDelayed(new HideLoadingRunnable(new ActivityHost(this)), 1000);
    }

    private boolean onBottomBarItemSelected(int id) {
        if (id >= bottomBarFeatures.size() || id == HIDDEN_ITEM) {
            return false;
        }
        openFeature(bottomBarFeatures.get(id));
        pageIndicatorPos = id;
        AppPreferences.getInstance().putInt("page_indicator_pos", id);
        return true;
    }

    /** Opens a bottom-bar or side-menu feature the way the dashboard opens its tile. */
    private void openFeature(FeatureModel feature) {
        showHome().handleFeatureClick(feature);
    }

    /** Goes back to the dashboard at the bottom of the screens, opening a new one if there is none. */
    private DashboardFragment showHome() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment root = fm.findFragmentById(R.id.container_body);
        if (root instanceof DashboardFragment) {
            return (DashboardFragment) root;
        }
        DashboardFragment dashboard = new DashboardFragment();
        loadFragment("dashboard", AppPreferences.getInstance().getString("landing_screen_feature_name", ""),
                "Toolbar", dashboard, false);
        fm.executePendingTransactions();
        return dashboard;
    }

    /** After the first login, offers fingerprint login once, if the device can use it. */
    private void offerFingerprintLogin() {
        if (!AppPreferences.getInstance().getBoolean("is_first_login", false)) {
            return;
        }
        AppPreferences.getInstance().putBoolean("is_first_login", false);
        String email = AppPreferences.getInstance().getString("EMAIL_ID", "").trim();
        if (!AppUtils.isFingerprintEnabled(email) && BiometricManager.from(this)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
            handler.postDelayed(new FingerprintPromptRunnable(new ActivityHost(this)), 1000);
        }
    }

    private void scheduleBottomBarStep(int step) {
        tourStep = step;
        FeatureModel item = bottomBarFeatures.get(step);
        ViewGroup items = (ViewGroup) bottomNavigation.getChildAt(0);
        View anchor = bottomNavigation.isShown() && items != null ? items.getChildAt(step) : null;
        if (navigationTimer == null) {
            navigationTimer = new Timer();
        }
        navigationTimer.schedule(new NavigationTimerTask(new ActivityHost(this), anchor, step, item,
                item.getDisplay_name(), getString(R.string.bottom_bar_tour_text)), 500);
    }

    private void onTourStepClosed(int index) {
        if (index >= 0 && index + 1 < Math.min(bottomBarFeatures.size(), HIDDEN_ITEM)) {
            scheduleBottomBarStep(index + 1);
            return;
        }
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        if (index >= 0) {
            AppPreferences.getInstance().putBoolean(userId + "BOTTOM_BAR_APP_TOUR_SHOWN", true);
        } else {
            AppPreferences.getInstance().putBoolean(userId + "SIDE_MENU_APP_TOUR_SHOWN", true);
            AppPreferences.getInstance().putBoolean(userId + "isShowcase_SideMenu", true);
        }
        tourRunning = false;
        onDashboardTourFinished();
    }

    private Integer parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            AnalyticsLogger.logException(this, e);
            return null;
        }
    }

    private void startOutside(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(this, getString(R.string.no_app_to_open));
        }
    }
}
