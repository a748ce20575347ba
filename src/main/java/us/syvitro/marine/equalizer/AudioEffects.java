/*
 * Holds the Android equalizer, bass boost, preset reverb and loudness effects for one audio
 * session, and loads their levels from EqualizerDatabase. The constructor reads on/off flags from
 * AppSettings. applyToSession then creates and enables each effect whose flag is on, and releases
 * the equalizer, bass boost, loudness or reverb when its flag is off. It finishes with
 * applyEffects, which reads the stored band and sound-effect values and pushes them into whichever
 * effect objects exist. The effect fields are shared by these methods, and a null field means that
 * effect is skipped.
 */
package us.syvitro.marine.equalizer;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.util.Log;

import app.media.AppSettings;
import app.media.FileUtils;

public class AudioEffects {
    /**
     * Flags are loaded in the constructor, and applyToSession reads them on every call, so setting
     * a field changes which effects run from the next applyToSession onward.
     */
    public boolean equalizerEnabled = false;
    public boolean bassBoostEnabled = false;
    /**
     * presetReverbEnabled and reverbEnabled both act on the single reverb field. reverbEnabled
     * decides whether it is enabled or released, while presetReverbEnabled can only create it and
     * never releases it.
     */
    public boolean presetReverbEnabled = false;
    public boolean reverbEnabled = false;
    public boolean loudnessEnabled = false;
    /**
     * Effect objects stay null until applyToSession creates them, and the release methods set them
     * back to null.
     */
    private BassBoost bassBoost;
    private Equalizer equalizer;
    private PresetReverb reverb;
    private LoudnessEffect loudnessEffect;
    /**
     * Application context, handed to EqualizerDatabase.getInstance on each applyEffects call.
     */
    private Context appContext;

    /**
     * presetReverbEnabled is taken from the isVirtualizer setting.
     */
    public AudioEffects(Context context) {
        appContext = context.getApplicationContext();
        equalizerEnabled = AppSettings.getInstance2(context).isEqualizer(context);
        bassBoostEnabled = AppSettings.getInstance2(context).isBassBoost(context);
        presetReverbEnabled = AppSettings.getInstance2(context).isVirtualizer(context);
        reverbEnabled = AppSettings.getInstance2(context).isReverb(context);
        loudnessEnabled = AppSettings.getInstance2(context).isLoudnessEnhancer(context);

    }

    /**
     * Only sets levels on effects that already exist and never creates one, so it changes nothing
     * before applyToSession has run. The bass boost, loudness and reverb steps each have their own
     * try block, so a failure in one still lets the later ones be set.
     */
    public void applyEffects() {
        if (equalizer != null && equalizerEnabled) {
            try {
                // getBand takes a frequency in milliHertz (50000 is 50 Hz) and returns the index
                // of the band with the most effect on it. On a device with few bands two of these
                // can be the same index, and then the later setBandLevel overwrites the earlier
                // one.
                final short band50Hz = equalizer.getBand(50000);
                final short band130Hz = equalizer.getBand(130000);
                final short band320Hz = equalizer.getBand(320000);
                final short band800Hz = equalizer.getBand(800000);
                final short band2kHz = equalizer.getBand(2000000);
                final short band5kHz = equalizer.getBand(5000000);
                final short band9kHz = equalizer.getBand(9000000);
                // Seven stored levels, with indices 0 to 6 in the same order as the getBand calls
                // above. getEqualizerBands returns 16 for each when nothing is stored, which sets
                // every band to 0 mB.
                final int[] bands = EqualizerDatabase.getInstance(appContext).getEqualizerBands();
                // Stored levels are centered on 16 (flat); each step is 100 mB, and 0 maps to -1500 mB.
                if (bands[0] == 16) {
                    equalizer.setBandLevel(band50Hz, (short) 0);
                } else if (bands[0] < 16) {
                    // Worked values: stored 10 gives -(16-10)*100 = -600 mB. Stored 1 already
                    // gives -1500 mB, so 0 and 1 set the same level.
                    if (bands[0] == 0)
                        equalizer.setBandLevel(band50Hz, (short) -1500);
                    else
                        equalizer.setBandLevel(band50Hz, (short) (-(16 - bands[0]) * 100));
                } else if (bands[0] > 16) {
                    // Example: stored 24 gives (24-16)*100 = 800 mB.
                    equalizer.setBandLevel(band50Hz, (short) ((bands[0] - 16) * 100));
                }

                // The same mapping repeats for each band below, so a change to the scale must be
                // made in all seven blocks.
                if (bands[1] == 16) {
                    equalizer.setBandLevel(band130Hz, (short) 0);
                } else if (bands[1] < 16) {
                    if (bands[1] == 0)
                        equalizer.setBandLevel(band130Hz, (short) -1500);
                    else
                        equalizer.setBandLevel(band130Hz, (short) (-(16 - bands[1]) * 100));
                } else if (bands[1] > 16) {
                    equalizer.setBandLevel(band130Hz, (short) ((bands[1] - 16) * 100));
                }

                if (bands[2] == 16) {
                    equalizer.setBandLevel(band320Hz, (short) 0);
                } else if (bands[2] < 16) {
                    if (bands[2] == 0) {
                        equalizer.setBandLevel(band320Hz, (short) -1500);
                    } else
                        equalizer.setBandLevel(band320Hz, (short) (-(16 - bands[2]) * 100));
                } else if (bands[2] > 16)
                    equalizer.setBandLevel(band320Hz, (short) ((bands[2] - 16) * 100));

                if (bands[3] == 16)
                    equalizer.setBandLevel(band800Hz, (short) 0);
                else if (bands[3] < 16) {
                    if (bands[3] == 0)
                        equalizer.setBandLevel(band800Hz, (short) -1500);
                    else
                        equalizer.setBandLevel(band800Hz, (short) (-(16 - bands[3]) * 100));
                } else if (bands[3] > 16)
                    equalizer.setBandLevel(band800Hz, (short) ((bands[3] - 16) * 100));

                if (bands[4] == 16)
                    equalizer.setBandLevel(band2kHz, (short) 0);
                else if (bands[4] < 16) {
                    if (bands[4] == 0)
                        equalizer.setBandLevel(band2kHz, (short) -1500);
                    else
                        equalizer.setBandLevel(band2kHz, (short) (-(16 - bands[4]) * 100));
                } else if (bands[4] > 16)
                    equalizer.setBandLevel(band2kHz, (short) ((bands[4] - 16) * 100));

                if (bands[5] == 16)
                    equalizer.setBandLevel(band5kHz, (short) (0));
                else if (bands[5] < 16) {
                    if (bands[5] == 0)
                        equalizer.setBandLevel(band5kHz, (short) -1500);
                    else
                        equalizer.setBandLevel(band5kHz, (short) (-(16 - bands[5]) * 100));
                } else if (bands[5] > 16)
                    equalizer.setBandLevel(band5kHz, (short) ((bands[5] - 16) * 100));

                if (bands[6] == 16)
                    equalizer.setBandLevel(band9kHz, (short) (0));
                else if (bands[6] < 16) {
                    if (bands[6] == 0)
                        equalizer.setBandLevel(band9kHz, (short) -1500);
                    else
                        equalizer.setBandLevel(band9kHz, (short) (-(16 - bands[6]) * 100));
                } else if (bands[6] > 16)
                    equalizer.setBandLevel(band9kHz, (short) ((bands[6] - 16) * 100));
            } catch (final UnsupportedOperationException exception) {
            } catch (Exception exception) {
                // UnsupportedOperationException is dropped silently above. Any exception in this
                // block skips the bands after the one that failed.
                exception.printStackTrace();
            }
        }

        // Read even when every effect is off. Index 0 is bass boost, 1 reverb and 3 loudness, and
        // index 2 is not used here. With no stored row all four are 0.
        final int[] soundEffectBands = EqualizerDatabase.getInstance(appContext).getSoundEffectBands();
        final int bassBoostLevel = soundEffectBands[0];
        try {
            if (bassBoost != null && bassBoostEnabled) {
                // The stored value is cast to short and passed unscaled; BassBoost strength runs 0
                // to 1000 in the Android API.
                bassBoost.setStrength((short) (bassBoostLevel));
            }
        } catch (final UnsupportedOperationException exception) {
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        final int loudnessLevel = soundEffectBands[3];
        try {
            // Not gated by loudnessEnabled. The field is set only when applyToSession runs with
            // that flag on, and cleared when it runs with the flag off.
            if (loudnessEffect != null) loudnessEffect.setGain(loudnessLevel);
        } catch (final UnsupportedOperationException exception) {
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Example: stored 1 selects preset 5, and stored 4 selects preset 2.
        final int reverbLevel = soundEffectBands[1];
        try {
            // Not gated by either reverb flag. The stored level is the position in the sound
            // effects screen's list, mapped to the preset id that screen sends; any value other
            // than 0 to 6 leaves the current preset in place.
            if (reverb != null)
                switch (reverbLevel) {
                    case 0:
                        reverb.setPreset((short) 0);
                        break;
                    case 1:
                        reverb.setPreset((short) 5);
                        break;
                    case 2:
                        reverb.setPreset((short) 3);
                        break;
                    case 3:
                        reverb.setPreset((short) 4);
                        break;
                    case 4:
                        reverb.setPreset((short) 2);
                        break;
                    case 5:
                        reverb.setPreset((short) 1);
                        break;
                    case 6:
                        reverb.setPreset((short) 6);
                        break;
                }
        } catch (final UnsupportedOperationException exception) {
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Each getter returns the live effect, or null before creation or after release. A released
     * object is freed, so callers should fetch again after applyToSession rather than keep one.
     */
    public BassBoost getBassBoost() {
        return bassBoost;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public LoudnessEffect getLoudnessEffect() {
        return loudnessEffect;
    }

    public PresetReverb getReverb() {
        return reverb;
    }

    /**
     * Brings the effects in line with the flags for the given session, then applies stored levels.
     * An existing effect object is reused, not rebuilt for a new session id, so to move to another
     * session the effects must be released first, or they stay bound to the old one.
     */
    public void applyToSession(final int audioSessionId) {
        if (!equalizerEnabled) releaseEqualizer();
        else
            try {
                if (equalizer == null)
                    equalizer = new Equalizer(0, audioSessionId);
                equalizer.setEnabled(equalizerEnabled);
                Log.e("applied", "applied");
            } catch (final UnsupportedOperationException exception) {
            } catch (final IllegalArgumentException exception) {

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        if (!bassBoostEnabled) releaseBassBoost();
        else
            try {
                if (bassBoost == null)
                    bassBoost = new BassBoost(Integer.MAX_VALUE, audioSessionId);
                bassBoost.setEnabled(bassBoostEnabled);
                Log.e("applied", "applied");
            } catch (final UnsupportedOperationException exception) {
            } catch (final IllegalArgumentException exception) {
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        if (!loudnessEnabled) releaseLoudnessEffect();
        else
            try {
                if (loudnessEffect == null) {
                    // LoudnessEnhancerEffect is picked when FileUtils.hasKitKat() is true; otherwise the
                    // base LoudnessEffect is used, whose methods do nothing.
                    if (FileUtils.hasKitKat())
                        loudnessEffect = new LoudnessEnhancerEffect();
                    else
                        loudnessEffect = new LoudnessEffect();
                }
                // The flag passed is always true in this branch, since the false case released the
                // effect above.
                loudnessEffect.apply(audioSessionId, loudnessEnabled);
                Log.e("applied", "applied");
            } catch (final UnsupportedOperationException exception) {
            } catch (final IllegalArgumentException exception) {
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        // The same disable, release and clear steps as the release methods, written inline for the
        // reverb.
        if (!reverbEnabled) {
            Log.e("release", "release");
            try {
                if (reverb != null) {
                    reverb.setEnabled(false);
                    reverb.release();
                }
                reverb = null;
            } catch (final Exception exception) {
                exception.printStackTrace();
            }
        } else
            try {
                if (reverb == null)
                    reverb = new PresetReverb(1, audioSessionId);

                reverb.setEnabled(reverbEnabled);
                // The preset is reset to 0 here; applyEffects, called at the end, then sets the
                // stored preset.
                reverb.setPreset((short) 0);
                Log.e("applied", "applied");

            } catch (final UnsupportedOperationException exception) {
            } catch (final IllegalArgumentException exception) {
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        // Runs after the reverb block. With reverbEnabled off, the reverb just released is created
        // again but enabled with false. With both flags on, this repeats the steps above on the
        // same object.
        if (presetReverbEnabled)
            try {
                if (reverb == null)
                    reverb = new PresetReverb(1, audioSessionId);

                reverb.setEnabled(reverbEnabled);
                reverb.setPreset((short) 0);
                Log.e("applied", "applied");

            } catch (final UnsupportedOperationException exception) {
            } catch (final IllegalArgumentException exception) {
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        try {
            // Must come last: levels can only go into effects that were created above, and
            // applyEffects skips null fields.
            applyEffects();
        } catch (final UnsupportedOperationException exception) {
        } catch (final IllegalArgumentException exception) {
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Disables, then frees the native effect and clears the field so the next applyToSession
     * builds a new one. If either call throws, the field keeps the old object, because the null
     * assignment is in the same try.
     */
    public void releaseBassBoost() {
        Log.e("release", "release");
        try {
            if (bassBoost != null) {
                bassBoost.setEnabled(false);
                bassBoost.release();
            }
            bassBoost = null;
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same steps as releaseBassBoost, applied to the equalizer.
     */
    public void releaseEqualizer() {
        Log.e("release", "release");
        try {
            if (equalizer != null) {
                equalizer.setEnabled(false);
                equalizer.release();
            }
            equalizer = null;
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * No setEnabled call here, because LoudnessEffect exposes only release. The base class's
     * release does nothing.
     */
    public void releaseLoudnessEffect() {
        Log.e("release", "release");
        try {
            if (loudnessEffect != null)
                loudnessEffect.release();
            loudnessEffect = null;
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

}
