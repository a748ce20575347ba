package us.syvitro.marine.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.media.AppSettings;
import app.media.ThemeSettings;
import us.syvitro.marine.R;

/**
 * Base of the app's screens: themed background, toolbar and status bar.
 */
public class BaseMusicActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    /**
     * Loads the theme settings (base theme, colours), uses the dark theme when it is chosen and tints
     * the navigation bar as "tinted_navigation_bar" says.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the settings take this screen's context; the theme is loaded from them
        AppSettings.getInstance(this);
        ThemeSettings.getInstance().refresh();
        if (ThemeSettings.getInstance().darkTheme) {
            setTheme(R.style.DarkTheme);
        }
        super.onCreate(savedInstanceState);
        applyNavigationBarColor(ThemeSettings.getInstance().getThemeColor());
    }

    /** Tints the navigation bar with the colour when "tinted_navigation_bar" is on, else black. */
    public void applyNavigationBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean tinted = AppSettings.getInstance2(this).getBooleanPref("tinted_navigation_bar", false);
            getWindow().setNavigationBarColor(tinted ? color : 0xFF000000);
        }
    }

    /** Puts the chosen theme background on the layout's background view, if it has one. */
    protected void initViews() {
        View background = findViewById(R.id.background);
        if (background != null) {
            try {
                background.setBackgroundResource(AppSettings.getInstance2(this).getThemeBackground(this));
            } catch (Exception e) {
                background.setBackgroundColor(ThemeSettings.getInstance().darkTheme ? Color.BLACK : Color.WHITE);
            }
        }
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /** Colours the status bar; 0 takes the theme colour. */
    protected void updateStatusBar(int color) {
        if (color == 0) {
            color = ThemeSettings.getInstance().getThemeColor();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(darken(color));
        }
    }

    /** Colours the toolbar; 0 takes the theme colour. */
    protected void updateToolbar(int color) {
        if (color == 0) {
            color = ThemeSettings.getInstance().getThemeColor();
        }
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    protected int getPrimaryTextColor() {
        return ThemeSettings.getInstance().darkTheme ? Color.WHITE : Color.BLACK;
    }

    private static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** The toolbar's up button closes the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
