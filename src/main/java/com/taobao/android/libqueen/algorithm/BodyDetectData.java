/*
 * Mutable holder for one count, the number of detected bodies, set at construction and changeable
 * later.
 */
package com.taobao.android.libqueen.algorithm;

public class BodyDetectData {
    private int mBodyNum;

    public BodyDetectData(int bodyNum) {
        setBodyNum(bodyNum);
    }

    public int getBodyNum() {
        return mBodyNum;
    }

    public void setBodyNum(int bodyNum) {
        mBodyNum = bodyNum;
    }
}
