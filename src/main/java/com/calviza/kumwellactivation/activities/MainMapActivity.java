/*
 * Shows one of two fragments in frame_layout, chosen by the bottom navigation bar: the map
 * fragment at first launch and on nav_map, the settings fragment on nav_setting. Every switch
 * first empties the fragment back stack and then puts in a newly created fragment, so a tab never
 * keeps the state it had before.
 */
package com.calviza.kumwellactivation.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.fragments.MainMapFragment;
import com.calviza.kumwellactivation.fragments.SettingFragment;

/**
 * Hosts the map and the settings fragments, switched by a bottom navigation bar.
 */
public class MainMapActivity extends AppCompatActivity {
    private BottomNavigationView bottom_navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_map);
        initInstances();
        // After recreation the fragment manager restores the fragment that was shown, so one is
        // created here only on first launch; replacing it anyway would discard the restored
        // fragment.
        if (savedInstanceState == null) {
            replaceFragment(MainMapFragment.newInstance());
        }
    }

    private void initInstances(){
        bottom_navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottom_navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.nav_setting) {
                    replaceFragment(SettingFragment.newInstance());
                } else if (id == R.id.nav_map) {
                    replaceFragment(MainMapFragment.newInstance());
                }
                // Returning true marks the tapped item as selected, including an id that neither
                // branch matches.
                return true;
            }
        });
    }

    private void replaceFragment(Fragment fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, and the replace
        // below is not added to the back stack, so Back leaves the activity instead of returning
        // to the previous tab.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .commit();
    }
}
