/*
 * Stand-in for the WeChat pay service's callback base (a billing service is not rebuilt): it
 * always answers unpaid (RESULT_CANCELED) and ends itself.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
