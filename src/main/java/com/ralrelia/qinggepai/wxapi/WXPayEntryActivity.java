/*
 * Adds no members; all behavior comes from the inherited payment callback activity.
 */
package com.ralrelia.qinggepai.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
