/*
 * Fills the about screen with the app name and the installed version, and closes the screen when
 * the toolbar's Up arrow is tapped.
 */
package com.calviza.kumwellactivation.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.calviza.kumwellactivation.R;

/**
 * Shows the app name and version.
 */
public class AboutActivity extends AppCompatActivity {
    private TextView txt_about_name;
    private TextView txt_about_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initInstances();
    }

    private void initInstances(){
        //call custom toolbar and set action bar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Shows the Up arrow; a tap on it reaches onOptionsItemSelected with the id
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txt_about_name = (TextView) findViewById(R.id.txt_about_name);
        txt_about_version = (TextView) findViewById(R.id.txt_about_version);

        txt_about_name.setText(getString(R.string.app_name));
        try {
            // Looks up this app's own package with no flags; on NameNotFoundException the version
            // label keeps whatever text the layout gave it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txt_about_version.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            // finish() closes only this screen; the item is still passed on to the superclass
            // afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
