package com.rennetra.activity;
import androidx.fragment.app.Fragment;
import android.graphics.drawable.Drawable;
public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    public void loadFragment(String key, String name, String source, Fragment f, boolean b) {}
    public void loadFragment(String key, String source, Fragment f, boolean b) {}
    public void openPhone(String ref, String tag) {}
    public void openEmail(String ref, String tag) {}
    public void openExternalLink(String ref, String tag) {}
    public void setToolbarTitle(String t) {}
    public void setNavigationVisible(boolean b) {}
    public void setToolbarHidden(boolean b) {}
    public void setBackgroundColor(String b) {}
    public void setToolbarColors(String s, boolean a, boolean b) {}
    public void setNotificationsVisible(boolean b) {}
    public void setSearchVisible(boolean b) {}
    public void setToolbarIcon(Drawable d) {}
}
