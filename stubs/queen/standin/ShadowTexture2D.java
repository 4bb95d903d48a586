/*
 * Stand-in for the beauty renderer's texture natives (a renderer is not rebuilt): a Robolectric
 * shadow that gives each texture a handle, keeps its size and which one each unit has bound.
 */
package queen.standin;

import com.taobao.android.libqueen.Texture2D;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(Texture2D.class)
public class ShadowTexture2D {
    private static final Map<Integer, Long> sBoundOnUnit = new ConcurrentHashMap<>();
    private int width;
    private int height;

    @Implementation
    protected long nInit(long engineHandle, int textureId, boolean bOES) {
        return ShadowQueenEngine.sNextHandle.incrementAndGet();
    }

    /** The handle of the texture that the last active() bound on a unit, 0 for none. */
    public static long boundOnUnit(int unit) {
        return sBoundOnUnit.getOrDefault(unit, 0L);
    }

    @Implementation
    protected void nActive(long hTex, int slot) {
        sBoundOnUnit.put(slot, hTex);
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
