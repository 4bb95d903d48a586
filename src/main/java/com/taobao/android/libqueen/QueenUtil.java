/*
 * Static helpers in three groups: copying bundled assets out to the file system, creating,
 * updating and deleting OpenGL textures from image files or bitmaps, and reading pixels back from
 * the current framebuffer into bitmaps, PNG files or RGBA byte arrays. The texture and read-back
 * methods issue GLES20 calls directly, so they must run on a thread with a current GL context.
 * checkGLThread only logs when it is called on a thread other than the engine's recorded GL
 * thread. The upload helpers bind to whatever texture unit is active, and the generate methods
 * leave the new texture bound.
 */
package com.taobao.android.libqueen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glReadPixels;
import static android.opengl.GLES20.glTexParameteri;

/**
 * Util class for Queen tools
 */
public class QueenUtil {
    /**
     * Sentinel for an engine with no recorded GL thread; while the engine reports it, the thread
     * check is skipped.
     */
    static final long INVALID_GL_THREAD_ID = -1;

    /**
     * Only writes an error log on a thread mismatch; it does not throw or stop the caller, so the
     * GL call that follows still runs on the wrong thread.
     */
    static void checkGLThread(QueenEngine engine) {
        long nCurThreadId = Thread.currentThread().getId();
        if(engine.getGlThreadId() != INVALID_GL_THREAD_ID && engine.getGlThreadId() != nCurThreadId) {
            Log.e("queen", "Queen API should be called under thread with gl context");
        }

    }

    /**
     * copy file from asset directory
     *
     * @param context Application Context
     * @param sAssetName asset file relative path
     * @param sDataPath target file path
     */
    public static void copyAssetResource2File(Context context, String sAssetName, String sDataPath) throws IOException {
        // Copies in 1 KB chunks and overwrites any existing file at sDataPath. Read or write
        // failures propagate as IOException, with both streams closed.
        File of = new File(sDataPath);
        try (InputStream is = context.getAssets().open(sAssetName);
             FileOutputStream os = new FileOutputStream(of)) {
            byte[] data = new byte[1024];
            int count;
            while ((count = is.read(data)) != -1) {
                os.write(data, 0, count);
            }
            os.flush();
        }
        // setReadable(true) grants read permission to the owner only, and its boolean result is
        // ignored.
        of.setReadable(true);
    }

    /**
     * Same as copyFilesFromAssets, including its recursive copy of directories.
     */
    @Deprecated
    public static boolean copyFiles(Context context, String inPath, String outPath) {
        return copyFilesFromAssets(context, inPath, outPath);
    }

    /**
     * Any failure to open the asset, whatever the exception, yields false; when the open succeeds
     * the stream is closed right away and nothing is read.
     */
    public static boolean fileExistAssets(Context context, String fPath) {
        boolean ret = false;
        try {
            InputStream fd = context.getAssets().open(fPath);
            if (fd != null) {
                fd.close();
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }
    /**
     * Returns null when listing throws, and an empty array for a plain file, so callers must
     * handle both before using the length.
     */
    public static String[] getFileListFromAssets(Context context, String assetPath){
        String[] names = null;
        try {
            names = context.getAssets().list(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
            names = null;
        }
        return names;
    }

    /**
     * Recursively copies an asset file or directory. AssetManager.list returns an empty array for
     * a plain file, which is how a file is told apart from a directory.
     *
     * @return false when any entry failed to copy
     */
    public static boolean copyFilesFromAssets(Context context, String inPath, String outPath) {
        Log.i(TAG,"copyFiles() inPath:" + inPath + ", outPath:" + outPath);
        boolean copied = true;
        try {
            String[] names = context.getAssets().list(inPath);
            // This branch also runs for a path that does not exist; the open then throws, the
            // outer catch handles it, and the result is false.
            if ( names.length <= 0 ) {
                try (InputStream fd = context.getAssets().open(inPath);
                     FileOutputStream out = new FileOutputStream(new File(outPath))) {
                    byte[] buf = new byte[1024];
                    int ch;
                    while( (ch = fd.read(buf)) != -1) {
                        out.write(buf, 0, ch);
                    }
                    out.flush();
                }
                return true;
            } else {
                File dir = new File(outPath);
                // The directory is created before its children are copied, so each nested file has
                // a parent to write into; the mkdirs result is not checked.
                dir.mkdirs();
                for (String name : names ) {
                    String fName = inPath + "/" + name;
                    String outName = outPath + "/" + name;
                    // Each recursive call catches its own exception, so one failed entry does not
                    // stop its siblings from being copied, but it makes the result false.
                    copied &= copyFilesFromAssets(context, fName, outName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            copied = false;
        }
        return copied;
    }

    /**
     *  create texture with OES or TEXTURE2D target
     */
    public static int createTexture2D(boolean bOES) {
        // Generate a texture object
        int[] mat = new int[1];
        GLES20.glGenTextures(1, mat, 0);
        int texID = mat[0];
        int target = GLES20.GL_TEXTURE_2D;
        if (bOES) {
            target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        GLES20.glBindTexture(target, texID);
        // Minification uses nearest sampling and magnification uses linear sampling, with both
        // axes clamped to the edge; no storage is allocated, so the caller must upload an image
        // before sampling.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        // Binding 0 leaves nothing bound on this target, so later code cannot write into this
        // texture by accident.
        GLES20.glBindTexture(target, 0);
        return texID;
    }

    public static void deleteTexture(int texID){
        int[] textures = new int[]{texID};
        GLES20.glDeleteTextures(1, textures, 0);
    }

    public static Bitmap getBitmapByImagePath(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }

    private static String TAG = "QueenUtil";
    /**
     * 使用图片生成纹理对象
     *
     * @param imagePath 图片路径
     *
     * @return 生成的纹理对象 -1表示创建失败
     */
    public static int generateTextureWithImage(String imagePath) {
        // A null bitmap means the file could not be decoded, and the method then returns -1 before
        // any GL object is created.
        Bitmap bitmap = getBitmapByImagePath(imagePath);
        if (bitmap == null){
            Log.e(TAG,"Gen bitmap failed!");

            return -1;
        }

        int[] txtId = new int[1];
        glGenTextures(1, txtId, 0);
        glBindTexture(GL10.GL_TEXTURE_2D, txtId[0]);
        glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

        // Uploads mip level 0 only, taking the format from the bitmap; the texture stays bound on
        // the active unit after the method returns.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        return  txtId[0];
    }

    /**
     * 使用图片生成纹理对象
     *
     * @param bitmap 图片对象
     *
     * @return 生成的纹理对象 -1表示创建失败
     */
    public static int generateTextureWithBitmap(Bitmap bitmap) {
        if (bitmap == null){
            Log.e(TAG,"Gen bitmap failed!");

            return -1;
        }

        int[] txtId = new int[1];
        glGenTextures(1, txtId, 0);
        glBindTexture(GL10.GL_TEXTURE_2D, txtId[0]);
        glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return  txtId[0];
    }

    /**
     * 使用图片更新指定纹理对象
     *
     * @param imagePath 图片路径
     * @param txtId 纹理对象ID
     *
     */
    public static void updateTextureWithImage(String imagePath, int txtId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Config.ARGB_8888;
        Bitmap bitmap =  BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null){
            Log.e(TAG,"Gen bitmap failed!");

            return;
        }

        // Re-specifies the existing texture's storage, so its size follows the new image; decode
        // failure leaves the texture unchanged.
        glBindTexture(GL10.GL_TEXTURE_2D, txtId);
        glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * 使用图片更新指定纹理对象
     *
     * @param bitmap 图片对象
     * @param txtId 纹理对象ID
     *
     */
    public static void updateTextureWithBitmap(Bitmap bitmap, int txtId) {
        if (bitmap == null){
            Log.e(TAG,"Gen bitmap failed!");
            return;
        }
        // Unlike updateTextureWithImage, this sets no filter parameters, so whatever filtering the
        // texture already had is kept.
        glBindTexture(GLES20.GL_TEXTURE_2D, txtId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * 读取纹理数据并保存到文件
     * @param filePath 要保存的文件
     * @param widht 纹理宽度
     * @param height 纹理高度
     * @throws IOException
     */
    public static void saveTextureDataToFile(String filePath, int widht, int height) throws IOException {
        // Four bytes per pixel for RGBA, e.g. 4x2 gives 32 bytes; width times height must be
        // positive for allocation to succeed.
        ByteBuffer buffer = ByteBuffer.allocateDirect(widht*height*4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.rewind();
        // Reads from the lower-left corner of the currently bound read framebuffer; GL returns the
        // bottom row first, so the bitmap built from it is upside down relative to GL coordinates.
        glReadPixels(0, 0, widht, height, GL_RGBA, GL_UNSIGNED_BYTE, buffer);

        BufferedOutputStream outStream = null;
        try {
            outStream = new BufferedOutputStream(new FileOutputStream(filePath));
            Bitmap bitmap = Bitmap.createBitmap(widht, height, Config.ARGB_8888);
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
            // PNG is lossless, so the quality value 90 has no effect on the output; the stream is
            // closed in the finally block even if compression throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            bitmap.recycle();

        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    /**
     * Same read-back as saveTextureDataToFile, but the caller receives the bitmap and owns it,
     * including recycling it.
     */
    public static Bitmap getBitmapFromTexture(String filePath, int widht, int height) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(widht * height * 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.rewind();
        glReadPixels(0, 0, widht, height, GL_RGBA, GL_UNSIGNED_BYTE, buffer);

        Bitmap bitmap = Bitmap.createBitmap(widht, height, Config.ARGB_8888);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * 读取图片的rgba通道值
     * @param bitmap 位图对象
     */
    public static byte[] rgbaValuesFromBitmap(Bitmap bitmap){
        ColorMatrix cm = new ColorMatrix();
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        //创建一个相同大小的bitmap
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        // Drawing through an identity color matrix copies the source pixels into an ARGB_8888
        // bitmap of the same size, so later reads use one known pixel format.
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(f);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        byte[] pixels = new byte[w*h*4];//存像素数据byte[]格式
        int[] dst = new int[w*h];//存像素数据int[]格式

        // Fills dst row by row from the top-left, one packed ARGB int per pixel, with stride w.
        newBitmap.getPixels(dst , 0 , w , 0 , 0 , w , h);

        //直接读取每个像素的R G B 值
        for(int i = 0; i < w*h; i ++){
            int clr = dst[i];
            int red = Color.red(clr);
            int green = Color.green(clr);
            int blue = Color.blue(clr);

            pixels[i*4+0] = (byte)red;
            pixels[i*4+1] = (byte)green;
            pixels[i*4+2] = (byte)blue;
            // Alpha is always written as 0xFF, whatever the source alpha; for example, pixel
            // 0xFF336699 becomes the bytes 0x33, 0x66, 0x99, 0xFF.
            pixels[i*4+3] = (byte)0xFF;
        }
        return pixels;
    }




}
