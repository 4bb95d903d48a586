/*
 * Adds no members; all behavior comes from the inherited oauth callback activity.
 */
package com.ralrelia.qinggepai.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {}
