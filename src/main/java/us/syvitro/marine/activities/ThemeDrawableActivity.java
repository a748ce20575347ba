/*
 * Hosts the theme background chooser inside the settings layout. It refreshes ThemeSettings before
 * the status bar and toolbar are styled with 0, titles the bar with select_color and places a
 * ThemeBackgroundFragment. The home arrow acts as back.
 */
package us.syvitro.marine.activities;

import android.os.Bundle;
import android.view.MenuItem;

import app.prompt.ActivityLauncher;
import app.media.ThemeSettings;
import us.syvitro.marine.R;
import us.syvitro.marine.fragments.ThemeBackgroundFragment;

public class ThemeDrawableActivity extends BaseMusicActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        findViewById(R.id.background);
        // The refresh comes before updateStatusBar and updateToolbar below, so both run after it.
        ThemeSettings.getInstance().refresh();
        initToolbar();
        updateStatusBar(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateToolbar(0);
        getSupportActionBar().setTitle(R.string.select_color);
        ActivityLauncher.replaceFragment(this, new ThemeBackgroundFragment());
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow triggers back navigation, and the item still goes on to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
