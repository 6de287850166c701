/*
 * Runs MyApp's config download chain against a local HTTP server that serves bodies from a map and
 * records each requested path in order. Each test fills the map and calls fetch, which starts
 * fetchConfig and drains the main looper. It then checks the request log and what was stored in
 * PreferenceStore. The first test goes on to drive the interstitial gate with looper time, using
 * the ads document it has just stored, so its steps must run in the order written.
 */
package com.ixrevik.elf2yourself2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.ixrevik.elf2yourself2018.storage.PreferenceStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** MyApp's config chain against documents served on this machine, and the ad slots it sets. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Maps a request path to the body served for it; a path with no entry is answered with 404.
     */
    private final Map<String, String> documents = new HashMap<>();
    /**
     * Holds paths in arrival order, so the assertions check both which files were fetched and the
     * order in which the chain asked for them.
     */
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private String base;
    private MyApp app;
    private PreferenceStore preferences;
    /**
     * Counts calls to the image-loaded listener; the count shows whether a new image file was
     * taken in.
     */
    private int imagesLoaded;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            String document = documents.get(exchange.getRequestURI().getPath());
            // A missing document gives an empty body and status 404; a stored empty string gives
            // status 200 with an empty body.
            byte[] body = document == null ? new byte[0] : document.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, a length of -1 means no body is sent at all. So both the 404 and an
            // empty document end without any bytes after the headers.
            exchange.sendResponseHeaders(document == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Each download runs in execute(), so a chain completes within one idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (MyApp) RuntimeEnvironment.getApplication();
        app.setImageLoadedListener(() -> imagesLoaded++);
        preferences = new PreferenceStore(app);
    }

    @After
    public void tearDown() {
        // Stop(0) closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
        // ImageLoader is a process-wide singleton, so it is torn down to keep its state from
        // reaching the next test.
        ImageLoader.getInstance().destroy();
    }

    private void fetch(String path) {
        // Passing requestLiveDataCode makes the response handled as the live document, which names
        // the ads and image files to fetch next.
        app.fetchConfig(app.requestLiveDataCode, base + path);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerFilesAreDownloadedOnceAndSetTheSlots() {
        String live = "{\"adsFiles\":[{\"version\":2,\"url\":\"" + base + "/ads\"}],"
                + "\"imageFiles\":[{\"version\":3,\"url\":\"" + base + "/image\"}]}";
        String ads = "{\"interstitialDelay\":30,\"slots\":[{\"enabled\":true,\"delay\":1},"
                + "{\"enabled\":false,\"delay\":0},{\"enabled\":true,\"delay\":0}]}";
        String image = "{\"pages\":[{\"images\":[\"a\",\"b\"]}],\"categories\":[]}";
        documents.put("/live", live);
        documents.put("/ads", ads);
        documents.put("/image", image);

        // The live document lists ads version 2 and image version 3 above the stored 0, so /ads
        // and then /image are fetched, and both bodies and versions are stored.
        fetch("/live");
        assertEquals(List.of("/live", "/ads", "/image"), requests);
        assertEquals(live, preferences.getString("AppLiveData"));
        assertEquals(2, preferences.getInt("AdsVersion"));
        assertEquals(ads, preferences.getString("AdsData"));
        assertEquals(3, preferences.getInt("ImageVersion"));
        assertEquals(image, preferences.getString("ImageData"));
        assertEquals(1, imagesLoaded);

        // Sends the same live document again. The stored versions now equal the listed ones, so
        // only /live is requested and the listener is not called a second time.
        fetch("/live");
        assertEquals(List.of("/live", "/ads", "/image", "/live"), requests);
        assertEquals(1, imagesLoaded);

        // Slot 0 starts disabled; the ads file enables it with a delay of 1 s and disables slot 1.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ads document is stored but not yet applied, so slot 0 keeps its default and no
        // dialog opens.
        app.loadInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        app.showInterstitial(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // LoadAdsData applies the stored document: slot 0 becomes enabled with a delay of 1, and
        // the interstitial delay becomes 30.
        app.loadAdsData();
        app.showInterstitial(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog covers slot 0's one-second delay and is gone once the looper has
        // advanced by that second.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());

        // The ad was shown and closed: the gate stays shut for the 30 s interstitial delay.
        app.showInterstitial(activity, 2);
        // 29 s after the ad closed the gate is still shut, so enabled slot 2 adds no dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertSame(progress, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 30 s the gate is open, but the ads file disabled slot 1, so still no new dialog.
        app.showInterstitial(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
        // Slot 2 is enabled with delay 0, so a second dialog is shown, and getShownDialogs now
        // counts two.
        app.showInterstitial(activity, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void failedOrEmptyDownloadStoresNothing() {
        // A 404 and an empty 200 body are each handled as a failed download, as is the cut
        // document below.
        fetch("/missing");
        documents.put("/empty", "");
        fetch("/empty");
        // The connection drops after the first part of a document.
        server.createContext("/cut", exchange -> {
            requests.add("/cut");
            // A length of 0 selects chunked encoding, so the partial body can be flushed before
            // the handler throws.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"adsFiles\":[\n".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            // Throwing ends the exchange before the chunked body is complete, so the client reads
            // a truncated JSON document.
            throw new IllegalStateException("dropped");
        });
        fetch("/cut");
        assertEquals(List.of("/missing", "/empty", "/cut"), requests);
        // Even after three fetches the live data, the ads version and the image count all keep the
        // values they had with nothing stored.
        assertEquals("", preferences.getString("AppLiveData"));
        assertEquals(0, preferences.getInt("AdsVersion"));
        assertEquals(0, imagesLoaded);
    }
}
