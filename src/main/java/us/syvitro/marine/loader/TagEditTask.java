/*
 * Writes edited tag fields from a TrackInfo into a song's audio file with jaudiotagger and,
 * depending on mode, replaces or removes the album artwork recorded in the media store.
 * loadInBackground normally edits the file in place. When the file is not writable on Lollipop or
 * later with an SD-card tree configured, it copies the file to a temporary file, tags the copy and
 * copies it back through a DocumentFile. Artwork changes go through updateAlbumArt, which is
 * called before any tag save: mode 1 takes an image content URI, mode 2 an image file path, and
 * mode 3 deletes the art.
 */
package us.syvitro.marine.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;
import android.util.Log;

import app.prompt.ActivityLauncher;
import lib.music.loader.BaseLoader;
import app.media.AppSettings;
import app.media.ArtworkCache;
import app.media.FileUtils;
import app.media.MediaQuery;
import app.model.Song;
import com.squareup.picasso.Picasso;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.model.TrackInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.NoSuchElementException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

/**
 * Task to update the information
 */
public class TagEditTask extends BaseLoader {

    /**
     * Source of every tag value; fields that are null or "Unknown" are left untouched in the file.
     */
    private TrackInfo songInfo;
    /**
     * Selects the updateAlbumArt action, 1, 2 or 3; any other value leaves the artwork alone.
     */
    private int mode;
    /**
     * Image content URI used by mode 1; mode 3 invalidates it in the image cache and clears it.
     */
    private Uri uri;
    private Song song;
    /**
     * Image file path used by mode 2; mode 3 deletes this file and clears the field.
     */
    private String path;

    public TagEditTask(Context context, TrackInfo songInfo, int mode, Song song, String path, Uri uri) {
        super(context);
        this.songInfo = songInfo;
        this.mode = mode;
        this.song = song;
        this.path = path;
        this.uri = uri;
    }

    /**
     * Writes eleven fields, with the composer value stored under FieldKey.PRODUCER; a field that
     * fails is logged and skipped, so the others are still written.
     */
    private void setAllTagFields(Tag tag, TrackInfo songInfo) {
        setTagField(tag, FieldKey.TITLE, songInfo.getTitle());
        setTagField(tag, FieldKey.ALBUM, songInfo.getAlbum());
        setTagField(tag, FieldKey.ARTIST, songInfo.getArtist());
        setTagField(tag, FieldKey.ALBUM_ARTIST, songInfo.getAlbumArtist());
        setTagField(tag, FieldKey.GENRE, songInfo.getGenre());
        setTagField(tag, FieldKey.PRODUCER, songInfo.getComposer());
        setTagField(tag, FieldKey.YEAR, songInfo.getYear());
        setTagField(tag, FieldKey.TRACK, songInfo.getTrackNumber());
        setTagField(tag, FieldKey.TRACK_TOTAL, songInfo.getTrackTotal());
        setTagField(tag, FieldKey.COMMENT, songInfo.getComment());
        setTagField(tag, FieldKey.LYRICS, songInfo.getLyrics());
    }

    /**
     * Same as setTagField but gated by enabled; every call in this class passes true.
     */
    private void setOptionalTagField(
            Tag tag, FieldKey field, String value, boolean enabled) {
        if (enabled && value != null && !value.equalsIgnoreCase("Unknown")) {
            try {
                if (tag.hasField(field)) {
                    tag.setField(field, value);
                } else {
                    tag.addField(field, value);
                }
            } catch (KeyNotFoundException | FieldDataInvalidException |
                    NumberFormatException | NullPointerException | NoSuchElementException e) {
                e.printStackTrace();
            }
        }
    }

    private void setTagField(Tag tag, FieldKey field, String value) {
        // Null values and the placeholder "Unknown" in any letter case are skipped, so they never
        // overwrite a tag; an existing field is replaced and a missing one is added.
        if (value != null && !value.equalsIgnoreCase("Unknown")) {
            try {
                if (tag.hasField(field)) {
                    tag.setField(field, value);
                } else {
                    tag.addField(field, value);
                }
            } catch (KeyNotFoundException | FieldDataInvalidException |
                    NumberFormatException | NullPointerException | NoSuchElementException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns selectedImageUri when bm is null or the thumbnail directory cannot be created.
     * Returns null when the path check fails or an error occurs; otherwise returns the result of
     * the media-store insert. song.getAlbumId() is the album id throughout.
     */
    private Uri saveAlbumArt(String path, Uri selectedImageUri, Bitmap bm) {
        if (bm == null) return selectedImageUri;
        if (!TextUtils.isEmpty(path)) {
            OutputStream fos;
            try {
                ContentResolver resolver = getContext().getContentResolver();
                Uri uri1 = Uri.parse("content://media/external/audio/albumart");
                // The album's current albumart row is deleted before the new JPEG is written, and
                // a fresh row pointing at that file is inserted at the end.
                int delete = resolver.delete(ContentUris.withAppendedId(uri1, song.getAlbumId()), null, null);
                System.out.println("deleted" + delete);
                // The thumbnail file is named by album id alone, so a later save for the same
                // album overwrites it; mode 3 deletes this same path.
                String filevalue = Environment.getExternalStorageDirectory().toString() + "/albumthumbs/" + song.getAlbumId();
                String albumdir = Environment.getExternalStorageDirectory().toString() + "/albumthumbs";
                File dir = new File(albumdir);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        System.out.println("error");
                        return selectedImageUri;
                    }
                }
                fos = new FileOutputStream(filevalue);
                // Compressed as JPEG at quality 75; the stream is flushed and closed before the
                // refresh broadcast and the media-store insert.
                bm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.flush();
                fos.close();
                sendRefreshBroadcast();

                ContentValues albumArtContentValue = new ContentValues();
                albumArtContentValue.put(AudioColumns.ALBUM_ID, song.getAlbumId());
                albumArtContentValue.put(AudioColumns.DATA, filevalue);

                // Maps the album id to the new file; the insert result is the return value.
                return resolver.insert(uri1, albumArtContentValue);
            } catch (NullPointerException e) {
                System.out.println("error1");
                e.printStackTrace();
                return null;
            } catch (FileNotFoundException e) {
                System.out.println("error2");
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                System.out.println("error3");
                e.printStackTrace();
                return null;
            }
        }
        return null;

    }

    /**
     * Reads the file, takes its tag or creates a default one, fills all fields and writes it back.
     * Any read failure gives false, but a write failure is thrown as CannotWriteException for
     * loadInBackground to catch.
     */
    private boolean writeTagsToCopy(File file) throws CannotWriteException {
        AudioFile audio;
        Tag tag = null;
        try {
            audio = AudioFileIO.read(file);
            tag = audio.getTagOrCreateAndSetDefault();
        } catch (Throwable e) {
            return false;
        }
        if (tag == null) return false;
        setAllTagFields(tag, songInfo);
        AudioFileIO.write(audio);
        return true;
    }

    /**
     * Edits the file's existing tag only: a file without a tag returns false unchanged, and each
     * read error also gives false.
     */
    private boolean writeTagsInPlace(File file) {
        AudioFile audioFile = null;
        try {
            audioFile = AudioFileIO.read(file);
        } catch (CannotReadException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (TagException e) {
            e.printStackTrace();
            return false;
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
            return false;
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
            return false;
        }
        if (audioFile == null) return false;

        boolean ret = false;
        Tag tag = audioFile.getTag();

        if (tag != null) {
            setOptionalTagField(tag, FieldKey.TITLE, songInfo.getTitle(), true);
            setOptionalTagField(tag, FieldKey.ALBUM, songInfo.getAlbum(), true);
            setOptionalTagField(tag, FieldKey.ARTIST, songInfo.getArtist(), true);
            setOptionalTagField(tag, FieldKey.ALBUM_ARTIST, songInfo.getAlbumArtist(), true);
            setOptionalTagField(tag, FieldKey.GENRE, songInfo.getGenre(), true);
            setOptionalTagField(tag, FieldKey.PRODUCER, songInfo.getComposer(), true);
            setOptionalTagField(tag, FieldKey.YEAR, songInfo.getYear(), true);
            setOptionalTagField(tag, FieldKey.TRACK, songInfo.getTrackNumber(), true);
            setOptionalTagField(tag, FieldKey.TRACK_TOTAL, songInfo.getTrackTotal(), true);
            setOptionalTagField(tag, FieldKey.COMMENT, songInfo.getComment(), true);
            setOptionalTagField(tag, FieldKey.LYRICS, songInfo.getLyrics(), true);
            try {

                // Artwork is updated before commit, so the art may already be replaced when commit
                // throws and the result stays false.
                updateAlbumArt(uri);
                audioFile.commit();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private void sendRefreshBroadcast() {
        // Uses the action "player.refresh", the same one mode 3 sends directly.
        final Intent refresh = new Intent("player.refresh");
        getContext().sendBroadcast(refresh);
    }



    @Override
    public Object loadInBackground() {
        // The result is a Boolean; without a song nothing is written.
        if (song == null) return false;
        boolean didWork = false;
        try {
            File file = new File(song.getPath());
            // The copy route is used only on Lollipop or later when an external SD URI is
            // configured and the file itself is not writable; otherwise the tags are edited in
            // place.
            if (FileUtils.hasLollipop() &&
                    AppSettings.getInstance2(getContext()).getExternalSdUri() != null &&
                    !file.canWrite()) {
                //in case of android 5+ and need a workaround
                updateAlbumArt(uri);
                // The temporary file keeps the text after the last dot as its extension, e.g.
                // "mp3" for a path ending in ".mp3", since jaudiotagger chooses the format by
                // extension.
                String[] splits = song.getPath().split("\\.");
                String ext = splits[splits.length - 1];
                System.out.println(ext);
                File tempFile = FileUtils.createTempFile(getContext(), ext);
                if (tempFile != null) {
                    Log.e("edit", tempFile.getAbsolutePath());
                } else {
                    Log.e("edit", "null");
                }

                // If the temp file, the document lookup or the copy fails, the tags are written
                // directly to the original file instead.
                if (tempFile == null) return writeTagsToCopy(file);

                androidx.documentfile.provider.DocumentFile originalFileAsDocument = FileUtils
                        .findSdCardDocumentFile(getContext(), file);

                if (originalFileAsDocument != null) {
                    Log.e("edit", originalFileAsDocument.getName()
                            + " " + originalFileAsDocument.getUri());
                } else {
                    Log.e("edit", "null");
                }

                if (originalFileAsDocument == null) return writeTagsToCopy(file);

                boolean copyWorked = FileUtils.copyUriToFile(getContext(),
                        originalFileAsDocument, tempFile);
                Log.e("edit", "" + copyWorked);
                if (!copyWorked) return writeTagsToCopy(file);

                didWork = writeTagsToCopy(tempFile);

                // The return value reflects both the tag write to the temporary copy and the copy
                // back over the original document.
                didWork &= FileUtils.copyFileToUri(getContext(), tempFile,
                        originalFileAsDocument);
                Log.e("edit", "" + didWork);

                return didWork;
            } else {
                return writeTagsInPlace(file);
            }
        } catch (Exception e) {
            // A thrown exception, including CannotWriteException from writeTagsToCopy, returns
            // whatever didWork held: false unless the copy-route tag write had already succeeded.
            e.printStackTrace();
            return didWork;
        }
    }

    /**
     * Applies the artwork action chosen by mode; callers pass the uri field. Modes 1 and 2 load
     * the image through Picasso, whose get() blocks and so needs this background thread, and save
     * it as the album thumbnail. Mode 3 removes the album's artwork from every place this class
     * stores or caches it.
     */
    public void updateAlbumArt(Uri uri) {
        switch (mode) {
            case 1:
                String[] projection = new String[]{
                        MediaStore.Images.Media.DATA};
                String imgPath = null;

                // Resolves the image content URI to a file path through its DATA column; imgPath
                // stays null when no row comes back, and then nothing is saved.
                Cursor metaCursor = getContext().getContentResolver().query(uri, projection, null, null, null);
                if (metaCursor != null && metaCursor.moveToFirst()) {
                    imgPath = metaCursor.getString(metaCursor.getColumnIndex(projection[0]));
                }
                if (metaCursor != null)
                    metaCursor.close();
                Log.e("path", uri.toString() + " is uri");
                Log.e("path", imgPath + " is path");
                // The song's cached artwork key is invalidated before the new image is loaded, so
                // the old picture is not served from the cache.
                if (song != null) {
                    ImageLoader.getInstance(getContext())
                            .invalidate(ActivityLauncher.buildSongKey(AppSettings.getInstance2(getContext()).isPreferEmbedded(), song));
                }
                // The bitmap is resized to a square of 200 dp converted to pixels before it is
                // saved.
                int maxDim = (int) ArtworkCache.getInstance().dpToPx(getContext(), 200);
                Picasso pica = ImageLoader.getInstance(getContext()).getPicasso();
                Bitmap bm = null;
                try {
                    bm = pica.load(uri.toString()).resize(maxDim, maxDim).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Saving needs the song, a resolved path and a decoded bitmap; if any is missing,
                // the art is left unchanged.
                if (song != null && imgPath != null && bm != null)
                    saveAlbumArt(imgPath, uri, bm);
                break;
            case 2:
                if (path != null) {
                    Log.e("path", path + " is path");

                    if (song != null) {
                        ImageLoader.getInstance(getContext())
                                .invalidate(ActivityLauncher.buildSongKey(AppSettings.getInstance2(getContext()).isPreferEmbedded(), song));
                    }
                    // Mode 2 also drops the album-level cache entry built from the song's art URI,
                    // album and artist.
                    ImageLoader.getInstance(getContext()).invalidate(ActivityLauncher.buildAlbumKey(song.getAlbumArtUri(), song.getAlbum(), song.getArtist()));
                    int maxDim2 = (int) ArtworkCache.getInstance().dpToPx(getContext(), 200);
                    Picasso picasso = ImageLoader.getInstance(getContext()).getPicasso();
                    Bitmap bm2 = null;
                    try {
                        bm2 = picasso.load("file:///" + path).resize(maxDim2, maxDim2).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (song != null && bm2 != null)
                        saveAlbumArt(path, Uri.EMPTY, bm2);
                }
                break;
            case 3:
                ContentResolver contentResolver = getContext().getContentResolver();
                long pl = song.getAlbumId();
                int queryMode = MediaQuery.unset;
                // Deleting the albumart row for the album id removes the media store's link to the
                // artwork; d is only printed.
                int d = contentResolver.delete(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), pl), null, null);
                // The old image URI and file path are invalidated and cleared, and the file at
                // path is deleted, so a later call does not act on them again.
                if (this.uri != null) {
                    ImageLoader.getInstance(getContext()).invalidate(this.uri.toString());
                    this.uri = null;
                }
                if (path != null) {
                    ImageLoader.getInstance(getContext()).invalidate("file:///" + path);
                    File file = new File(path);
                    file.delete();
                    path = null;
                }
                ImageLoader.getInstance(getContext()).invalidate(ActivityLauncher.buildSongKey(AppSettings.getInstance2(getContext()).isPreferEmbedded(), song));
                try {
                    // Removes both the cache file for this album id and the thumbnail written by
                    // saveAlbumArt; failures here are only printed.
                    ArtworkCache.getInstance().getCacheFile(getContext(), 2, song.getAlbumId()).delete();
                    new File(Environment.getExternalStorageDirectory().toString() + "/albumthumbs/" + song.getAlbumId()).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The refresh broadcast goes out even when nothing was deleted.
                getContext().sendBroadcast(new Intent("player.refresh"));
                System.out.println("deleted " + d);
                break;
        }

    }
}
