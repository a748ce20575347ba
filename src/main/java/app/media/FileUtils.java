/*
 * Static helpers for byte copies between local files and Storage Access Framework documents, a
 * cache temp file, and finding a file's document under a stored SD card tree URI. The file also
 * holds small UI, SDK-level, parsing and broadcast utilities. Both copy methods check read and
 * write access first, move bytes through copyStream and report success as a boolean rather than by
 * exception. findSdCardDocumentFile reads its tree URI from AppSettings, so it yields a document
 * only after that URI has been stored.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import us.syvitro.marine.R;

public class FileUtils {
    /**
     * Copies the content of the given document into a local file.
     *
     * @param data        document to read from
     * @param tempFileUri local file to write to
     */
    public static boolean copyUriToFile(Context c, DocumentFile data, File tempFileUri) throws IOException
    {
        // Both sides must be readable and writable and the context present; otherwise nothing is
        // opened and false is returned.
        if (c==null || !data.canRead() || !data.canWrite() || !tempFileUri.canRead() || !tempFileUri.canWrite()) return false;

        InputStream in = null;
        FileOutputStream out = null;
        try
        {

            // Opening the output stream truncates tempFileUri to zero length before the document's
            // stream is requested.
            out = new FileOutputStream(tempFileUri);
            in = c.getContentResolver().openInputStream(data.getUri());

            // openInputStream can return null; this return still runs the finally block that
            // closes out.
            if (in == null) return false;

            copyStream(in, out);


        } catch (Throwable e)
        {
            // Any failure, including the IOException that copyStream rethrows, becomes false, so
            // callers see no exception from the copy itself.
            return false;
        } finally
        {
            if (out != null)
                try
                {
                    out.close();
                }catch (IOException e){}

            if (in != null)
                try
                {
                    in.close();
                }catch (IOException e){}
        }
        return true;

    }

    /**
     * Writes the local file into the document that parentFile.createFile returns for the target's
     * mimeType and fileName. The local file is deleted only when nothing threw.
     */
    public static boolean copyFileToUri(Context c, File from, DocumentFile toDocumentFile)
    {
        if (c==null || !from.canRead() || !from.canWrite() || !toDocumentFile.canRead() || !toDocumentFile.canWrite())
            return false;

        InputStream in = null;
        OutputStream out = null;
        try
        {
            // get uri
            DocumentFile parentFile = toDocumentFile.getParentFile();
            String mimeType = toDocumentFile.getType();
            String fileName = toDocumentFile.getName();

            if(!parentFile.isDirectory())
                return false;

            // An existing target is deleted and then recreated with the same mime type and name,
            // so the document is replaced rather than written in place; a failed delete stops
            // before anything is written.
            if (toDocumentFile.exists() && !toDocumentFile.delete())
                return false;

            // A null from createFile fails at getUri and lands in the catch below, returning
            // false.
            DocumentFile canonicalFile = parentFile.createFile(mimeType, fileName);
            Uri data = canonicalFile.getUri();

            out = c.getContentResolver().openOutputStream(data);

            in = new FileInputStream(from);

            copyStream(in, out);

        } catch (Throwable e) {
            // On failure both streams are closed here, and the source file is kept.
            if (in != null)
                try
                {
                    in.close();
                } catch (Throwable e1){}
            if (out != null)
                try
                {
                    out.close();
                } catch (Throwable e1){}
            return false;
        }
        try
        {
            in.close();
            from.delete();
        }
        catch (Throwable e){}
        if (out != null)
            try
            {
                out.close();
            } catch (Throwable e){}
        return true;
    }

    /**
     * Copies in 8 KB chunks until end of stream and closes neither stream. A read or write error
     * is logged and thrown to the caller, so an incomplete copy is never taken for a whole one.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count = -1;
        while(true) {
            try {
                count = in.read(buffer, 0, buffer.length);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            // -1 is end of stream; any other count is written and the loop reads again.
            if (count == -1) break;
            try {
                out.write(buffer, 0, count);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a new empty file in the cache directory, or null when the context or extension is
     * null, the cache directory is missing or not writable, or the file can't be replaced or
     * created.
     */
    public static File createTempFile(Context context, String extension){
        if (context==null ||extension==null)
            return null;

        File cacheDir = context.getCacheDir();
        if (cacheDir==null || !cacheDir.canWrite()) return null;

        // Only the extension varies, so each call deletes the file an earlier call with the same
        // extension returned; for example, extension mp3 always gives tempMusicFile.mp3.
        File file = new File(cacheDir.getAbsolutePath() + File.separator + "tempMusicFile."+ extension);

        if(file.exists() && !file.delete())
            return null;
        try
        {
            if (file.createNewFile())
                return file;
        }
        catch (Throwable t){}
        return null;
    }

    public static Drawable createRippleDrawable(int bgColor, int maskColor) {

        // On Lollipop and later a ripple in maskColor is returned; bgColor is used only by the
        // fallback below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // return ripple drawable
            ColorStateList csl = ColorStateList.valueOf(maskColor);

            float r = 3;
            Shape shape = new RectShape();
            float[] outerRadii = new float[8];
            Arrays.fill(outerRadii, r);

            ShapeDrawable d2 = new ShapeDrawable(shape);
            d2.getPaint().setColor(maskColor);

            // Null content leaves the ripple without a background; d2 serves as the mask that
            // bounds the ripple to a rectangle.
            return new RippleDrawable(csl, null, d2);
        }
        else
        {
            // create custom transition drawable
            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first state set that matches, so the empty set, which
            // matches every state, must stay last as the bgColor default.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(maskColor));
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(maskColor));
            stateListDrawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(maskColor));
            stateListDrawable.addState(new int[]{}, new ColorDrawable(bgColor));
            return stateListDrawable;
        }
    }


    /**
     * Finds the DocumentFile for manualFile by walking its path segment by segment under the
     * stored SD card tree URI. Returns null when the file is on no detected root, no URI is
     * stored, or a segment has no matching child.
     */
    public static DocumentFile findSdCardDocumentFile(Context context, File manualFile)
    {
        AppSettings mSettings = AppSettings.getInstance2(context);

        String sdUri = mSettings.getExternalSdUri();
        // sd card external storage path name
        ArrayList<String> childPaths = new ArrayList<>();
        // Each app-specific external dir other than the primary one is cut at /Android/data to get
        // its storage root; for example /storage/1A2B-3C4D/Android/data/pkg/files/external gives
        // /storage/1A2B-3C4D. Dirs without that marker are only logged.
        for(File exDir :context.getExternalFilesDirs("external")){
            if(exDir != null  && !exDir.equals(context.getExternalFilesDir("external"))){
                int index = exDir.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("AmazeFileUtils", "Unexpected external file dir: " + exDir.getAbsolutePath());
                } else {
                    String path = exDir.getAbsolutePath().substring(0, index);
                    try {
                        // Canonicalizing lets the root be compared with the canonical file path
                        // below; on failure the plain path is kept.
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                    }
                    childPaths.add(path);
                }
            }
        }

        // A fixed mount path is tried when no secondary storage root was found.
        if (childPaths.isEmpty())
        {
            // last resort
            childPaths.add("/storage/sdcard1");
        }

        String mediaStoragePath = null;
        String []childStorage = childPaths.toArray(new String[0]);
        String filePath = null;
        DocumentFile targetDocument = null;
        for(int i = 0; i< childStorage.length; i++){
            try
            {
                // The first root that prefixes the file's canonical path is used; an IOException
                // ends the search with no root, so the method returns null.
                if (manualFile.getCanonicalPath().startsWith(childStorage[i]))
                {
                    mediaStoragePath = childStorage[i];
                    break;
                }

            } catch (IOException e) {
                break;
            }
        }
        try{

            if (mediaStoragePath == null) return null;
            String filePath1 =  manualFile.getCanonicalPath();
            if(filePath1.contains(mediaStoragePath)){
                // The +1 drops the separator after the root. For example, root /storage/ABCD-1234
                // and file /storage/ABCD-1234/Music/a.mp3 give Music/a.mp3.
                // The root itself gives an empty path, whose one segment matches no child.
                filePath = filePath1.substring(Math.min(filePath1.length(), mediaStoragePath.length() + 1));
                if(sdUri==null)
                    return null;

                DocumentFile fileDoc = DocumentFile.fromTreeUri(context, Uri.parse(sdUri));
                String root = filePath;
                // Each segment must equal a child's name exactly, and the walk starts at the tree
                // root, so the path is matched relative to that root.
                for(String segment : root.split("\\/")){
                    // The provider is listed once per segment, so a deep path costs one listing
                    // per level.
                    DocumentFile[] subdocument = fileDoc.listFiles();
                    DocumentFile nextdoc = null;
                    for(DocumentFile doc: subdocument){
                        if(segment.equals(doc.getName())){
                            nextdoc = doc;
                            break;
                        }

                    }
                    fileDoc = nextdoc;

                    if (fileDoc == null)return null;
                }
                targetDocument = fileDoc;
            }

        }catch (IOException e){}
        return targetDocument;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; returns 0 when no such resource
     * is found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0)
        {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static final boolean isLandscape(Context context)
    {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean hasKitKat()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static final boolean hasJellyBeanMr1() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasMarshmallow() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasOreo() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    /**
     * Falls back to 1000 when input is not an integer.
     */
    public static int parseDuration(String input)
    {
        return parseIntOr(input, 1000);
    }

    /**
     * Null, empty or non-numeric text makes Integer.parseInt throw, and any of these gives def;
     * for example "12" gives 12 and "1.5" gives def. Parsed values are also logged at error level
     * under tag dur.
     */
    public static int parseIntOr(String input, int def)
    {
        try
        {
            int value = Integer.parseInt(input);
            Log.e("dur", (new StringBuilder()).append(value).toString());
            return value;
        }
        catch (NumberFormatException _ex)
        {
            return def;
        }
    }

    /**
     * Any exception from sendBroadcast is printed and swallowed, so the caller gets no failure
     * signal.
     */
    public static void sendBroadcastSafely(Context context, Intent i)
    {
        try
        {
            context.sendBroadcast(i);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @TargetApi(21)
    public static void showWriteAccessDialog(AppCompatActivity activity, String folderName)
    {
        // Below Lollipop the method returns without showing anything.
        if(!hasLollipop())return;

        final FragmentHost host = new FragmentHost(null, activity);
        // A finishing activity gets no dialog.
        if (!activity.isFinishing()) {
            MaterialDialog.Builder d = new MaterialDialog.Builder(activity);
            d.title(R.string.write_access_required);
            d.content(activity.getString(R.string.write_access_required_msg, folderName));
            d.positiveText(R.string.open);
            d.negativeText(R.string.cancel);
            d.onPositive(new DocumentTreeClickListener(host));
            d.onNegative(new DismissDialogListener(host));
            MenuUtils.showDialogSafely(activity, d.build());
        }
    }

}
