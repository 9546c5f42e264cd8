/*
 * Holds typed references to the home screen's pager, bottom navigation, tabs and floating button,
 * looked up once in the constructor. inflate inflates activity_home without a parent and hands the
 * root to bind, which creates the binding around it.
 */
package app.module.core.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import co.valmera.jrf.R;

/** Written by hand for layout activity_home, as the Android build's view binding would generate it. */
public final class ActivityHomeBinding implements ViewBinding {
    private final View root;
    public final ViewPager viewPagerHome;
    public final BottomNavigationView bottomView;
    public final TabLayout tabLayout;
    public final FloatingActionButton fab;

    private ActivityHomeBinding(View root) {
        this.root = root;
        // Each assignment casts the found view, so a mismatched view class under one of these ids
        // fails with ClassCastException here, while an absent id gives a null field.
        viewPagerHome = root.findViewById(R.id.viewPagerHome);
        bottomView = root.findViewById(R.id.bottomView);
        tabLayout = root.findViewById(R.id.tabLayout);
        fab = root.findViewById(R.id.fab);
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_home, null, false));
    }

    public static ActivityHomeBinding bind(View root) {
        return new ActivityHomeBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
