/*
 * Base for wrappers of native objects: an instance counts as valid only while both its own handle
 * and its engine handle are nonzero. The base release only zeroes the own handle, and finalize
 * calls release, so validity is lost once the object is collected.
 */
package com.taobao.android.libqueen;

public abstract class BaseHandle {
    protected long mHandle = 0;
    protected long mEngineHandle = 0;

    protected void checkState() {
        if (!isValid()) {
            throw new IllegalStateException("queen handler error");
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public long getHandle() {
        return mHandle;
    }

    public boolean isValid() {
        return mHandle != 0 && mEngineHandle != 0;
    }

    public void release() {
        mHandle = 0;
    }

    public void setHandle(long newHandle) {
        mHandle = newHandle;
    }
}
