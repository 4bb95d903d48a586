/*
 * Stand-in for the uni-app runtime (a host program that no registry serves): the page instance.
 * It holds the page's Context and hands each global event to the page by printing it on one line.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class UniSDKInstance {
    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** Delivers a global event to the page: the event name, then its params as JSON. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // Only prints the event, whereas uni-app hands it to the page's JS listeners.
        System.out.println(eventName + " " + JSON.toJSONString(params));
    }
}
