/*
 * Hosts the swipeable tutorial in frame_layout under a toolbar and closes when the toolbar's Up
 * arrow is tapped.
 */
package com.calviza.kumwellactivation.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.fragments.NewTutorialFragment;

/**
 * Shows the tutorial pages under a toolbar with an Up button.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        initInstances();
        // After recreation the fragment manager restores NewTutorialFragment by itself, so it is
        // added only on first launch; adding it again would put a second copy in the same
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout, new NewTutorialFragment())
                    .commit();
        }
    }

    private void initInstances(){
        //call custom toolbar and set action bar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            // finish() ends only this screen; the item is still passed on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
