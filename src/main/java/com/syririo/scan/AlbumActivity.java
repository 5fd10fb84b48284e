/*
 * Sets up the album screen. The toolbar is titled with the album string, and an AlbumFragment
 * built with a null album name goes into flt_root.
 */
package com.syririo.scan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.syririo.scan.fragment.AlbumFragment;

/**
 * Hosts AlbumFragment for the photo album; with no album name the fragment shows LearnScanPhoto.
 */
public class AlbumActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.album));

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment it already added, and replacing it again would throw away that fragment's
        // state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flt_root, AlbumFragment.newInstance(this, null))
                    .commit();
        }
    }
}
