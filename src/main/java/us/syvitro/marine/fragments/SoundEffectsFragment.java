/*
 * Shows the equalizer screen's sound effect controls (bass boost, loudness, virtualizer, reverb
 * and music volume) and sends each effect change to the music service from the host activity. On
 * view creation the on/off flags are read from the service and the seek bars are configured. A
 * loader then delivers four stored effect values, and restoreState pushes them back into the
 * controls. The effect listeners ignore fromUser, so that restore also resends each value to the
 * service. The current levels are written to the equalizer database whenever the fragment pauses
 * or is destroyed.
 */
package us.syvitro.marine.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import app.media.FileUtils;
import app.prompt.ActivityLauncher;
import app.media.ThemeSettings;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.EqualizerActivity;
import us.syvitro.marine.equalizer.EqualizerDatabase;
import us.syvitro.marine.loader.AltThemeColorsLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.QueueHolder;

public class SoundEffectsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<int[]>,
        CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * On/off flag for each effect: read from the service in onViewCreated, changed by the
     * switches, and used by updateEnabledStates to decide which controls accept input.
     */
    private boolean bassBoostEnabled, virtualizerEnabled, loudnessEnabled, reverbEnabled;
    /**
     * Set only when the fragment attaches to an EqualizerActivity; otherwise it stays null and
     * every service call in this class is skipped.
     */
    private QueueHolder serviceHolder;
    /**
     * Last levels set by the seek bars or by restoreState; saveState writes these, so they are
     * kept even when no service could be reached.
     */
    private int virtualizerStrength, loudnessLevel, bassBoostLevel;
    // Selected position of the reverb spinner
    public int reverbPreset = 0;
    private SeekBar bassBoostSeekBar;
    private SeekBar loudnessSeekBar;
    /**
     * Set in setupControls; a non-null value marks that setup has already run, and saveState and
     * the toasts depend on it.
     */
    protected AppCompatActivity activity;
    private AppCompatSpinner reverbSpinner;
    private SeekBar virtualizerSeekBar;
    private SeekBar volumeSeekBar;
    private TextView bassBoostValue;
    private TextView virtualizerValue;
    private TextView loudnessValue;
    /**
     * Position 0 sends 0, 1 sends 5, 2 sends 3, 3 sends 4, 4 sends 2, 5 sends 1 and 6 sends 6.
     * reverbPreset keeps the position, not the sent id, so restoreState can select the same entry
     * again.
     */
    private AdapterView.OnItemSelectedListener reverbListener = new AdapterView.OnItemSelectedListener() {
        // Each spinner position sends its own preset id to the service
        @SuppressLint("InlinedApi")
        @Override
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
            IMusicService service;
            // Any exception from this body, including one from the service call that is not a
            // RemoteException, ends in the same "effect not supported" toast. A RemoteException
            // alone is swallowed, and the position is still recorded.
            try {
                if (position == 0) {
                    service = getService();
                    if (service != null) {
                        try {
                            service.setReverbPreset(0);
                        } catch (RemoteException e) {
                        }
                    }
                    reverbPreset = 0;
                } else if (position == 1) {
                    service = getService();
                    if (service != null) {
                        try {
                            service.setReverbPreset(5);
                        } catch (RemoteException e) {
                        }
                    }
                    reverbPreset = 1;
                } else if (position == 2) {
                    service = getService();
                    if (service != null) {
                        try {
                            service.setReverbPreset(3);
                        } catch (RemoteException e) {
                        }
                    }
                    reverbPreset = 2;
                } else if (position == 3) {
                    service = getService();
                    if (service != null) {
                        try {
                            service.setReverbPreset(4);
                        } catch (RemoteException e) {
                        }
                    }
                    reverbPreset = 3;
                } else if (position == 4) {
                    service = getService();
                    if (service != null) {
                        try {
                            service.setReverbPreset(2);
                        } catch (RemoteException e) {
                        }
                    }
                    reverbPreset = 4;
                } else if (position == 5) {
                    service = getService();
                    if (service != null) {
                        try {
                            service.setReverbPreset(1);
                        } catch (RemoteException e) {
                        }
                    }
                    reverbPreset = 5;
                } else if (position == 6) {
                    service = getService();
                    if (service != null) {
                        try {
                            service.setReverbPreset(6);
                        } catch (RemoteException e) {
                        }
                    }
                    reverbPreset = 6;
                } else {
                    reverbPreset = 0;
                }
            } catch (UnsupportedOperationException e) {
                ActivityLauncher.showResourceToastWithDuration(activity, R.string.effect_not_supported, Toast.LENGTH_LONG);
            } catch (NullPointerException e) {
                ActivityLauncher.showResourceToastWithDuration(activity, R.string.effect_not_supported, Toast.LENGTH_LONG);
            } catch (Exception e) {
                ActivityLauncher.showResourceToastWithDuration(activity, R.string.effect_not_supported, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * The bar's max is 1000, set in onViewCreated. The raw progress goes to the service, and the
     * label shows it as a percentage: progress 250 of 1000 gives 250*100/1000 = 25 %.
     */
    private SeekBar.OnSeekBarChangeListener bassBoostListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                IMusicService service = getService();
                if (service != null) {
                    try {
                        service.setBassBoostStrength(progress);
                    } catch (RemoteException e) {
                    }
                }
                // The short cast leaves the value unchanged, because progress stays within the
                // bar's max of 1000.
                bassBoostLevel = (short) progress;
                bassBoostValue.setText((progress * 100) / seekBar.getMax() + " %");
            } catch (UnsupportedOperationException e) {
                ActivityLauncher.showResourceToastWithDuration(activity, R.string.effect_not_supported, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * The bar's max is 4000. Progress is sent unchanged as the loudness gain and shown with an mDB
     * suffix, so 1500 shows "1500 mDB".
     */
    private SeekBar.OnSeekBarChangeListener loudnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                IMusicService service = getService();
                if (service != null) {
                    try {
                        service.setLoudnessGain(progress);
                    } catch (RemoteException e) {
                    }
                }
                loudnessLevel = progress;
                loudnessValue.setText(progress + " mDB");
            } catch (UnsupportedOperationException e) {
                ActivityLauncher.showResourceToastWithDuration(activity, R.string.effect_not_supported, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * The bar's max is 1000. Progress is narrowed to short before it is sent. Unlike the other two
     * seek bar listeners, this one catches every exception, not only
     * UnsupportedOperationException.
     */
    private SeekBar.OnSeekBarChangeListener virtualizerListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                IMusicService service = getService();
                short strength = (short) progress;
                if (service != null) {
                    try {
                        service.setVirtualizerStrength(strength);
                    } catch (RemoteException e) {
                    }
                }
                virtualizerStrength = strength;
                virtualizerValue.setText(progress + " mDB");
            } catch (Exception e) {
                ActivityLauncher.showResourceToastWithDuration(activity, R.string.effect_not_supported, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Needs the views found in onViewCreated. It sets activity, syncs the volume bar to the music
     * stream and applies the enabled states. It also restarts the loader that feeds restoreState
     * and fills the reverb spinner.
     */
    private void setupControls() {
        activity = (AppCompatActivity) getActivity();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Turns the stream volume into a 0-100 percentage with integer division: volume 7 of max
        // 15 gives 700/15 = 46.
        volumeSeekBar.setProgress((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        updateEnabledStates();

        // restartLoader discards any earlier load, so each setup reads the stored values again and
        // a later onLoadFinished calls restoreState.
        LoaderManager.getInstance(this).restartLoader(455, null, this);

        // The order of these labels must match the position-to-preset mapping in reverbListener;
        // restoreState selects entries by the same index.
        List<String> spinnerEntries = new ArrayList<>();
        spinnerEntries.add("None");
        spinnerEntries.add("Large Hall");
        spinnerEntries.add("Large Room");
        spinnerEntries.add("Medium Hall");
        spinnerEntries.add("Medium Room");
        spinnerEntries.add("Small Room");
        spinnerEntries.add("Plate");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerEntries);
        spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        reverbSpinner.setAdapter(spinnerAdapter);
        reverbSpinner.setOnItemSelectedListener(reverbListener);
    }

    /**
     * When FileUtils.hasLollipop() returns true, the progress track is tinted through a tint list;
     * otherwise a color filter is applied to its drawable. The thumb gets the same color filter in
     * both cases.
     */
    private void tintSeekBar(SeekBar seekBar) {
        if (FileUtils.hasLollipop()) {
            seekBar.setProgressTintList(ColorStateList.valueOf(ThemeSettings.getInstance().getAccentColor()));
        } else {
            seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ThemeSettings.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
        }
        seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(ThemeSettings.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Disabling a control only blocks input; the stored level and the service state stay as they
     * are.
     */
    private void updateEnabledStates() {
        bassBoostSeekBar.setEnabled(bassBoostEnabled);
        loudnessSeekBar.setEnabled(loudnessEnabled);
        virtualizerSeekBar.setEnabled(virtualizerEnabled);
        reverbSpinner.setEnabled(reverbEnabled);
    }

    @Override
    public void onLoadFinished(Loader<int[]> loader, int[] data) {
        restoreState(data);
    }

    @Override
    public Loader<int[]> onCreateLoader(int id, Bundle args) {
        // This loader supplies the int array that onLoadFinished passes to restoreState.
        return new AltThemeColorsLoader(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated normally runs setupControls first, which sets activity. So setup runs here
        // only when that earlier call was skipped.
        if (activity == null) {
            setupControls();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an EqualizerActivity host supplies the service; with any other host, getService
        // returns null.
        if (context instanceof EqualizerActivity) {
            serviceHolder = (QueueHolder) context;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        IMusicService service;
        switch (buttonView.getId()) {
            case R.id.switch_bass_boost:
                bassBoostEnabled = isChecked;
                service = getService();
                if (service != null) {
                    try {
                        service.setBassBoostEnabled(isChecked);
                        break;
                    } catch (RemoteException e) {
                        break;
                    }
                }
                break;
            case R.id.switch_loudness:
                loudnessEnabled = isChecked;
                service = getService();
                if (service != null) {
                    try {
                        service.setLoudnessEnabled(isChecked);
                        break;
                    } catch (RemoteException e) {
                        break;
                    }
                }
                break;
            case R.id.switch_reverb:
                reverbEnabled = isChecked;
                service = getService();
                if (service != null) {
                    try {
                        service.setReverbEnabled(isChecked);
                        break;
                    } catch (RemoteException e) {
                        break;
                    }
                }
                break;
            case R.id.switch_virtualizer:
                virtualizerEnabled = isChecked;
                service = getService();
                if (service != null) {
                    try {
                        service.setVirtualizerEnabled(isChecked);
                        break;
                    } catch (RemoteException e) {
                        break;
                    }
                }
                break;
        }
        // Runs for every switch, so the matching seek bar or spinner follows the new flag.
        updateEnabledStates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sound_effects, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pause and destroy both save the same four fields. The first write inserts a row, and
        // later ones update it.
        saveState();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveState();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int maxSteps = seekBar.getMax();
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            float leftVolumeScalar = progress / (float) maxSteps;
            int newVolume = (int) (leftVolumeScalar * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            try {
                // A failure to set the volume is printed and ignored, and the broadcast below is
                // still sent.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.sendBroadcast(new Intent("volume_change"));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Order matters here. Views are found and limits set before listeners are attached, and the
     * flags are read from the service before setupControls applies them. Each switch gets
     * setChecked before its listener is attached, so the initial state does not run
     * onCheckedChanged and resend it to the service.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean bassBoostOn;
        boolean loudnessOn;
        boolean virtualizerOn;
        boolean reverbOn = false;
        super.onViewCreated(view, savedInstanceState);
        bassBoostSeekBar = (SeekBar) view.findViewById(R.id.bass_boost_seekbar);
        loudnessSeekBar = (SeekBar) view.findViewById(R.id.loudness_seekbar);
        virtualizerSeekBar = (SeekBar) view.findViewById(R.id.virtualizer_seekbar);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.volume_seekbar);
        reverbSpinner = (AppCompatSpinner) view.findViewById(R.id.reverb_spinner);
        virtualizerValue = (TextView) view.findViewById(R.id.virtualizer_title_text);
        bassBoostValue = (TextView) view.findViewById(R.id.bass_boost_value);
        loudnessValue = (TextView) view.findViewById(R.id.loudness_value);
        ImageView volumeIcon = (ImageView) view.findViewById(R.id.img_volume);
        if (ThemeSettings.getInstance().darkTheme) {
            volumeIcon.setImageResource(R.drawable.ic_volume_up_white_24dp);
        } else {
            volumeIcon.setImageResource(R.drawable.ic_volume_up_black_24dp);
        }
        if (FileUtils.hasKitKat()) {
            view.findViewById(R.id.loudness_fx_layout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.loudness_fx_layout).setVisibility(View.GONE);
        }
        tintSeekBar(bassBoostSeekBar);
        tintSeekBar(loudnessSeekBar);
        tintSeekBar(volumeSeekBar);
        // These maxima fix the ranges the listeners send: 0-1000 for virtualizer and bass boost,
        // 0-4000 for loudness, and 0-100 for the volume percentage.
        virtualizerSeekBar.setMax(1000);
        bassBoostSeekBar.setMax(1000);
        volumeSeekBar.setMax(100);
        loudnessSeekBar.setMax(4000);

        virtualizerSeekBar.setOnSeekBarChangeListener(virtualizerListener);
        bassBoostSeekBar.setOnSeekBarChangeListener(bassBoostListener);
        loudnessSeekBar.setOnSeekBarChangeListener(loudnessListener);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        // Each flag defaults to false when there is no service or the call throws RemoteException.
        IMusicService service = getService();
        if (service != null) {
            try {
                bassBoostOn = service.isBassBoostEnabled();
            } catch (RemoteException e) {
                bassBoostOn = false;
            }
        } else {
            bassBoostOn = false;
        }
        bassBoostEnabled = bassBoostOn;

        service = getService();
        if (service != null) {
            try {
                loudnessOn = service.isLoudnessEnabled();
            } catch (RemoteException e) {
                loudnessOn = false;
            }
        } else {
            loudnessOn = false;
        }
        loudnessEnabled = loudnessOn;

        service = getService();
        if (service != null) {
            try {
                virtualizerOn = service.isVirtualizerEnabled();
            } catch (RemoteException e) {
                virtualizerOn = false;
            }
        } else {
            virtualizerOn = false;
        }
        virtualizerEnabled = virtualizerOn;

        service = getService();
        if (service != null) {
            try {
                // reverbOn starts as false, so a RemoteException leaves it false like the other
                // three flags.
                reverbOn = service.isReverbEnabled();
            } catch (RemoteException ignored) {
            }
        }
        reverbEnabled = reverbOn;
        // setupControls needs the activity; if it is not yet available, onActivityCreated runs
        // setup instead.
        if (getActivity() != null) {
            setupControls();
        }

        SwitchCompat bassToggle = (SwitchCompat) view.findViewById(R.id.switch_bass_boost);
        bassToggle.setThumbTintList(ColorStateList.valueOf(ThemeSettings.getInstance().getAccentColor()));
        bassToggle.setChecked(bassBoostEnabled);
        SwitchCompat loudnessToggle = (SwitchCompat) view.findViewById(R.id.switch_loudness);
        loudnessToggle.setThumbTintList(ColorStateList.valueOf(ThemeSettings.getInstance().getAccentColor()));
        loudnessToggle.setChecked(loudnessEnabled);
        SwitchCompat virtualizerToggle = (SwitchCompat) view.findViewById(R.id.switch_virtualizer);
        virtualizerToggle.setThumbTintList(ColorStateList.valueOf(ThemeSettings.getInstance().getAccentColor()));
        virtualizerToggle.setChecked(virtualizerEnabled);
        SwitchCompat reverbToggle = (SwitchCompat) view.findViewById(R.id.switch_reverb);
        reverbToggle.setThumbTintList(ColorStateList.valueOf(ThemeSettings.getInstance().getAccentColor()));
        reverbToggle.setChecked(reverbEnabled);
        reverbToggle.setOnCheckedChangeListener(this);
        virtualizerToggle.setOnCheckedChangeListener(this);
        bassToggle.setOnCheckedChangeListener(this);
        loudnessToggle.setOnCheckedChangeListener(this);
    }

    /**
     * Looked up on each call rather than cached, so it returns the holder's current service, or
     * null when the fragment is not attached to an EqualizerActivity.
     */
    protected IMusicService getService() {
        if (this.serviceHolder != null) {
            return this.serviceHolder.getMusicService();
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader<int[]> loader) {
    }

    /**
     * Reads four values by index: 0 bass boost, 1 reverb spinner position, 2 virtualizer, 3
     * loudness. Setting progress and selection fires the listeners, which send each value to the
     * service and refresh the labels.
     */
    public void restoreState(int[] effects) {
        bassBoostLevel = effects[0];
        reverbPreset = effects[1];
        virtualizerStrength = effects[2];
        loudnessLevel = effects[3];

        // A stored position outside the spinner leaves the selection unchanged, but reverbPreset
        // keeps the stored value and saveState writes it back.
        if (reverbPreset < reverbSpinner.getCount()) {
            reverbSpinner.setSelection(reverbPreset);
        }
        bassBoostSeekBar.setProgress(bassBoostLevel);
        loudnessSeekBar.setProgress(loudnessLevel);
        virtualizerSeekBar.setProgress(virtualizerStrength);
    }

    /**
     * Uses activity, so setupControls must have run first. The database is asked on each save
     * whether a row exists: the first save inserts it and later saves update it.
     */
    public void saveState() {
        if (!EqualizerDatabase.getInstance(activity).hasSoundEffectSettings()) {
            EqualizerDatabase.getInstance(activity).insertSoundEffects(virtualizerStrength, bassBoostLevel, reverbPreset, loudnessLevel);
        } else {
            EqualizerDatabase.getInstance(activity).saveSoundEffects(virtualizerStrength, bassBoostLevel, reverbPreset, loudnessLevel);
        }
    }
}
