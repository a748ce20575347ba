package us.syvitro.marine.activities;

import android.os.Bundle;

import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;
import us.syvitro.marine.fragments.SoundPagerFragment;

/**
 * The equalizer and sound effects pages (SoundPagerFragment). The pages talk to the service
 * through getMusicService(), so they are added once the service is bound.
 */
public class EqualizerActivity extends BaseMusicServiceActivity {

    private boolean pagesAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        initToolbar();
        updateToolbar(0);
        updateStatusBar(0);
        setUpControls();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.equalizer);
        }
        pagesAdded = savedInstanceState != null;
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        if (!pagesAdded) {
            pagesAdded = true;
            ActivityLauncher.replaceFragment(this, new SoundPagerFragment());
        }
    }
}
