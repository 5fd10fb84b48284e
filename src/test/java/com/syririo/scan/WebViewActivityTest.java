/*
 * Starts the pages that the main screen links to, using the very intents the main screen sends.
 * Each test then reads the toolbar title and the URL last loaded into the page's WebView. A tap on
 * MainActivity only records an intent under Robolectric. The test builds the target activity from
 * that intent itself, so the intent's extras are what the page sees.
 */
package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ScanServer;

/** The pages that the main screen opens, started with the intents that it sends. */
public class WebViewActivityTest extends PhoneTestCase {
    private static void assertShows(Activity activity, String title, String url) {
        // The toolbar title and the WebView with id wv_page are looked up on any activity, so both
        // page activities must use these ids.
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The WebView shadow remembers the URL of the last load call.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.wv_page)).getLastLoadedUrl());
    }

    @Test
    public void guideTappedOnTheMainScreenShowsItsTitleAndPage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView guides = main.findViewById(R.id.rv_guide_list);
        // The guide list fills asynchronously; touching child 0 before it has rows would fail.
        waitFor("the guide list", () -> guides.getChildCount() > 0);
        guides.getChildAt(0).findViewById(R.id.iv_guide).performClick();

        // getNextStartedActivity returns the recorded intent without starting anything.
        Intent page = shadowOf(main).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();

        // ScanServer.url builds the expected address on the test server, so it has to match the
        // address the guide row put into its intent.
        assertShows(activity, main.getString(R.string.bbs_guide), ScanServer.url("/bbs/view/10"));
    }

    @Test
    public void youtubeLinkShowsTheGuideVideoPage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tv_youtube).performClick();

        Intent video = shadowOf(main).getNextStartedActivity();
        YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, video).setup().get();

        // The expected URL comes from a string resource here, not from the server.
        assertShows(activity, main.getString(R.string.youtube_guide), main.getString(R.string.youtube_guide_url));
    }
}
