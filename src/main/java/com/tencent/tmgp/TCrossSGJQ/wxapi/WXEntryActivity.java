/*
 * Adds nothing of its own; every behavior is inherited from BaseWXEntryActivity.
 */
package com.tencent.tmgp.TCrossSGJQ.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
