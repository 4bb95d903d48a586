/*
 * Stand-in for the WeChat sign-in service's callback base (a sign-in service is not rebuilt):
 * WeChat starts the app's WXEntryActivity with its answer, and this base ends it at once.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
