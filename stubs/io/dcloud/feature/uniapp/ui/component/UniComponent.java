/*
 * Stand-in for the uni-app runtime: the base of a native component. The host constructs the
 * component, has it create its host view with createView, and forwards the page Activity's
 * results and destruction to it.
 */
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent<T extends View> {
    public UniSDKInstance mUniSDKInstance;
    private T mHost;

    /**
     * The parent and component data are dropped, unlike uni-app, which keeps both.
     */
    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mUniSDKInstance = instance;
    }

    public Context getContext() {
        return mUniSDKInstance.getContext();
    }

    protected abstract T initComponentHostView(Context context);

    /** What the host calls once to create the component's view. */
    public T createView() {
        mHost = initComponentHostView(getContext());
        return mHost;
    }

    public T getHostView() {
        return mHost;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }
}
