/*
 * Collects usage events in a shared static buffer and sends them in batches as one JSON document
 * to a remote logging endpoint. stat appends an event and, when no send is pending, schedules
 * upload two seconds later on ExecutorHelper. upload swaps the buffer out under the class lock,
 * adds device and app tags, posts through RequestHelper, and puts the batch back if the request
 * fails. The device tag comes from getDeviceUUID, which keeps a random id in a properties file on
 * external storage and rewrites it in the background when it is missing. The buffer and its upload
 * flag are guarded by the BizHelper class monitor.
 */
package com.taobao.android.libqueen.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.taobao.android.libqueen.util.ContextManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizHelper {

    private static final boolean DEBUG = false;
    /**
     * True while no upload is scheduled; it starts true so the first stat call schedules one, and
     * upload sets it back before sending.
     */
    private static boolean sHasUpload = true;
    /**
     * Pending events; upload replaces the list rather than clearing it, and a failed batch is
     * appended back. Guarded by the class lock.
     */
    private static ArrayList<OneLog> sBufferList = new ArrayList<>();
    private static final int MAX_WRITE_COUNT = 10;
    /**
     * Write attempts for the current id; getDeviceUUID resets it to zero, and each background
     * attempt adds one until MAX_WRITE_COUNT stops the retries.
     */
    private static int sWriteUUIDCount;
    /**
     * Set by every stat call, so the value the latest caller passed picks the endpoint when upload
     * later runs.
     */
    private static boolean sUseDebugServer = false;
    private static final String UUID_PROP = "UUID";
    private static final String UUID_FILE = "alivc_data.txt";
    private static final String UUID_DIR = "AlivcData";
    private static final int MAX_RECORD_NUM = 1000; //最大缓冲记录数
    private static final String URL = "https://stats-collector.example/logstores/https_log/track";
    private static final String DEBUG_URL = "https://stats-collector.example/logstores/testing_https_log/track";
    private static String sDeviceUUID;
    /**
     * Random id made on first use within the process; unlike the device id it is never written to
     * storage.
     */
    private static String sSessionId;

    /**
     * Records one event stamped with the current wall-clock time in milliseconds. The event is
     * buffered at once but the send is delayed, so events arriving within the two-second window
     * share one batch; three calls 0.5 s apart cause only one scheduled upload.
     */
    public static void stat(String eventId, String args, boolean isDebug) {

        sUseDebugServer = isDebug;

        OneLog log = new OneLog();
        log.event = eventId;
        log.stm = System.currentTimeMillis();
        log.args = args;

        boolean needUpload = false;

        synchronized (BizHelper.class) {

            sBufferList.add(log);

            // Only the caller that flips the flag schedules a send, so concurrent calls cannot
            // schedule a second upload before the first one runs.
            if (sHasUpload) {
                sHasUpload = false;
                //2s上传一次
                needUpload = true;
            }
        }

        // The scheduling call is made after leaving the lock, so the executor is not called while
        // the class monitor is held.
        if (needUpload) {
            ExecutorHelper.getInstance().submitDelay(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            }, 2 * 1000);
        }
    }

    /**
     * Swapping in a fresh list under the lock lets stat keep adding events while the old list is
     * serialized; resetting sHasUpload here means the next stat call after this point schedules
     * another send.
     */
    private static void upload() {

        ArrayList<OneLog> tmpList;

        synchronized (BizHelper.class) {

            tmpList = sBufferList;
            sBufferList = new ArrayList<>();
            sHasUpload = true;
        }

        if (tmpList == null || tmpList.size() <= 0) return;

        try {
            // Payload shape: __topic__ and __source__ empty, __logs__ an array of {event, stm as a
            // decimal string, args}, and __tags__ an object of string pairs from getStatTags.
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("__topic__", "");
            jsonObject.put("__source__", "");
            JSONArray jsonArray = new JSONArray();
            jsonObject.put("__logs__", jsonArray);

            for (OneLog log : tmpList) {
                JSONObject json = new JSONObject();
                json.put("event", log.event);
                json.put("stm", String.valueOf(log.stm));
                json.put("args", log.args);
                jsonArray.put(json);
            }

            {
                Map<String, String> tags = getStatTags();
                JSONObject tagObject = new JSONObject();
                Set<Map.Entry<String, String>> entries = tags.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    tagObject.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put("__tags__", tagObject);
            }

            final String jsonData = jsonObject.toString();
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("x-log-apiversion", "0.6.0");
            // The declared raw size is the character length of the JSON string.
            headerMap.put("x-log-bodyrawsize", String.valueOf(jsonData.length()));

            RequestHelper.getInstance().post(
                    sUseDebugServer ? DEBUG_URL : URL,
                    headerMap, jsonData, new RequestHelper.IRequestListener() {
                        @Override
                        public void onSuccess(int statusCode, String response) {

                        }

                        // Runs on the request worker thread, hence the lock. The failed batch is
                        // put back only if the buffer would then hold at most MAX_RECORD_NUM
                        // entries; otherwise the whole batch is dropped, so 995 pending plus 10
                        // failed gives 1005 and nothing is re-added. Re-added entries go out with
                        // the upload scheduled by the next stat call.
                        @Override
                        public void onFail(int statusCode) {
                            synchronized (BizHelper.class) {
                                if (sBufferList.size() + tmpList.size() <= MAX_RECORD_NUM) {
                                    sBufferList.addAll(tmpList);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty map when no Context is available; if a lookup throws, the entries put
     * before the failure are kept and the rest are missing.
     */
    private static Map<String, String> getStatTags() {
        Map<String, String> map = new HashMap<>();
        try {
            Context context = ContextManager.getContext();
            if (context != null) {
                map.put("appid", context.getPackageName());
                map.put("appname", getAppName());
                map.put("appver", getAppVersion());
                map.put("br", android.os.Build.BRAND);
                map.put("mo", android.os.Build.MODEL);
                map.put("logv", "v1.1");
                map.put("os", "android");
                map.put("osv", String.valueOf(android.os.Build.VERSION.SDK_INT));
                map.put("sdkv", "1.5.0-official-lite");
                // "1" or "0" for whether this process holds WRITE_EXTERNAL_STORAGE, the permission
                // the stored device id depends on.
                map.put("per", checkWriteFilePermission() ? "1" : "0");
                map.put("sid", getSessionId());
                map.put("uid", getDeviceUUID());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Produces 32 hex characters: a random UUID with its dashes removed.
     */
    private static String generateNewId() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "");
    }

    private static String getSessionId() {
        if (sSessionId == null) {
            sSessionId = generateNewId();
        }
        return sSessionId;
    }

    /**
     * Returns the cached id if one is set; otherwise it loads the id from the properties file, and
     * if that yields nothing it makes a new one and queues it to be written. Synchronized so
     * concurrent first calls do not each generate a different id.
     */
    public synchronized static String getDeviceUUID() {

        if (!TextUtils.isEmpty(sDeviceUUID)) {
            return sDeviceUUID;
        }

        FileReader fileReader = null;
        File dirFile = null;
        File textFile = null;

        try {
            dirFile = new File(Environment.getExternalStorageDirectory(), UUID_DIR);
            textFile = new File(dirFile, UUID_FILE);
            // The directory is created if needed; reading a missing file throws, which is
            // swallowed and leaves the id empty, so a new one is generated below.
            if ((dirFile.exists()) || (dirFile.mkdir())) {
                Properties properties = new Properties();
                fileReader = new FileReader(textFile);
                properties.load(fileReader);
                sDeviceUUID = properties.getProperty(UUID_PROP);
            }
        } catch (Throwable e) {
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                }
            }
        }

        // If an exception occurred before textFile was assigned, it is null and writeUUIDToFile
        // returns at once, so the new id lives only in memory for this process.
        if (TextUtils.isEmpty(sDeviceUUID)) {
            // Each freshly generated id starts a new budget of write attempts.
            sWriteUUIDCount = 0;
            sDeviceUUID = UUID.randomUUID().toString(); //重新生成
            sDeviceUUID = sDeviceUUID.replace("-", "");
            writeUUIDToFile(textFile, sDeviceUUID);
        }

        return sDeviceUUID;
    }

    /**
     * Writes the id asynchronously, with the first attempt three seconds after the call. A failed
     * attempt reschedules itself, so with MAX_WRITE_COUNT at 10 there are at most ten attempts
     * about three seconds apart. A null file or an empty id returns immediately.
     */
    private static void writeUUIDToFile(final File file, final String uuid) {

        if (file == null || TextUtils.isEmpty(uuid)) {
            return;
        }

        ExecutorHelper.getInstance().submitDelay(new Runnable() {
            @Override
            public void run() {
                boolean boSuc = false;
                try {

                    // The file is created if absent; if it cannot be, no write is attempted and
                    // the pass counts as a failure.
                    boolean isAvailable = file.exists() || file.createNewFile();

                    Properties properties = new Properties();
                    properties.setProperty(UUID_PROP, uuid);
                    if (isAvailable) {
                        try (FileWriter writer = new FileWriter(file)) {
                            properties.store(writer, null);
                        }
                        boSuc = true;
                    }
                } catch (Throwable throwable) {
                }

                sWriteUUIDCount++;
                if ((!boSuc) && (sWriteUUIDCount < MAX_WRITE_COUNT)) {
                    writeUUIDToFile(file, uuid);
                }
            }
        }, 3 * 1000);
    }

    /**
     * Returns false when no Context is set; otherwise it asks the system whether the current
     * process and user hold WRITE_EXTERNAL_STORAGE.
     */
    public static boolean checkWriteFilePermission() {
        Context context = ContextManager.getContext();
        if (context == null) {
            return false;
        }

        if (context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the application's label resource to a string; any failure, including a missing
     * Context, yields an empty string.
     */
    public static synchronized String getAppName() {
        String ver = "";
        try {
            Context context = ContextManager.getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            ver = context.getResources().getString(labelRes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }


    /**
     * Returns the package versionName, or an empty string if the lookup throws, for example when
     * no Context is set.
     */
    public static String getAppVersion() {
        String ver = "";
        try {
            Context context = ContextManager.getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);

            ver = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * One buffered event: its name, its timestamp in milliseconds, and a caller-supplied argument
     * string that is sent unchanged.
     */
    private static class OneLog {
        String event;
        long stm;
        String args;
    }
}
