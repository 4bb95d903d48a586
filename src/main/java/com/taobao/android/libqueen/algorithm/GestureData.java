/*
 * Mutable holder for a hand count and two integer gesture arrays. Only the count is set by the
 * constructor, so both arrays stay null until their setters run, and the getters return the stored
 * arrays themselves.
 */
package com.taobao.android.libqueen.algorithm;

public class GestureData {
    private int mHandNum;
    private int[] mActionGestures;
    private int[] mGestures;

    public int[] getActionGesture() {
        return mActionGestures;
    }

    public int[] getGestures() {
        return mGestures;
    }

    public int getHandNum() {
        return mHandNum;
    }

    public GestureData(int handNum) {
        setHandNum(handNum);
    }

    public void setActionGestures(int[] actionGestures) {
        mActionGestures = actionGestures;
    }

    public void setGestures(int[] gestures) {
        mGestures = gestures;
    }

    public void setHandNum(int handNum) {
        mHandNum = handNum;
    }
}
