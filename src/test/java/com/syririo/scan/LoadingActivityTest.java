package com.syririo.scan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingActivityTest extends PhoneTestCase {
    @Test
    public void withoutStoredLoginGoesToAuthAfterThePause() {
        LoadingActivity activity = Robolectric.setupActivity(LoadingActivity.class);

        Intent next = waitForStarted(activity);

        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }
}
