package com.syririo.scan;

import android.os.Bundle;

/**
 * The app's guide video, shown as a web page whose address is the youtube_guide_url string.
 */
public class YoutubePlayerActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_REQUEST_PAGE_TITLE, getString(R.string.youtube_guide));
        getIntent().putExtra(EXTRA_REQUEST_PAGE_URL, getString(R.string.youtube_guide_url));
        super.onCreate(savedInstanceState);
    }
}
