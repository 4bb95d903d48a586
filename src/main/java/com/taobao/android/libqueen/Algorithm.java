/*
 * Wraps one native detection algorithm, identified by an engine handle, a name and an id, so that
 * a listener can be attached to it or detached from it. Both calls first check that the engine
 * handle is nonzero and throw IllegalStateException otherwise. Nothing in this class ever changes
 * the handle after construction, so an instance built with 0 can never be used.
 */
package com.taobao.android.libqueen;

public class Algorithm {
    public static final String TAG = "Algorithm";
    private long mEngineHandle;
    private String mName;
    private int mAlgId;

    public Algorithm(long handle, String name, int algId) {
        mEngineHandle = handle;
        mName = name;
        mAlgId = algId;
    }

    private void checkState() {
        if (!isValid()) {
            throw new IllegalStateException("queen Sticker is illegal state");
        }
    }

    public void registerAlgCallBack(OnAlgDetectListener listener) {
        checkState();
        nRegisterAlgCallBack(mEngineHandle, mAlgId, listener, mName);
    }

    public void unRegisterAlgCallBack() {
        checkState();
        nUnRegisterAlgCallBack(mEngineHandle, mAlgId, mName);
    }

    private native int nRegisterAlgCallBack(long handle, int algId, OnAlgDetectListener listener, String name);

    private native int nUnRegisterAlgCallBack(long handle, int algId, String name);

    public long getEngineHandle() {
        return mEngineHandle;
    }

    public boolean isValid() {
        return mEngineHandle != 0;
    }

    /**
     * The listener is passed unchanged to the native register call together with the algorithm id
     * and name.
     */
    public interface OnAlgDetectListener {
        int onAlgDetectFinish(int index, Object result);
    }
}
