/*
 * Shows seven equalizer band sliders, an on/off switch and a preset spinner, and sends each slider
 * change to the music service obtained from the hosting EqualizerActivity. Each band listener
 * turns slider progress into a signed level, passes it to the service through setBandLevel, and
 * records the progress in a levelXXX field. Those fields are the shared state: applyBandLevels
 * writes them from stored or loaded data, saveCurrentBands persists them on pause and destroy, and
 * the save dialog stores them as a named preset. The view must be built in onViewCreated before
 * initPresetLoading runs, since that method and the loader callbacks use presetSpinner and the
 * sliders.
 */
package us.syvitro.marine.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.afollestad.materialdialogs.MaterialDialog;

import app.prompt.ActivityLauncher;
import app.media.FileUtils;
import app.media.MenuUtils;
import app.media.ThemeSettings;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.EqualizerActivity;
import us.syvitro.marine.equalizer.EqualizerDatabase;
import us.syvitro.marine.loader.StringArrayLoader;
import us.syvitro.marine.loader.ThemeColorsLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.QueueHolder;
import us.syvitro.marine.helpers.PlaybackUtils;

public class EqualizerFragment extends Fragment implements LoaderManager.LoaderCallbacks<String[]>, AdapterView.OnItemSelectedListener {

    protected AppCompatActivity activity;
    /**
     * Seeded from service.isEqualizerEnabled() in onViewCreated and then driven by the switch;
     * updateBandsEnabled uses it to enable or disable every slider, both buttons and the spinner
     * together.
     */
    private boolean eqEnabled;
    private Spinner presetSpinner;
    /**
     * Set only in onAttach when the context is an EqualizerActivity; otherwise it stays null and
     * getService returns null, so every service call in this class is skipped.
     */
    private QueueHolder serviceHolder;
    private SeekBar seekBar50Hz, seekBar130Hz, seekBar320Hz, seekBar800Hz, seekBar2kHz, seekBar5kHz, seekBar12_5kHz;
    /**
     * Last progress seen for each band, in slider units. 16 is the midpoint that maps to a level
     * of 0, so the defaults mean a flat curve until something applies stored values.
     */
    int level50Hz = 16, level130Hz = 16, level320Hz = 16, level800Hz = 16, level2kHz = 16, level5kHz = 16, level12_5kHz = 16;
    private AppCompatButton saveButton, resetButton;

    /**
     * Maps slider progress to a level and sends it for the band that PlaybackUtils.findBand
     * picks for 50000. The other six listeners repeat this mapping exactly and differ only in the
     * frequency argument and the field they update.
     */
    private SeekBar.OnSeekBarChangeListener bandListener50Hz = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // The band index is looked up again on every change, so it follows whatever
                // service getService returns at that moment, including null.
                short band = (short) PlaybackUtils.findBand(getService(), 50000);

                // Progress 16 is the neutral point and sends a level of exactly 0.
                if (progress == 16) {
                    IMusicService service = getService();
                    if (service != null) {
                        try {
                            service.setBandLevel(band, 0);
                        } catch (RemoteException ignored) {
                        }
                    }
                } else if (progress < 16) {
                    // Progress 0 is handled apart from the linear formula and sends -1500, where
                    // the formula would give -(16 * 100) = -1600.
                    if (progress == 0) {
                        IMusicService service = getService();
                        if (service != null) {
                            try {
                                service.setBandLevel(band, -1500);
                            } catch (RemoteException ignored) {
                            }
                        }
                    } else {
                        IMusicService service = getService();
                        // Below the midpoint each step is -100; for example, progress 10 gives
                        // -((16 - 10) * 100) = -600.
                        int b = -((16 - progress) * 100);
                        if (service != null) {
                            try {
                                service.setBandLevel(band, b);
                            } catch (RemoteException ignored) {
                            }
                        }
                    }
                } else if (progress > 16) {
                    IMusicService service = getService();
                    // Above the midpoint each step is +100; for example, progress 20 gives (20 -
                    // 16) * 100 = 400.
                    int b = ((progress - 16) * 100);
                    if (service != null) {
                        try {
                            service.setBandLevel(band, b);
                        } catch (RemoteException ignored) {
                        }
                    }
                }
                // The field is updated even when the service is null or the remote call failed, so
                // saving and preset storage always see what the slider shows, not what reached the
                // service.
                level50Hz = progress;
            } catch (Exception e) {
                // Any other exception, including one from findBand, is printed, and the statement
                // above is then skipped, so the field keeps its previous value.
                e.printStackTrace();
            }
        }
    };

    /**
     * Same mapping as the 50 Hz listener, with 130000 passed to findBand and level130Hz updated.
     */
    private SeekBar.OnSeekBarChangeListener bandListener130Hz = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                short band = (short) PlaybackUtils.findBand(getService(), 130000);

                if (progress == 16) {
                    IMusicService service = getService();
                    if (service != null) {
                        try {
                            service.setBandLevel(band, 0);
                        } catch (RemoteException ignored) {
                        }
                    }
                } else if (progress < 16) {
                    if (progress == 0) {
                        IMusicService service = getService();
                        if (service != null) {
                            try {
                                service.setBandLevel(band, -1500);
                            } catch (RemoteException ignored) {
                            }
                        }
                    } else {
                        IMusicService service = getService();
                        int b = -((16 - progress) * 100);
                        if (service != null) {
                            try {
                                service.setBandLevel(band, b);
                            } catch (RemoteException ignored) {
                            }
                        }
                    }
                } else if (progress > 16) {
                    IMusicService service = getService();
                    int b = ((progress - 16) * 100);
                    if (service != null) {
                        try {
                            service.setBandLevel(band, b);
                        } catch (RemoteException ignored) {
                        }
                    }
                }
                level130Hz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same mapping as the 50 Hz listener, with 320000 passed to findBand and level320Hz updated.
     */
    private SeekBar.OnSeekBarChangeListener bandListener320Hz = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                short band = (short) PlaybackUtils.findBand(getService(), 320000);

                if (progress == 16) {
                    IMusicService service = getService();
                    if (service != null) {
                        try {
                            service.setBandLevel(band, 0);
                        } catch (RemoteException ignored) {
                        }
                    }
                } else if (progress < 16) {
                    if (progress == 0) {
                        IMusicService service = getService();
                        if (service != null) {
                            try {
                                service.setBandLevel(band, -1500);
                            } catch (RemoteException ignored) {
                            }
                        }
                    } else {
                        IMusicService service = getService();
                        int b = -((16 - progress) * 100);
                        if (service != null) {
                            try {
                                service.setBandLevel(band, b);
                            } catch (RemoteException ignored) {
                            }
                        }
                    }
                } else if (progress > 16) {
                    IMusicService service = getService();
                    int b = ((progress - 16) * 100);
                    if (service != null) {
                        try {
                            service.setBandLevel(band, b);
                        } catch (RemoteException ignored) {
                        }
                    }
                }
                level320Hz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same mapping as the 50 Hz listener, with 800000 passed to findBand and level800Hz updated.
     */
    private SeekBar.OnSeekBarChangeListener bandListener800Hz = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                short band = (short) PlaybackUtils.findBand(getService(), 800000);
                if (progress == 16) {
                    IMusicService service = getService();
                    if (service != null) {
                        try {
                            service.setBandLevel(band, 0);
                        } catch (RemoteException ignored) {
                        }
                    }
                } else if (progress < 16) {
                    if (progress == 0) {
                        IMusicService service = getService();
                        if (service != null) {
                            try {
                                service.setBandLevel(band, -1500);
                            } catch (RemoteException ignored) {
                            }
                        }
                    } else {
                        IMusicService service = getService();
                        int b = -((16 - progress) * 100);
                        if (service != null) {
                            try {
                                service.setBandLevel(band, b);
                            } catch (RemoteException ignored) {
                            }
                        }
                    }
                } else if (progress > 16) {
                    IMusicService service = getService();
                    int b = ((progress - 16) * 100);
                    if (service != null) {
                        try {
                            service.setBandLevel(band, b);
                        } catch (RemoteException ignored) {
                        }
                    }
                }
                level800Hz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same mapping as the 50 Hz listener, with 2000000 passed to findBand and level2kHz updated.
     */
    private SeekBar.OnSeekBarChangeListener bandListener2kHz = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                short band = (short) PlaybackUtils.findBand(getService(), 2000000);

                if (progress == 16) {
                    IMusicService service = getService();
                    if (service != null) {
                        try {
                            service.setBandLevel(band, 0);
                        } catch (RemoteException ignored) {
                        }
                    }
                } else if (progress < 16) {
                    if (progress == 0) {
                        IMusicService service = getService();
                        if (service != null) {
                            try {
                                service.setBandLevel(band, -1500);
                            } catch (RemoteException ignored) {
                            }
                        }
                    } else {
                        IMusicService service = getService();
                        int b = -((16 - progress) * 100);
                        if (service != null) {
                            try {
                                service.setBandLevel(band, b);
                            } catch (RemoteException ignored) {
                            }
                        }
                    }
                } else if (progress > 16) {
                    IMusicService service = getService();
                    int b = ((progress - 16) * 100);
                    if (service != null) {
                        try {
                            service.setBandLevel(band, b);
                        } catch (RemoteException ignored) {
                        }
                    }
                }
                level2kHz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same mapping as the 50 Hz listener, with 5000000 passed to findBand and level5kHz updated.
     */
    private SeekBar.OnSeekBarChangeListener bandListener5kHz = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                short band = (short) PlaybackUtils.findBand(getService(), 5000000);

                if (progress == 16) {
                    IMusicService service = getService();
                    if (service != null) {
                        try {
                            service.setBandLevel(band, 0);
                        } catch (RemoteException ignored) {
                        }
                    }
                } else if (progress < 16) {
                    if (progress == 0) {
                        IMusicService service = getService();
                        if (service != null) {
                            try {
                                service.setBandLevel(band, -1500);
                            } catch (RemoteException ignored) {
                            }
                        }
                    } else {
                        IMusicService service = getService();
                        int b = -((16 - progress) * 100);
                        if (service != null) {
                            try {
                                service.setBandLevel(band, b);
                            } catch (RemoteException ignored) {
                            }
                        }
                    }
                } else if (progress > 16) {
                    IMusicService service = getService();
                    int b = ((progress - 16) * 100);
                    if (service != null) {
                        try {
                            service.setBandLevel(band, b);
                        } catch (RemoteException ignored) {
                        }
                    }
                }
                level5kHz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same mapping as the 50 Hz listener, with 9000000 passed to findBand and level12_5kHz
     * updated.
     */
    private SeekBar.OnSeekBarChangeListener bandListener12_5kHz = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                short band = (short) PlaybackUtils.findBand(getService(), 9000000);
                if (progress == 16) {
                    IMusicService service = getService();
                    if (service != null) {
                        try {
                            service.setBandLevel(band, 0);
                        } catch (RemoteException ignored) {
                        }
                    }
                } else if (progress < 16) {
                    if (progress == 0) {
                        IMusicService service = getService();
                        if (service != null) {
                            try {
                                service.setBandLevel(band, -1500);
                            } catch (RemoteException ignored) {
                            }
                        }
                    } else {
                        IMusicService service = getService();
                        int b = -((16 - progress) * 100);
                        if (service != null) {
                            try {
                                service.setBandLevel(band, b);
                            } catch (RemoteException ignored) {
                            }
                        }
                    }
                } else if (progress > 16) {
                    IMusicService service = getService();
                    int b = ((progress - 16) * 100);
                    if (service != null) {
                        try {
                            service.setBandLevel(band, b);
                        } catch (RemoteException ignored) {
                        }
                    }
                }
                level12_5kHz = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Resolved through the activity field, so it depends on initPresetLoading having assigned that
     * field first.
     */
    final EqualizerDatabase getPresetStore() {
        return EqualizerDatabase.getInstance(activity);
    }

    /**
     * Must run after presetSpinner has been looked up in onViewCreated, or setAdapter below fails
     * on a null spinner.
     */
    private void initPresetLoading() {
        activity = (AppCompatActivity) getActivity();
        // Starts with an empty adapter so the spinner has no entries until setPresetNames replaces
        // it with the loaded names.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                new String[]{});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(adapter);
        // Id 300 is paired with PresetLoaderCallbacks, whose int[] result goes to applyBandLevels,
        // and id 100 is paired with this fragment, whose String[] result goes to setPresetNames.
        LoaderManager.getInstance(this).restartLoader(300, null, new PresetLoaderCallbacks());
        LoaderManager.getInstance(this).restartLoader(100, null, this);
    }

    /**
     * Kept as a separate class because the fragment itself already implements the same interface
     * for String[] preset names, and this one handles the int[] band data.
     */
    private class PresetLoaderCallbacks implements LoaderManager.LoaderCallbacks<int[]> {

        @Override
        public void onLoadFinished(Loader<int[]> loader, int[] data) {
            // The paired loader must deliver an int[] with at least seven entries, as
            // applyBandLevels requires.
            applyBandLevels(data);
        }

        @Override
        public Loader<int[]> onCreateLoader(int id, Bundle args) {
            return new ThemeColorsLoader(activity);
        }

        @Override
        public void onLoaderReset(Loader<int[]> loader) {

        }
    }

    /**
     * Colours the progress track and the thumb with the theme's accent colour. When
     * FileUtils.hasLollipop() is false it falls back to a SRC_ATOP colour filter on the progress
     * drawable instead of a tint list.
     */
    private void tintSeekBar(SeekBar sb) {
        if (FileUtils.hasLollipop()) {
            sb.setProgressTintList(ColorStateList.valueOf(ThemeSettings.getInstance().getAccentColor()));
        } else {
            sb.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ThemeSettings.getInstance().getAccentColor(),
                    PorterDuff.Mode.SRC_ATOP));
        }
        // The thumb is filtered on both paths, since only the progress part differs between them.
        sb.getThumb().setColorFilter(
                new PorterDuffColorFilter(ThemeSettings.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Keeps every control in step with eqEnabled; the switch listener calls it on each toggle, and
     * onViewCreated calls it once after the views are looked up.
     */
    private void updateBandsEnabled() {
        seekBar12_5kHz.setEnabled(eqEnabled);
        seekBar130Hz.setEnabled(eqEnabled);
        seekBar2kHz.setEnabled(eqEnabled);
        seekBar50Hz.setEnabled(eqEnabled);
        seekBar320Hz.setEnabled(eqEnabled);
        seekBar800Hz.setEnabled(eqEnabled);
        seekBar5kHz.setEnabled(eqEnabled);
        resetButton.setEnabled(eqEnabled);
        saveButton.setEnabled(eqEnabled);
        presetSpinner.setEnabled(eqEnabled);
    }

    /**
     * Expects at least seven values ordered from 50 Hz up to the highest band; a shorter array
     * throws ArrayIndexOutOfBoundsException part way through, after some fields have already
     * changed.
     */
    private void applyBandLevels(int[] bands) {
        // The fields are written directly because SeekBar.setProgress calls the listener only when
        // the value actually changes, so a band already at the new value would otherwise keep a
        // stale field.
        level50Hz = bands[0];
        level130Hz = bands[1];
        Log.e("values1",level50Hz+" "+level130Hz);
        level320Hz = bands[2];
        level800Hz = bands[3];
        level2kHz = bands[4];
        level5kHz = bands[5];
        level12_5kHz = bands[6];

        SeekBar[] seekbars = {seekBar50Hz, seekBar130Hz, seekBar320Hz, seekBar800Hz, seekBar2kHz, seekBar5kHz,
                seekBar12_5kHz};
        // Each setProgress that changes a value fires that band's listener, which sends the new
        // level to the service.
        for (int i = 0; i < 7; ++i) {
            seekbars[i].setProgress(bands[i]);
        }
    }

    /**
     * Pushes every slider's current progress through its listener by hand. This sends levels even
     * for sliders whose progress did not change, which setProgress alone would skip.
     */
    public void refreshBandListeners() {
        bandListener50Hz.onProgressChanged(seekBar50Hz, seekBar50Hz.getProgress(), true);
        bandListener130Hz.onProgressChanged(seekBar130Hz, seekBar130Hz.getProgress(), true);
        bandListener320Hz.onProgressChanged(seekBar320Hz, seekBar320Hz.getProgress(), true);
        bandListener800Hz.onProgressChanged(seekBar800Hz, seekBar800Hz.getProgress(), true);
        bandListener2kHz.onProgressChanged(seekBar2kHz, seekBar2kHz.getProgress(), true);
        bandListener5kHz.onProgressChanged(seekBar5kHz, seekBar5kHz.getProgress(), true);
        bandListener12_5kHz.onProgressChanged(seekBar12_5kHz, seekBar12_5kHz.getProgress(), true);
    }

    /**
     * Returns null when no holder was attached; the holder's getMusicService result is returned
     * unchanged.
     */
    protected IMusicService getService() {
        return serviceHolder != null ? serviceHolder.getMusicService() : null;
    }

    /**
     * A null array leaves the current adapter in place.
     */
    public void setPresetNames(String[] names) {
        if (names != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
                    names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The selection listener is removed while the adapter is swapped and attached again
            // afterwards, so the swap itself is not handled as a preset pick.
            presetSpinner.setOnItemSelectedListener(null);
            presetSpinner.setAdapter(adapter);
            presetSpinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * Inserts a row the first time, when the store reports no equalizer settings, and updates it
     * after that. It is called from both onPause and onDestroy, so the latest slider values are
     * written whenever the fragment stops.
     */
    public void saveCurrentBands() {
        if(!getPresetStore().hasEqualizerSettings()) {
            getPresetStore().insertEqualizerBands(level50Hz, level130Hz, level320Hz, level800Hz, level2kHz, level5kHz, level12_5kHz);
        } else {
            getPresetStore().saveEqualizerBands(level50Hz, level130Hz, level320Hz, level800Hz, level2kHz, level5kHz, level12_5kHz);
        }
        Log.e("values",level50Hz+" "+level130Hz);
    }

    /**
     * Receives the String[] result for id 100 and hands it to setPresetNames; a null result leaves
     * the spinner unchanged.
     */
    @Override
    public void onLoadFinished(Loader<String[]> loader, String[] data) {
        setPresetNames(data);
    }

    @Override
    public Loader<String[]> onCreateLoader(int id, Bundle args) {
        return new StringArrayLoader(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has normally already called initPresetLoading, which sets activity, so
        // this runs only when that earlier call was skipped.
        if (activity == null) {
            initPresetLoading();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to QueueHolder only when it is an EqualizerActivity; any other host
        // leaves serviceHolder null.
        if (context instanceof EqualizerActivity) {
            serviceHolder = (QueueHolder) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_equalizer, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving again here covers the case where the fragment is destroyed without a last onPause
        // having stored the current levels.
        saveCurrentBands();
    }

    @Override
    public void onItemSelected(AdapterView<?> av, View view, int position, long id) {
        // Position 0 and the empty-selection position -1 are never applied as presets.
        if (position <= 0) {
            return;
        }
        // The name shown at the chosen position is the key looked up in the preset store, and the
        // returned array is given to applyBandLevels, which needs seven values.
        applyBandLevels(getPresetStore()
                .getPresetBands((String) presetSpinner.getAdapter().getItem(position)));
    }

    @Override
    public void onLoaderReset(Loader<String[]> loader) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> av) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the levels each time the fragment leaves the foreground.
        saveCurrentBands();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The starting switch state comes from service.isEqualizerEnabled(); a null service or a
        // RemoteException leaves it false.
        boolean equalizerEnabled = false;
        try {
            IMusicService service = getService();
            if (service != null) {
                equalizerEnabled = service.isEqualizerEnabled();
            }
        } catch (RemoteException ignored) {
        }
        eqEnabled = equalizerEnabled;

        // When the starting state is on, setEqualizerEnabled(true) is sent right away, so the service
        // matches the switch before the user touches it.
        if (eqEnabled) {
            IMusicService service = getService();
            if (service != null) {
                try {
                    service.setEqualizerEnabled(eqEnabled);
                } catch (RemoteException ignored) {
                }
            }
        }
        SwitchCompat eqSwitch = (SwitchCompat) view.findViewById(R.id.switch_eq);
        eqSwitch.setChecked(eqEnabled);
        eqSwitch.setThumbTintList(ColorStateList.valueOf(ThemeSettings.getInstance().getAccentColor()));
        // A toggle updates eqEnabled, sends the new state through setEqualizerEnabled, and then refreshes
        // which controls are enabled.
        eqSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                eqEnabled = checked;
                IMusicService service = getService();
                if (service != null) {
                    try {
                        service.setEqualizerEnabled(checked);
                    } catch (RemoteException ignored) {
                    }
                }
                updateBandsEnabled();
            }
        });
        // All view lookups come after the switch setup and before updateBandsEnabled, which reads
        // every one of these fields.
        presetSpinner = view.findViewById(R.id.spn_select_preset);
        seekBar50Hz = view.findViewById(R.id.equalizer50Hz);
        seekBar130Hz = view.findViewById(R.id.equalizer130Hz);
        seekBar320Hz = view.findViewById(R.id.equalizer320Hz);
        seekBar800Hz = view.findViewById(R.id.equalizer800Hz);
        seekBar2kHz = view.findViewById(R.id.equalizer2kHz);
        seekBar5kHz = view.findViewById(R.id.equalizer5kHz);
        seekBar12_5kHz = view.findViewById(R.id.equalizer12_5kHz);
        saveButton = view.findViewById(R.id.saveAsPresetButton);
        resetButton = view.findViewById(R.id.resetAllButton);
        saveButton.setSupportBackgroundTintList(ColorStateList.valueOf(ThemeSettings.getInstance().getAccentColor()));
        resetButton.setSupportBackgroundTintList(ColorStateList.valueOf(ThemeSettings.getInstance().getAccentColor()));
        tintSeekBar(seekBar50Hz);
        tintSeekBar(seekBar130Hz);
        tintSeekBar(seekBar320Hz);
        tintSeekBar(seekBar800Hz);
        tintSeekBar(seekBar2kHz);
        tintSeekBar(seekBar5kHz);
        tintSeekBar(seekBar12_5kHz);
        eqSwitch.setThumbTintList(ColorStateList.valueOf(ThemeSettings.getInstance().getAccentColor()));
        // Called before the slider listeners are attached, so enabling or disabling the bars sends
        // nothing to the service.
        updateBandsEnabled();
        // From here on, any progress change, including one from applyBandLevels or the reset
        // button, reaches the service.
        seekBar50Hz.setOnSeekBarChangeListener(bandListener50Hz);
        seekBar130Hz.setOnSeekBarChangeListener(bandListener130Hz);
        seekBar320Hz.setOnSeekBarChangeListener(bandListener320Hz);
        seekBar800Hz.setOnSeekBarChangeListener(bandListener800Hz);
        seekBar2kHz.setOnSeekBarChangeListener(bandListener2kHz);
        seekBar5kHz.setOnSeekBarChangeListener(bandListener5kHz);
        seekBar12_5kHz.setOnSeekBarChangeListener(bandListener12_5kHz);

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sets every band back to the midpoint 16, which maps to a level of 0.
                seekBar50Hz.setProgress(16);
                seekBar130Hz.setProgress(16);
                seekBar320Hz.setProgress(16);
                seekBar800Hz.setProgress(16);
                seekBar2kHz.setProgress(16);
                seekBar5kHz.setProgress(16);
                seekBar12_5kHz.setProgress(16);
                // Needed because bars already at 16 would not fire their listeners after
                // setProgress, so their level of 0 would otherwise not be sent.
                refreshBandListeners();
                ActivityLauncher.showResourceToast(activity, R.string.eq_reset);
            }
        });

        // Save current equalizer settings as preset

        saveButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("NullableProblems")
            @Override
            public void onClick(View view) {
                // Uses the activity assigned in initPresetLoading, so the dialog needs that method
                // to have run already.
                AppCompatActivity activity = EqualizerFragment.this.activity;
                LayoutInflater factory = LayoutInflater.from(activity);
                final View alertDialogView = factory.inflate(R.layout.dialog_add_new_equalizer_preset,
                        null);

                // Field holding the new preset's name

                EditText presetName = alertDialogView.findViewById(R.id.new_preset_name_text_field);

                // The dialog uses the inflated layout as its custom view, with string resources
                // for the title and both buttons, and a SavePresetCallback that holds this
                // fragment and the name field.
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(EqualizerFragment.this.activity);
                dialogBuilder.title(R.string.save_preset);
                dialogBuilder.customView(alertDialogView, false);
                dialogBuilder.positiveText(R.string.done);
                dialogBuilder.negativeText(R.string.cancel);
                // Save the preset when the done button is pressed
                dialogBuilder.onPositive(new SavePresetCallback(EqualizerFragment.this, presetName));
                // The built dialog is passed to MenuUtils.showDialogSafely together with the
                // activity.
                MenuUtils.showDialogSafely(activity, dialogBuilder.build());
            }

        });
        // Loading starts here only when the fragment already has an activity; otherwise
        // onActivityCreated starts it, because activity is still null there.
        if (getActivity() != null) {
            initPresetLoading();
        }
    }
}
