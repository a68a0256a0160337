package com.talbeto.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FakeWebServerTest {

    /**
     * Reads the whole response body as UTF-8 and closes its stream.
     */
    private static String body(WebResourceResponse response) throws Exception {
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void localPathsComeFromAssetsAndUnknownOnesFallBackToIndex() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String index;
        try (InputStream in = context.getAssets().open("web/index.html")) {
            index = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        // The query string is ignored when the asset is looked up.
        WebResourceResponse page = FakeWebServer.filterWithFakeWeb(context, "http://127.0.0.1/index.html?uid=1");
        assertEquals("text/html", page.getMimeType());
        assertEquals(index, body(page));
        assertEquals(index, body(FakeWebServer.filterWithFakeWeb(context, "http://127.0.0.1/")));

        // An unknown path falls back to the index page, still as text/html, rather than failing.
        WebResourceResponse unknown = FakeWebServer.filterWithFakeWeb(context, "http://127.0.0.1/js/missing.js");
        assertEquals("text/html", unknown.getMimeType());
        assertEquals(index, body(unknown));

        assertNull(FakeWebServer.filterWithFakeWeb(context, "https://static.example/common/policy.html"));
    }
}
