/*
 * Pairs an OpenGL texture id with a native handle obtained from nInit for a given engine handle. A
 * texture is either generated here, by init(bOES), initWithSize or initWithBitmap, or wrapped from
 * an existing id by init(textureId, ...). The mIsOwn flag then decides whether release deletes the
 * GL texture. Each init variant releases the previous state first. The size is kept on the native
 * side through nSetSize and nGetSize, and pixel reads are bracketed by nBeginRead and nEndRead.
 */
package com.taobao.android.libqueen;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Texture2D extends BaseHandle {
    private static final String TAG = "Sticker";
    private int mTextureId = -1;
    private int mTarget = -1;       // GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES
    /**
     * True for ids generated here and false for wrapped ids; release deletes the GL texture only
     * when this is true.
     */
    private boolean mIsOwn = true;

    public Texture2D(long engineHandle) {
        mEngineHandle = engineHandle;
    }

    public boolean init(boolean bOES) {
        // Runs with the previous ownership flag, so a texture this object generated earlier is
        // deleted before the new one replaces it.
        release();
        int[] mat = new int[1];
        GLES20.glGenTextures(1, mat, 0);
        mTarget = GLES20.GL_TEXTURE_2D;
        if (bOES) {
            mTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        mTextureId = mat[0];

        mHandle = nInit(mEngineHandle, mTextureId, bOES);
        mIsOwn = true;
        return mHandle!=0;
    }

    public boolean initWithSize(int width, int height, boolean bOES) {
        if (!init(bOES)) {
            return false;
        }
        // The storage goes to the texture bound on the current unit, so this one is bound first.
        active(0);
        // Allocates uninitialized RGBA storage of the given size, with null data, on the texture
        // that active(0) just bound.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                width, height,
                0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        nSetSize(mHandle, width, height);
        return true;
    }

    public boolean init(int textureId, int width, int height, boolean bOES) {
        release();
        mTarget = GLES20.GL_TEXTURE_2D;
        if (bOES) {
            mTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }

        mTextureId = textureId;
        mHandle = nInit(mEngineHandle, mTextureId, bOES);
        // A wrapped texture is never deleted by release; its creator keeps responsibility for it.
        mIsOwn = false;
        nSetSize(mHandle, width, height);
        return mHandle!=0;
    }

    public boolean initWithBitmap(Bitmap bitmap) {
        if (!init(false)) {
            return false;
        }
        return updateWithBitmap(bitmap);
    }

    public boolean updateWithBitmap(Bitmap bitmap) {
        checkState();
        active(0);      // active texture unit 0

        // A zero width or height returns false after binding and uploads nothing, so the stored
        // size is left unchanged.
        if (bitmap.getWidth() * bitmap.getHeight() == 0) {
            return false;
        }
        GLUtils.texImage2D(mTarget, 0, bitmap, 0);
        nSetSize(mHandle, bitmap.getWidth(), bitmap.getHeight());
        return true;
    }

    public void active(int unit) {
        checkState();
        nActive(mHandle, unit);
    }

    /**
     * @return 纹理的尺寸
     */
    public Point getSize() {
        checkState();
        int[] sz = new int[2];
        nGetSize(mHandle, sz);
        Point sizePt = new Point();
        sizePt.set(sz[0], sz[1]);
        return sizePt;
    }

    /**
     * read texture to ByteBuffer
     *
     * @param buf 用来存储纹理数据的 ByteBuffer，参数可以为空
     * @return      the ByteBuffer passed in if its capacity matches the texture size,
     *              otherwise a newly allocated one
     */
    public ByteBuffer readToByteBuffer(ByteBuffer buf) {
        checkState();

        Point sz = getSize();
        int width = sz.x;
        int height = sz.y;
        int size = width * height * 4;
        // The caller's buffer is reused only when its capacity equals width*height*4 exactly, e.g.
        // 1,228,800 bytes for 640x480; otherwise a new direct buffer is returned.
        if (buf == null || size != buf.capacity()) {
            buf = ByteBuffer.allocateDirect(size);
        }

        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.rewind();
        nBeginRead(mHandle);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        nEndRead(mHandle);
        buf.rewind();

        return buf;
    }

    public Bitmap readToBitmap() {
        checkState();
        Point sz = getSize();
        ByteBuffer buf = readToByteBuffer(null);
        Bitmap bitmap = Bitmap.createBitmap(sz.x, sz.y, Bitmap.Config.ARGB_8888);

        bitmap.copyPixelsFromBuffer(buf);
        return bitmap;
    }

    public boolean saveToFile(String fileName, Bitmap.CompressFormat fmt, int quality) {

        Bitmap bmp = readToBitmap();
        if (bmp == null) return false;
        try {
            File file = new File(fileName);
            // A failed delete or createNewFile is only logged; the stream that follows still tries
            // to open the path.
            if (file.exists() && !file.delete()) {
                Log.e(TAG, "delete() FAIL:" + file.getAbsolutePath());
            }
            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if(!file.createNewFile()) {
                Log.e(TAG, "createNewFile() FAIL:" + file.getAbsolutePath());
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bmp.compress(fmt, quality, bos);
            bmp.recycle();
            fos.flush();
            // Closing the buffered stream flushes its remaining bytes to fos and closes fos as
            // well.
            bos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void release() {
        // A positive id check keeps the -1 sentinel, and id 0, from being passed to
        // glDeleteTextures.
        if (mIsOwn && mTextureId > 0) {
            QueenUtil.deleteTexture(mTextureId);
            mTextureId = -1;
        }
        if (isValid()) {
            nRelease(mHandle);
        }
        super.release();
    }

    private native long nInit(long engineHandle, int textureId, boolean bOES);
    private native void nRelease(long hTex);
    private native void nActive(long hTex, int slot);
    private native void nBeginRead(long hTex);
    private native void nEndRead(long hTex);
    private native void nSetSize(long hTex, int width, int height);
    private native void nGetSize(long hTex, int[] output);

    public int getTextureId() {
        return mTextureId;
    }

    /**
     * mTarget is -1 before any init, so this is false until an OES init.
     */
    public boolean isOes() {
        return mTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    boolean isOwn() {
        return mIsOwn;
    }

    void setOwn(boolean own) {
        mIsOwn = own;
    }
}
