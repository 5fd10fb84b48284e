/*
 * Checks SessionController, which reads and writes the app's shared preferences. Every instance
 * built on the application context sees the same stored values. The first test shows the defaults
 * before createSession, the reset that createSession performs, and that the push token survives
 * that reset. The second test reads the raw preference file to check what setUserPwd stores.
 */
package com.syririo.scan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionControllerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsBeforeAndAfterTheFirstStartInOneStoreForAllScreens() {
        // A fresh Robolectric application has empty preferences, so these are the getters'
        // built-in defaults.
        SessionController fresh = new SessionController(app);
        // Before the first start: push with sound and vibration on, no member, no push token.
        assertTrue(fresh.isPush() && fresh.isPushSound() && fresh.isPushVibrate() && fresh.isPushPopup());
        assertFalse(fresh.isLoggedIn());
        assertNull(fresh.getUserIdx());
        // A missing key reads as an empty string, not null, through getString.
        assertEquals("", fresh.getString("PUSH_TOKEN"));
        // Before the first start the flash value reads "0"; after createSession it reads
        // flash_off.
        assertEquals("0", fresh.getFlashValue());

        // Another screen's controller sees the same store; the first start resets it.
        fresh.setUserIdx("1");
        fresh.setLoginSession(true);
        fresh.savePref("PUSH_TOKEN", "t1");
        // A second controller reads the value the first one saved, so nothing is cached per
        // instance.
        SessionController other = new SessionController(app);
        assertEquals("1", other.getUserIdx());
        // The reset goes through the other instance but shows through fresh, because both use one
        // store.
        other.createSession();
        assertFalse(fresh.isLoggedIn());
        assertEquals("", fresh.getUserIdx());
        assertTrue(fresh.isPush() && fresh.getPreviewSetting());
        assertEquals("Learn Scan", fresh.getTitleTxt());
        assertEquals("flash_off", fresh.getFlashValue());
        // The push token is not part of the session defaults.
        assertEquals("t1", fresh.getString("PUSH_TOKEN"));
    }

    @Test
    public void aPasswordIsNotKeptInThePreferences() {
        SessionController session = new SessionController(app);
        session.setUserPwd("secret1");

        // The check scans every value in the LearnScan preference file, so a password kept under
        // any key would fail it.
        assertFalse(app.getSharedPreferences("LearnScan", Context.MODE_PRIVATE).getAll().containsValue("secret1"));
    }
}
