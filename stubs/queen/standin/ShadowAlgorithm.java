/*
 * Stand-in for the beauty renderer's detection natives (a renderer is not rebuilt): a Robolectric
 * shadow that keeps each registered listener under its engine, alg id and name. Every frame that an
 * engine runs its algorithms on reports once to each listener, with a result that finds nothing.
 */
package queen.standin;

import com.taobao.android.libqueen.Algorithm;
import com.taobao.android.libqueen.algorithm.BodyDetectData;
import com.taobao.android.libqueen.algorithm.FaceDetectData;
import com.taobao.android.libqueen.algorithm.GestureData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(Algorithm.class)
public class ShadowAlgorithm {
    private static final Map<Long, Map<String, Registration>> sRegistrations = new HashMap<>();

    private static class Registration {
        final int algId;
        final String name;
        final Algorithm.OnAlgDetectListener listener;

        Registration(int algId, String name, Algorithm.OnAlgDetectListener listener) {
            this.algId = algId;
            this.name = name;
            this.listener = listener;
        }
    }

    @Implementation
    protected int nRegisterAlgCallBack(long handle, int algId, Algorithm.OnAlgDetectListener listener, String name) {
        synchronized (sRegistrations) {
            sRegistrations.computeIfAbsent(handle, h -> new LinkedHashMap<>())
                    .put(algId + "/" + name, new Registration(algId, name, listener));
        }
        return 0;
    }

    @Implementation
    protected int nUnRegisterAlgCallBack(long handle, int algId, String name) {
        synchronized (sRegistrations) {
            Map<String, Registration> registrations = sRegistrations.get(handle);
            if (registrations != null) registrations.remove(algId + "/" + name);
        }
        return 0;
    }

    static void unregisterAll(long engineHandle) {
        synchronized (sRegistrations) {
            sRegistrations.remove(engineHandle);
        }
    }

    static void report(long engineHandle) {
        List<Registration> registrations;
        synchronized (sRegistrations) {
            Map<String, Registration> byKey = sRegistrations.get(engineHandle);
            if (byKey == null) return;
            registrations = new ArrayList<>(byKey.values());
        }
        for (Registration registration : registrations) {
            registration.listener.onAlgDetectFinish(registration.algId, emptyResult(registration.name));
        }
    }

    private static Object emptyResult(String name) {
        String lower = name == null ? "" : name.toLowerCase();
        if (lower.contains("body")) return new BodyDetectData(0);
        if (lower.contains("gesture") || lower.contains("hand")) return new GestureData(0);
        return new FaceDetectData(0);
    }
}
