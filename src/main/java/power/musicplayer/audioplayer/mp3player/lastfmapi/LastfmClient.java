/*
 * Fetches an artist's images from Last.fm. fetchArtist runs getInfo on a background executor, and
 * getInfo sends an artist.getinfo request to the configured base URL. It reads the whole JSON
 * answer and turns the artist's image array into Artwork entries. The result or the failure is
 * posted to the callback through a main-looper handler. One instance is kept per application
 * context, and its base URL is fixed when that instance is made.
 */
package power.musicplayer.audioplayer.mp3player.lastfmapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.lastfmapi.callbacks.ArtistCallback;
import power.musicplayer.audioplayer.mp3player.lastfmapi.models.ArtistQuery;
import power.musicplayer.audioplayer.mp3player.lastfmapi.models.Artwork;
import power.musicplayer.audioplayer.mp3player.lastfmapi.models.LastfmArtist;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.ErrorLogger;

/**
 * Client of the Last.fm web API: looks artists up (artist.getInfo) off the main thread and answers
 * on it. The API root is the "lastfm_base_url" preference, read when the client is created.
 */
public class LastfmClient {

    public static final String BASE_URL_KEY = "lastfm_base_url";
    private static final String DEFAULT_BASE_URL = "https://ws.audioscrobbler.com/2.0/";
    /** Placeholder: the app's API key is not part of the code. */
    private static final String API_KEY = "LASTFM_API_KEY";

    /**
     * Shared by all callers and replaced only when a different application context arrives.
     */
    private static LastfmClient instance;

    private final Context context;
    private final String baseUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LastfmClient(Context context) {
        this.context = context;
        // Read once, so a changed preference takes effect only when a new instance is created.
        baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_URL_KEY, DEFAULT_BASE_URL);
    }

    /** The client of this application. */
    public static synchronized LastfmClient getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing application contexts lets every activity share one client; synchronized so two
        // threads cannot both build one.
        if (instance == null || instance.context != app) instance = new LastfmClient(app);
        return instance;
    }

    public void fetchArtist(ArtistQuery query, ArtistCallback callback) {
        BackgroundExecutor.execute(() -> {
            LastfmArtist artist = null;
            try {
                // Any exception, whether network or JSON, leaves artist null and so ends in
                // onFailure, as does an error answer.
                artist = getInfo(query.mArtistName);
            } catch (Exception e) {
                ErrorLogger.log("LastfmClient", "artist.getInfo failed for " + query.mArtistName, e);
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            LastfmArtist result = artist;
            mainHandler.post(() -> {
                if (result != null) callback.onArtistLoaded(result);
                else callback.onFailure();
            });
        });
    }

    /** Asks artist.getInfo; null when Last.fm answers with an error. */
    private LastfmArtist getInfo(String artistName) throws Exception {
        // The artist name is URL-encoded, e.g. "AC/DC" becomes "AC%2FDC".
        URL url = new URL(baseUrl + "?method=artist.getinfo&artist=" + URLEncoder.encode(artistName, "UTF-8")
                + "&api_key=" + API_KEY + "&format=json");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole body is read into memory before it is parsed.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // An answer carrying an "error" field yields null, and the caller reports onFailure.
            if (json.has("error")) return null;
            JSONArray images = json.getJSONObject("artist").getJSONArray("image");
            List<Artwork> artwork = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                // Each image keeps only its "#text" URL, in the order Last.fm lists them.
                artwork.add(new Artwork(images.getJSONObject(i).getString("#text")));
            }
            return new LastfmArtist(artwork);
        } finally {
            // Runs even when reading or parsing throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
