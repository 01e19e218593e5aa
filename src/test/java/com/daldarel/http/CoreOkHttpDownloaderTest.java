/*
 * A Robolectric test checks that OkHttpDownloader, used as a Picasso Downloader, returns response
 * bodies and rejects redirect status codes. It also checks that Picasso network-policy flags turn
 * into the right cache behaviour. A MockWebServer serves three queued responses in order, and the
 * recorded requests show which loads reached the network.
 */
package com.daldarel.http;

import static org.junit.Assert.*;

import android.net.Uri;

import com.squareup.picasso.Downloader;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CoreOkHttpDownloaderTest {
    // Picasso 2.5.2's NetworkPolicy flags (their index field is not public).
    private static final int NO_CACHE = 1, OFFLINE = 4;

    @Test
    public void loadsBodyRejectsStatus300AndUpAndKeepsPolicies() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in queue order: first a body, then a 302, then a body for the
        // NO_CACHE load.
        server.enqueue(new MockResponse().setBody("image"));
        server.enqueue(new MockResponse().setResponseCode(302));
        server.enqueue(new MockResponse().setBody("x"));
        server.start();
        Uri uri = Uri.parse(server.url("/a.png").toString());
        OkHttpDownloader downloader = new OkHttpDownloader(new OkHttpClient());

        // The stream must be closed so that the connection is released before the next load.
        try (InputStream in = downloader.load(uri, 0).getInputStream()) {
            assertEquals("image", new Scanner(in).next());
        }
        // The second request receives the 302, which must surface as a ResponseException rather
        // than a body.
        assertThrows(Downloader.ResponseException.class, () -> downloader.load(uri, 0));

        downloader.load(uri, NO_CACHE).getInputStream().close();
        // The first two recorded requests are skipped so the third, the NO_CACHE load, can be
        // inspected.
        server.takeRequest();
        server.takeRequest();
        assertEquals("no-cache", server.takeRequest().getHeader("Cache-Control"));

        // Offline-only: answered from the (empty) cache, never from the server.
        assertThrows(Downloader.ResponseException.class, () -> downloader.load(uri, OFFLINE));
        // The count stays at 3, confirming that the OFFLINE load never reached the server.
        assertEquals(3, server.getRequestCount());
        server.shutdown();
    }
}
