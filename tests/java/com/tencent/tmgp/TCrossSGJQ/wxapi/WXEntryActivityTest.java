/*
 * Checks under Robolectric that the entry activity, started with an intent carrying a "code"
 * extra, keeps that intent and finishes itself.
 */
package com.tencent.tmgp.TCrossSGJQ.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void startedWithAnIntentTakesItAndFinishes() {
        Intent intent = new Intent("com.tencent.mm.login").putExtra("code", "abc");
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, intent);
        // setup() runs create, start and resume, so isFinishing() is true only if the activity
        // called finish() during those steps.
        WXEntryActivity activity = controller.setup().get();
        assertEquals("abc", activity.getIntent().getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }
}
