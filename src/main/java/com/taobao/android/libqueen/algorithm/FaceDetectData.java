/*
 * Mutable holder for one count, the number of detected faces, set at construction and changeable
 * later.
 */
package com.taobao.android.libqueen.algorithm;

public class FaceDetectData {
    private int mFaceNum;

    public FaceDetectData(int faceNum) {
        setFaceNum(faceNum);
    }

    public int getFaceNum() {
        return mFaceNum;
    }

    public void setFaceNum(int faceNum) {
        mFaceNum = faceNum;
    }
}
