/*
 * Stores equalizer settings in the SQLite database Music.db, version 3, through one shared helper.
 * EqualizerTable1 holds the current seven band levels, SoundEffectsTable1 holds bass boost,
 * reverb, virtualizer and loudness values, and EqualizerPresetsTable1 holds named presets. The
 * first two are read from their first row and written by update with no WHERE clause, so an insert
 * method must add a row once before the save methods store anything; hasEqualizerSettings and
 * hasSoundEffectSettings tell whether that row exists. Reads fall back to 16 per band or 0 per
 * effect when nothing is stored, and one lazily opened writable connection serves every query.
 */
package us.syvitro.marine.equalizer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import us.syvitro.marine.R;

public class EqualizerDatabase extends SQLiteOpenHelper {

    /**
     * Process-wide instance, created on the first getInstance call.
     */
    private static EqualizerDatabase instance = null;
    /**
     * Cached writable handle shared by all queries; getDatabase sets it and finalize clears it.
     */
    private SQLiteDatabase db = null;

    public EqualizerDatabase(Context context) {
        // When the file on disk has a lower version, opening it runs onUpgrade, which wipes the
        // stored settings.
        super(context, "Music.db", null, 3);
    }

    /**
     * Synchronized, so two threads cannot create two helpers. Only the application context is
     * kept, so the singleton holds no Activity.
     */
    public static synchronized EqualizerDatabase getInstance(Context context) {
        if (instance == null) instance = new EqualizerDatabase(context.getApplicationContext());
        return instance;
    }

    /**
     * Example: ("T", {"a","b"}, {"TEXT","INTEGER"}) gives "CREATE TABLE IF NOT EXISTS T(_id
     * INTEGER PRIMARY KEY, a TEXT, b INTEGER)". The last column closes the parenthesis, and the
     * others are followed by a comma.
     */
    private String buildCreateTableSql(String tableName, String[] columnName, String[] type) {
        String tableSql = "";
        // Arrays of different lengths return an empty string.
        if (columnName.length == type.length) {
            tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + "(_id INTEGER PRIMARY KEY, ";
            for (int i = 0; i < columnName.length; i++) {
                if (i == (columnName.length - 1))
                    tableSql = new StringBuilder(tableSql).append(columnName[i]).append(" ").
                            append(type[i]).append(")").toString();
                else
                    tableSql = new StringBuilder(tableSql).append(columnName[i]).
                            append(" ").append(type[i]).append(", ").toString();
            }
        }
        return tableSql;
    }

    /**
     * The first call opens the file, which runs onCreate if the tables do not exist yet.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (db == null) {
            db = getWritableDatabase();
        }
        return db;
    }

    /**
     * The name is a bound argument. If several rows share the name, only the first is read. The
     * indices 0 to 6 follow the columns eq_50_hz to eq_12500_hz.
     */
    public int[] getPresetBands(String presetName) {
        final String[] columns = {"_id", "eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz", "eq_2000_hz", "eq_5000_hz", "eq_12500_hz"};
        final Cursor c = getDatabase().query("EqualizerPresetsTable1", columns, "preset_name = ?", new String[]{presetName}, null, null, null);
        int[] bands = new int[7];
        // A null cursor or no matching row gives 16 for every band, the flat level.
        if (c == null) {
            bands[0] = 16;
            bands[1] = 16;
            bands[2] = 16;
            bands[3] = 16;
            bands[4] = 16;
            bands[5] = 16;
            bands[6] = 16;
            return bands;
        } else if (c.getCount() != 0) {
            c.moveToFirst();
            bands[0] = c.getInt(c.getColumnIndex("eq_50_hz"));
            bands[1] = c.getInt(c.getColumnIndex("eq_130_hz"));
            bands[2] = c.getInt(c.getColumnIndex("eq_320_hz"));
            bands[3] = c.getInt(c.getColumnIndex("eq_800_hz"));
            bands[4] = c.getInt(c.getColumnIndex("eq_2000_hz"));
            bands[5] = c.getInt(c.getColumnIndex("eq_5000_hz"));
            bands[6] = c.getInt(c.getColumnIndex("eq_12500_hz"));
        } else {
            bands[0] = 16;
            bands[1] = 16;
            bands[2] = 16;
            bands[3] = 16;
            bands[4] = 16;
            bands[5] = 16;
            bands[6] = 16;
        }
        c.close();
        return bands;
    }

    public int[] getEqualizerBands() {
        final String[] columns = {"_id", "eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz", "eq_2000_hz", "eq_5000_hz", "eq_12500_hz"};
        Cursor c = null;
        // A failed query is retried once. If both attempts fail, c stays null and the flat
        // defaults are returned.
        try {
            c = getDatabase().query("EqualizerTable1", columns, null, null, null, null, null);
        } catch (final Exception exception) {
            exception.printStackTrace();
            try {
                c = getDatabase().query("EqualizerTable1", columns, null, null, null, null, null);
            } catch (final Exception exception1) {
                exception1.printStackTrace();
            }
        }
        int[] bands = new int[7];
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            bands[0] = c.getInt(c.getColumnIndex("eq_50_hz"));
            bands[1] = c.getInt(c.getColumnIndex("eq_130_hz"));
            bands[2] = c.getInt(c.getColumnIndex("eq_320_hz"));
            bands[3] = c.getInt(c.getColumnIndex("eq_800_hz"));
            bands[4] = c.getInt(c.getColumnIndex("eq_2000_hz"));
            bands[5] = c.getInt(c.getColumnIndex("eq_5000_hz"));
            bands[6] = c.getInt(c.getColumnIndex("eq_12500_hz"));
            c.close();
        } else {
            bands[0] = 16;
            bands[1] = 16;
            bands[2] = 16;
            bands[3] = 16;
            bands[4] = 16;
            bands[5] = 16;
            bands[6] = 16;
            if (c != null)
                c.close();
        }

        return bands;


    }

    /**
     * The returned order is bass boost, reverb, virtualizer, loudness. This differs from the
     * parameter order of saveSoundEffects and insertSoundEffects.
     */
    public int[] getSoundEffectBands() {
        final String[] columns = {"_id", "eq_bass_boost", "eq_reverb", "eq_virtualizer", "eq_loudness"};
        Cursor c = null;
        try {
            c = getDatabase().query("SoundEffectsTable1", columns, null, null, null, null, null);
        } catch (final Exception exception) {
            exception.printStackTrace();
            try {
                c = getDatabase().query("SoundEffectsTable1", columns, null, null, null, null, null);
            } catch (final Exception exception1) {
                exception1.printStackTrace();
            }
        }
        int[] bands = new int[4];
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            bands[0] = c.getInt(c.getColumnIndex("eq_bass_boost"));
            bands[1] = c.getInt(c.getColumnIndex("eq_reverb"));
            bands[2] = c.getInt(c.getColumnIndex("eq_virtualizer"));
            bands[3] = c.getInt(c.getColumnIndex("eq_loudness"));
            c.close();
        } else {
            // With no row, AudioEffects sets bass strength 0, gain 0 and reverb preset 0.
            bands[0] = 0;
            bands[1] = 0;
            bands[2] = 0;
            bands[3] = 0;
            if (c != null)
                c.close();
        }
        return bands;
    }

    /**
     * Any query failure reports false.
     */
    public boolean hasCustomPresets() {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT * FROM EqualizerPresetsTable1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) return false;
        final boolean hasPresets = cursor.getCount() > 0;
        cursor.close();
        return hasPresets;
    }

    /**
     * Unlike hasCustomPresets, a query failure here is not caught and reaches the caller.
     */
    public boolean hasEqualizerSettings() {
        final Cursor cursor = getDatabase().query("EqualizerTable1", new String[]{"_id"}, null, null, null, null, null);
        if (cursor == null) return false;
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public boolean hasSoundEffectSettings() {
        final Cursor cursor = getDatabase().query("SoundEffectsTable1", new String[]{"_id"}, null, null, null, null, null);
        if (cursor == null) return false;
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * An update with no WHERE clause changes every row. On an empty table nothing is saved, so
     * insertEqualizerBands must have run once.
     */
    public void saveEqualizerBands(int eq_50_hz, int eq_130_hz, int eq_320_hz, int eq_800_hz, int eq_2000_hz, int eq_5000_hz, int eq_12500_hz) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("eq_50_hz", eq_50_hz);
        contentValues.put("eq_130_hz", eq_130_hz);
        contentValues.put("eq_320_hz", eq_320_hz);
        contentValues.put("eq_800_hz", eq_800_hz);
        contentValues.put("eq_2000_hz", eq_2000_hz);
        contentValues.put("eq_5000_hz", eq_5000_hz);
        contentValues.put("eq_12500_hz", eq_12500_hz);
        getDatabase().update("EqualizerTable1", contentValues, null, null);
    }

    /**
     * Columns are matched by name, so only the argument order matters to callers: virtualizer
     * first, then bass boost, reverb, loudness.
     */
    public void saveSoundEffects(int eq_virtualizer, int eq_bass_boost, int eq_reverb, int eq_loudness) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("eq_virtualizer", eq_virtualizer);
        contentValues.put("eq_bass_boost", eq_bass_boost);
        contentValues.put("eq_reverb", eq_reverb);
        contentValues.put("eq_loudness", eq_loudness);
        getDatabase().update("SoundEffectsTable1", contentValues, null, null);

    }

    @Override
    protected void finalize() {
        try {
            getDatabase().close();
            db = null;
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Always inserts, and preset_name has no unique constraint. Saving an existing name adds a
     * second row; getPresetBands then reads the first row, and deletePreset removes both.
     */
    public void savePreset(String presetName, int eq_50_hz, int eq_130_hz, int eq_320_hz, int eq_800_hz, int eq_2000_hz, int eq_5000_hz, int eq_12500_hz) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("preset_name", presetName);
        contentValues.put("eq_50_hz", eq_50_hz);
        contentValues.put("eq_130_hz", eq_130_hz);
        contentValues.put("eq_320_hz", eq_320_hz);
        contentValues.put("eq_800_hz", eq_800_hz);
        contentValues.put("eq_2000_hz", eq_2000_hz);
        contentValues.put("eq_5000_hz", eq_5000_hz);
        contentValues.put("eq_12500_hz", eq_12500_hz);
        getDatabase().insert("EqualizerPresetsTable1", null, contentValues);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String createTableEQ = buildCreateTableSql("EqualizerTable1", new String[]{"eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz", "eq_2000_hz", "eq_5000_hz", "eq_12500_hz"},
                new String[]{"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT"});
        String createTableSoundEffects = buildCreateTableSql("SoundEffectsTable1", new String[]{"eq_virtualizer", "eq_bass_boost", "eq_reverb", "eq_loudness"},
                new String[]{"TEXT", "TEXT", "TEXT", "TEXT"});
        String createTablePresetEQ = buildCreateTableSql("EqualizerPresetsTable1", new String[]{"preset_name", "eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz", "eq_2000_hz", "eq_5000_hz", "eq_12500_hz"},
                new String[]{"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT"});
        sqLiteDatabase.execSQL(createTableEQ);
        sqLiteDatabase.execSQL(createTableSoundEffects);
        sqLiteDatabase.execSQL(createTablePresetEQ);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Every band level, effect value and preset is lost on upgrade, and the tables are
        // recreated empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS EqualizerTable1");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS EqualizerPresetsTable1");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SoundEffectsTable1");
        onCreate(sqLiteDatabase);
    }

    /**
     * Each call adds a row. Reads then use the first row, while saveEqualizerBands updates all of
     * them.
     */
    public void insertEqualizerBands(int eq_50_hz, int eq_130_hz, int eq_320_hz, int eq_800_hz, int eq_2000_hz, int eq_5000_hz, int eq_12500_hz) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("eq_50_hz", eq_50_hz);
        contentValues.put("eq_130_hz", eq_130_hz);
        contentValues.put("eq_320_hz", eq_320_hz);
        contentValues.put("eq_800_hz", eq_800_hz);
        contentValues.put("eq_2000_hz", eq_2000_hz);
        contentValues.put("eq_5000_hz", eq_5000_hz);
        contentValues.put("eq_12500_hz", eq_12500_hz);
        getDatabase().insert("EqualizerTable1", null, contentValues);
    }

    public void insertSoundEffects(int eq_virtualizer, int eq_bass_boost, int eq_reverb, int eq_loudness) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("eq_virtualizer", eq_virtualizer);
        contentValues.put("eq_bass_boost", eq_bass_boost);
        contentValues.put("eq_reverb", eq_reverb);
        contentValues.put("eq_loudness", eq_loudness);
        getDatabase().insert("SoundEffectsTable1", null, contentValues);
    }

    public void deletePreset(String presetName) {
        // Single quotes in the name are doubled, so Rock'n becomes 'Rock''n' in the WHERE clause.
        // Every row with that name is deleted.
        final String selection = new StringBuilder("preset_name").append(" = '").append(presetName.replace("'", "''")).append("'").toString();
        getDatabase().delete("EqualizerPresetsTable1", selection, null);
    }

    /**
     * Slot 0 holds the localized custom label, so preset names start at index 1 and the array is
     * one longer than the row count. A null cursor gives an empty array with no label.
     */
    public String[] getPresetNames(Context context) {
        String[] presetName = null;
        final Cursor c = getDatabase().rawQuery("SELECT * FROM EqualizerPresetsTable1", null);
        if (c == null) return new String[0];
        presetName = new String[c.getCount() + 1];
        presetName[0] = context.getString(R.string.custom);

        int i = 1;
        while (c.moveToNext()) {
            presetName[i] = c.getString(c.getColumnIndex("preset_name"));
            i++;
        }
        c.close();
        return presetName;
    }
}
