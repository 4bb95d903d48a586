/*
 * Stand-in for the beauty renderer's texture natives (a renderer is not rebuilt): a Robolectric
 * shadow that gives each texture a handle and keeps its size.
 */
package queen.standin;

import com.taobao.android.libqueen.Texture2D;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Texture2D.class)
public class ShadowTexture2D {
    private int width;
    private int height;

    @Implementation
    protected long nInit(long engineHandle, int textureId, boolean bOES) {
        return ShadowQueenEngine.sNextHandle.incrementAndGet();
    }

    @Implementation
    protected void nSetSize(long hTex, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void nGetSize(long hTex, int[] output) {
        output[0] = width;
        output[1] = height;
    }
}
