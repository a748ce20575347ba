/*
 * Sends GET requests to the Last.fm web API and returns the raw JSON text. One shared instance,
 * made by getInstance, builds each URL from the stored base address plus method, key, format and
 * the caller's parameters, and reports any failure as null.
 */
package app.lastfm;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Client of the Last.fm web API (JSON format). Its base address is the setting "lastfm_api_url".
 */
public class ApiClient {
    public static final String DEFAULT_URL = "https://ws.audioscrobbler.com/2.0/";
    private static ApiClient instance;
    private final Context context;

    private ApiClient(Context context) {
        // The application context is kept so that the shared instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * Returns the answer's text, or null when the request fails or the status is not 200.
     */
    public String call(String method, String apiKey, Map<String, String> params) {
        // Read on every call, so a changed setting applies to the next request.
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString("lastfm_api_url", DEFAULT_URL);
        // The builder URL-encodes each value; the query string starts
        // ?method=artist.getInfo&api_key=...&format=json for an artist look-up, and the caller's
        // parameters follow in map order.
        Uri.Builder builder = Uri.parse(base).buildUpon()
                .appendQueryParameter("method", method)
                .appendQueryParameter("api_key", apiKey)
                .appendQueryParameter("format", "json");
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request; any status but 200 gives null, the same as an I/O
            // failure.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
