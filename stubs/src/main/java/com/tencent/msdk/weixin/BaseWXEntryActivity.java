package com.tencent.msdk.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the chat app SDK's login callback activity: the chat app starts it with the result
 * of a sign-in; this one takes the intent it was started with and finishes.
 */
public class BaseWXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BaseWXEntryActivity", "handled intent " + getIntent() + " extras " + getIntent().getExtras());
        finish();
    }
}
