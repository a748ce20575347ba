/*
 * Checks that the equalizer screen's controls reach the audio effects held by the music service,
 * and that their values are stored. A custom Equalizer shadow answers band lookups and records the
 * session each equalizer is built on. setUp calls Device.install, grants storage, binds a
 * MusicService and opens the activity, and idle() then lets the background loaders finish. Tests
 * work the views, read the live effects through reflection on the service, and read
 * EqualizerDatabase after pausing the activity.
 */
package us.syvitro.marine.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import stubs.media.Device;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.EqualizerActivity;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.MusicService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.BandShadowEqualizer.class)
public class EqualizerTest {
    /**
     * Robolectric's equalizer shadow (5 bands) has no answer for getBand(frequency); this one
     * gives the band of a device's usual 5-band layout (edges 120, 460, 1800, 7000 Hz), and keeps
     * the audio session the equalizer is created on (Robolectric's is 0 on SDK 35).
     */
    @Implements(Equalizer.class)
    public static class BandShadowEqualizer extends ShadowEqualizer {
        @RealObject
        Equalizer real;
        int session;

        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            // Kept before the real constructor runs, so the test can later tell a player's session
            // from the global mix of 0.
            session = audioSession;
            // Replacing __constructor__ stops the usual construction, so this hands the same
            // priority and session to Equalizer's own constructor to let the rest of its setup
            // happen.
            Shadow.invokeConstructor(Equalizer.class, real, ClassParameter.from(int.class, priority),
                    ClassParameter.from(int.class, audioSession));
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            // duplicate() gives a view with its own position and byte order, so switching to
            // native order here leaves the caller's key buffer unchanged.
            ByteBuffer param = key.duplicate().order(ByteOrder.nativeOrder());
            // Only an 8-byte key whose first int is 5 is answered here; its second int is the
            // frequency in milliHertz.
            if (param.remaining() == 8 && param.getInt(0) == 5) {
                int milliHertz = param.getInt(4);
                short band = 0;
                // Counts how many edges the frequency lies above: 130000 passes only 120000 and
                // gives band 1, while 50000 passes none and gives band 0.
                for (int edge : new int[]{120000, 460000, 1800000, 7000000}) {
                    if (milliHertz > edge) {
                        band++;
                    }
                }
                return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, band));
            }
            // Any other key keeps Robolectric's own answer.
            return super.getDefaultParameter(key);
        }
    }

    private Application app;
    private MusicService service;
    private ActivityController<EqualizerActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Kept so effects() can read this service's private field.
        service = Device.bindable(MusicService.class);
        controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        idle();
    }

    /**
     * Ten rounds of running the main looper with 20 ms sleeps give background threads about 200 ms
     * to post; the last idle runs what arrived during the final sleep.
     */
    private static void idle() {
        // the loaders run on background threads and post their results to the main looper
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's effects (its private field: the binder has no getter for them). */
    private AudioEffects effects() throws Exception {
        // The field is looked up by name, so renaming audioEffects in MusicService makes this
        // throw NoSuchFieldException.
        Field field = MusicService.class.getDeclaredField("audioEffects");
        field.setAccessible(true);
        return (AudioEffects) field.get(service);
    }

    private Equalizer equalizer() throws Exception {
        return effects().getEqualizer();
    }

    @Test
    public void switchAndBandReachTheServiceEqualizerAndAreStored() throws Exception {
        EqualizerActivity activity = controller.get();
        SwitchCompat eqSwitch = activity.findViewById(R.id.switch_eq);
        SeekBar band130 = activity.findViewById(R.id.equalizer130Hz);
        // The band slider and the service equalizer are both checked only after the switch is on
        // and the looper has idled.
        eqSwitch.performClick();
        idle();
        assertTrue(band130.isEnabled());
        Equalizer equalizer = equalizer();
        assertNotNull(equalizer);
        // on the player's session, not the global mix (0)
        assertNotEquals(0, ((BandShadowEqualizer) Shadow.extract(equalizer)).session);
        band130.setProgress(20);
        // 130000 milliHertz is band 1 under the shadow's edges. Progress 20 is expected to read
        // back as 400 and, in the preset test, progress 10 as -600, which fits 100 per step around
        // 16, the value reset returns to.
        assertEquals(400, equalizer.getBandLevel(equalizer.getBand(130000)));
        // a track change keeps the level set
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            // The first song in the MediaStore is queued through the binder interface by its id.
            c.moveToFirst();
            ((IMusicService) service.onBind(new Intent(app, MusicService.class))).enqueue(new long[]{c.getLong(0)}, 0, 0);
        }
        assertEquals(400, equalizer.getBandLevel(equalizer.getBand(130000)));
        controller.pause();
        // Index 1 is the 130 Hz slider, stored as its raw progress of 20 rather than as the level.
        assertEquals(20, EqualizerDatabase.getInstance(app).getEqualizerBands()[1]);

        // the switch is kept when the service is created again
        MusicService again = Device.bindable(MusicService.class);
        assertTrue(((IMusicService) again.onBind(new Intent(app, MusicService.class))).isEqualizerEnabled());
    }

    private void savePreset(EqualizerActivity activity, String name) {
        // The dialog is taken only after the click and an idle; its positive button saves under
        // the typed name.
        activity.findViewById(R.id.saveAsPresetButton).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_preset_name_text_field)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void savedPresetIsListedAppliedAndReplacedUnderItsName() throws Exception {
        EqualizerActivity activity = controller.get();
        ((SwitchCompat) activity.findViewById(R.id.switch_eq)).performClick();
        SeekBar band50 = activity.findViewById(R.id.equalizer50Hz);
        Spinner presets = activity.findViewById(R.id.spn_select_preset);
        band50.setProgress(10);
        savePreset(activity, "Deep");
        // A count of 2 with "Deep" at position 1 means one entry sits ahead of the saved presets.
        assertEquals(2, presets.getAdapter().getCount());
        assertEquals("Deep", presets.getAdapter().getItem(1));

        activity.findViewById(R.id.resetAllButton).performClick();
        assertEquals(16, band50.getProgress());
        // Selecting position 1 after the reset must bring back progress 10 from the preset, so the
        // check can't pass by the slider simply keeping its old value.
        presets.setSelection(1);
        idle();
        assertEquals(10, band50.getProgress());
        Equalizer equalizer = equalizer();
        // 50000 milliHertz is below the first edge, so band 0, and progress 10 is expected as
        // -600.
        assertEquals(-600, equalizer.getBandLevel(equalizer.getBand(50000)));

        // saving under the same name replaces the preset
        band50.setProgress(0);
        savePreset(activity, "Deep");
        assertEquals(2, presets.getAdapter().getCount());
        // Index 0 of the stored preset is the 50 Hz band, now 0; the unchanged count shows that no
        // second "Deep" entry was added.
        assertEquals(0, EqualizerDatabase.getInstance(app).getPresetBands("Deep")[0]);
    }

    @Test
    public void soundEffectsReachTheServiceAndStoredReverbComesBackAsItsPreset() throws Exception {
        EqualizerActivity activity = controller.get();
        ((SwitchCompat) activity.findViewById(R.id.switch_bass_boost)).performClick();
        ((SwitchCompat) activity.findViewById(R.id.switch_reverb)).performClick();
        ((SeekBar) activity.findViewById(R.id.bass_boost_seekbar)).setProgress(600);
        ((SeekBar) activity.findViewById(R.id.virtualizer_seekbar)).setProgress(300);
        ((Spinner) activity.findViewById(R.id.reverb_spinner)).setSelection(1);
        idle();
        assertEquals(600, effects().getBassBoost().getRoundedStrength());
        // Spinner position 1 is expected to become reverb preset 5 on the live effect.
        assertEquals(5, effects().getReverb().getPreset());
        controller.pause();
        // Expected order: bass boost strength, reverb spinner position (1, not preset 5),
        // virtualizer strength, then a trailing 0.
        assertArrayEquals(new int[]{600, 1, 300, 0}, EqualizerDatabase.getInstance(app).getSoundEffectBands());
        // the screen opened again shows the stored strength
        EqualizerActivity reopened = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        idle();
        assertEquals(300, ((SeekBar) reopened.findViewById(R.id.virtualizer_seekbar)).getProgress());

        // a fresh effects owner applies the stored position as the same reverb preset
        AudioEffects fresh = new AudioEffects(app);
        // Only the reverb flag is set, directly on the field, so applyToSession has to take the
        // reverb position from storage to reach preset 5.
        fresh.reverbEnabled = true;
        fresh.applyToSession(1);
        assertEquals(5, fresh.getReverb().getPreset());
    }
}
