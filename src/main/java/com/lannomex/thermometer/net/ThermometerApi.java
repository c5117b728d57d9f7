/*
 * Sends the app's requests to the thermometer server over the shared client from HttpClientHolder
 * and turns each reply into a small integer result code. Update checks, downloads, login,
 * registration and day queries report through callback interfaces, while realtime fetches and
 * uploads post a MeasurementEvent on the default EventBus instead. Most calls POST a form with an
 * "api" name and a "data" field holding a Gson-encoded parameter map to /apitest.php, while the
 * day query posts plain form fields to /getdata.php. Across the methods, 0 means a network failure
 * or unknown reply, 1 an empty or unreadable reply, 2 no saved account, 4 success and 5 a refusal
 * or no data. Every request is enqueued, so callbacks and events arrive on an OkHttp worker
 * thread.
 */
package com.lannomex.thermometer.net;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lannomex.thermometer.database.TemperatureRecord;
import com.lannomex.thermometer.event.MeasurementEvent;
import com.lannomex.thermometer.model.Account;
import com.lannomex.thermometer.model.Sensor;
import com.lannomex.thermometer.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ThermometerApi {
    private static final String LOG_TAG = ThermometerApi.class.getSimpleName();

    /**
     * The server address; the system property "thermometer.server" points it elsewhere.
     */
    private static String baseUrl() {
        return System.getProperty("thermometer.server", "http://www.server.example:8080");
    }

    /**
     * onUpdateAvailable gets the newest listed version when it is above the caller's; otherwise
     * onCode gets 0 on network failure, 1 when no version was parsed, and 3 when the app is
     * already current.
     */
    public interface VersionCallback {
        void onUpdateAvailable(Sensor sensor);
        void onCode(int code);
    }

    public static void checkVersion(final int currentVersionCode, final VersionCallback callback) {
        Request request = new Request.Builder().url(baseUrl() + "/thermometer/version_uemi.xml").build();
        HttpClientHolder.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onCode(0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The parser returns an empty list for XML it cannot read, which falls through to
                // code 1 below.
                List<Sensor> sensors = VersionXmlParser.parseVersions(response.body().byteStream());
                if (sensors.size() > 0) {
                    // 按版本号升值排序
                    Collections.sort(sensors, new Comparator<Sensor>() {
                        public int compare(Sensor arg0, Sensor arg1) {
                            if (arg0.getVersionCode() > arg1.getVersionCode())
                                return 1;
                            else if (arg0.getVersionCode() == arg1.getVersionCode())
                                return 0;
                            else
                                return -1;
                        }
                    });
                    // After the ascending sort the last entry holds the highest version code, e.g.
                    // codes 3, 7, 5 sort to 3, 5, 7 and 7 is picked.
                    Sensor latest = sensors.get(sensors.size()-1);
                    Log.e(LOG_TAG, "NowCode:"+currentVersionCode+"  NewCode:"+latest.getVersionCode());
                    // An equal or lower server version counts as up to date, so only a strictly
                    // higher code offers an update.
                    if (currentVersionCode < latest.getVersionCode()) {
                        callback.onUpdateAvailable(latest);
                    } else {
                        callback.onCode(3);
                    }
                } else {
                    callback.onCode(1);
                }
            }
        });
    }

    /**
     * onProgress reports whole percentages as bytes arrive; onComplete gets the file in external
     * storage, including when it was already there before the call.
     */
    public interface DownloadCallback {
        void onDownloadFailed();
        void onProgress(int percentage);
        void onComplete(File path);
    }

    public static void downloadApk(String url, final DownloadCallback callback) {
        // The target is named by the URL's last path segment, so two URLs ending in the same name
        // share one file.
        final File path = new File(Environment.getExternalStorageDirectory(), getFileName(url));
        // 如果存在相同文件，就不再下载
        if (path.exists()) {
            callback.onComplete(path);
            return;
        }
        // 否则，重新下载
        Request request = new Request.Builder().url(url).build();
        HttpClientHolder.getClient().newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                callback.onDownloadFailed();
            }
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // The body stream is taken before this check so the finally block closes it on
                    // the error path too.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(path);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is bytes written over the declared length, computed in float
                        // and truncated, e.g. 1024 of 4096 bytes gives 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        callback.onProgress(progress);
                    }
                    fos.flush();
                    // onComplete fires only after the loop reaches end of stream and the written
                    // data is flushed.
                    callback.onComplete(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partial file would pass the exists check above on the next try.
                    path.delete();
                    callback.onDownloadFailed();
                } finally {
                    // Each stream is closed in its own try so a failure closing one still lets the
                    // other close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns the text after the last slash, e.g. ".../files/app.apk" gives "app.apk"; a URL with
     * no slash comes back whole because lastIndexOf gives -1.
     */
    @NonNull
    private static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * register reports through onCode only and login through onResult only; userid and appkey are
     * null unless the parsed reply holds them.
     */
    public interface AuthCallback {
        void onCode(int code);
        void onResult(int code, @Nullable String userid, @Nullable String appkey);
    }

    /**
     * Sends the user name with the MD5 hex of the password, not the plain password, and reports 0
     * on network failure, 1 on an empty or unparseable body, otherwise the code parsed from "msg"
     * together with the reply's user_id and appkey.
     */
    public static void login(String username, String password, final AuthCallback callback) {
        Gson gson = new Gson();
        Map<String,String> params = new HashMap<>();
        params.put("login", username);
        params.put("password", md5(password));
        FormBody requestBody = new FormBody.Builder()
                .add("api", "login")
                .add("data", gson.toJson(params))
                .build();
        Request request = new Request.Builder().url(baseUrl() + "/apitest.php").post(requestBody).build();
        Call call = HttpClientHolder.getClient().newCall(request);
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                callback.onResult(0, null, null);
                e.printStackTrace();
            }

            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.e(LOG_TAG, "121");
                if (TextUtils.isEmpty(res)) {
                    callback.onResult(1, null, null);
                    return;
                }
                Map<String, String> result = parseJsonMap(res);
                if (result == null) {
                    callback.onResult(1, null, null);
                    return;
                }
                String msg = result.get("msg");
                String userid = result.get("user_id");
                String appkey = result.get("appkey");
                callback.onResult(parseResultCode(msg), userid, appkey);
            }
        });
    }

    /**
     * Same request shape as login with api "register"; an empty body also ends at code 1 because
     * parseJsonMap returns null for it.
     */
    public static void register(String username, String password, final AuthCallback callback) {
        Gson gson = new Gson();
        Map<String,String> params = new HashMap<>();
        params.put("login", username);
        params.put("password", md5(password));
        FormBody requestBody = new FormBody.Builder()
                .add("api", "register")
                .add("data", gson.toJson(params))
                .build();
        Request request = new Request.Builder().url(baseUrl() + "/apitest.php").post(requestBody).build();
        Call call = HttpClientHolder.getClient().newCall(request);
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                callback.onCode(0);
            }
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Map<String,String> result = parseJsonMap(res);
                if (result == null) {
                    callback.onCode(1);
                    return;
                }
                String msg = result.get("msg");
                callback.onCode(parseResultCode(msg));
            }
        });
    }

    /**
     * The list is non-null only together with code 4.
     */
    public interface ListCallback {
        void onResult(int code, @Nullable List<TemperatureRecord> list);
    }

    /**
     * Asks for one day of readings, with the window taken from DateUtils for the given second;
     * reports 2 without an account id, 0 on network failure, 1 on an empty body, 4 with readings
     * sorted oldest first, and 5 when none were parsed.
     */
    public static void fetchTemperatures(Account account, long utcSeconds, final ListCallback callback) {
        if (TextUtils.isEmpty(account.getAccountId())) {
            callback.onResult(2, null);
            return;
        }
        String userId = account.getAccountId();
        String start = String.valueOf(DateUtils.startOfDay(utcSeconds));
        String end = String.valueOf(DateUtils.endOfDay(utcSeconds));
        FormBody requestBody = new FormBody.Builder()
                .add("user_id", userId)
                .add("query_start", start)
                .add("query_end", end)
                .build();
        Request request = new Request.Builder().url(baseUrl() + "/getdata.php").post(requestBody).build();
        Call call = HttpClientHolder.getClient().newCall(request);
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                callback.onResult(0, null);
            }
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                if (TextUtils.isEmpty(res)) {
                    callback.onResult(1, null);
                    return;
                }
                // Parsing returns an empty list rather than null when pairs are missing or their
                // counts differ, which leads to code 5.
                List<TemperatureRecord> resultList = parseTemperatureList(res);
                if (resultList.size() > 0) {
                    // 按时间升值排序
                    Collections.sort(resultList, new Comparator<TemperatureRecord>() {
                        public int compare(TemperatureRecord t0, TemperatureRecord t1) {
                            if (t0.getTimestamp() > t1.getTimestamp())
                                return 1;
                            else if (t0.getTimestamp() == t1.getTimestamp())
                                return 0;
                            else
                                return -1;
                        }
                    });
                    callback.onResult(4, resultList);
                } else {
                    callback.onResult(5, null);
                }
            }
        });
    }

    /**
     * Posts a MeasurementEvent whose first value is 1 in every branch: second value 2 when no
     * account is saved, 0 on network failure, 1 for an empty or unparseable reply, 4 with the
     * latest reading, or the parsed msg code otherwise.
     */
    public static void fetchRealtimeTemp(Context context) {
        if (!Account.isAccountSaved(context)) {
            EventBus.getDefault().post(new MeasurementEvent(1, 2));
            return;
        }
        Account account = Account.loadAccount(context);
        Gson gson = new Gson();
        Map<String,String> params = new HashMap<>();
        params.put("user_id", account.getAccountId());
        FormBody requestBody = new FormBody.Builder()
                .add("api", "realtimetemp")
                .add("data", gson.toJson(params))
                .build();
        Request request = new Request.Builder().url(baseUrl() + "/apitest.php").post(requestBody).build();
        Call call = HttpClientHolder.getClient().newCall(request);
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new MeasurementEvent(1, 0));
            }
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Map<String,Object> result = parseJsonMap(res);
                if (result == null) {
                    Log.e(LOG_TAG, "Get Response is Null");
                    EventBus.getDefault().post(new MeasurementEvent(1, 1));
                    return;
                }
                String msg = (String)result.get("msg");
                Log.e(LOG_TAG, "Res:"+res);
                // Only code 4 carries a reading, and its utc and temp come from the same reply.
                if (parseResultCode(msg) == 4) {
                    // Gson reads JSON numbers in an untyped map as Double, hence the casts before
                    // narrowing to long and float.
                    long utc = ((Double)result.get("utc")).longValue();
                    float temp = ((Double)result.get("temp")).floatValue();
                    TemperatureRecord record = new TemperatureRecord(null, utc, temp, true);
                    EventBus.getDefault().post(new MeasurementEvent(1, 4, record));
                } else {
                    EventBus.getDefault().post(new MeasurementEvent(1, parseResultCode(msg)));
                }
            }
        });
    }

    /**
     * Uploads one reading with the account's identifiers and device "Android", posting a
     * MeasurementEvent whose first value is 0: 2 with no saved account, 0 on network failure, 1
     * for an unreadable reply, else the msg code, where "save" gives 4.
     */
    public static void uploadTemperature(Context context, TemperatureRecord record) {
        if (!Account.isAccountSaved(context)) {
            EventBus.getDefault().post(new MeasurementEvent(0, 2));
            return;
        }
        Account account = Account.loadAccount(context);
        Gson gson = new Gson();
        Map<String,String> params = new HashMap<>();
        params.put("user_id",account.getAccountId());
        params.put("device_id",account.getAccountUdid());
        params.put("device","Android");
        // Every value, including temperature and timestamp, goes into the JSON as a string through
        // String.valueOf.
        params.put("temp",String.valueOf(record.getTemperature()));
        params.put("uid", account.getAccountUuid());
        params.put("utc", String.valueOf(record.getTimestamp()));
        FormBody requestBody = new FormBody.Builder()
                .add("api", "save")
                .add("data", gson.toJson(params))
                .build();
        Request request = new Request.Builder().url(baseUrl() + "/apitest.php").post(requestBody).build();
        Call call = HttpClientHolder.getClient().newCall(request);
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new MeasurementEvent(0, 0));
            }
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Map<String,String> result = parseJsonMap(res);
                if (result == null) {
                    Log.e(LOG_TAG, "Put Response is Null");
                    EventBus.getDefault().post(new MeasurementEvent(0, 1));
                    return;
                }
                String msg = result.get("msg");
                EventBus.getDefault().post(new MeasurementEvent(0, parseResultCode(msg)));
            }
        });
    }

    /**
     * Hashes the UTF-8 bytes and writes each of the 16 digest bytes as two lowercase hex digits,
     * giving 32 characters.
     */
    private static String md5(String string) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] bs = digest.digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bs.length * 2);
            for (byte b : bs) {
                // Integer.toHexString drops leading zeros, so bytes below 0x10 get a "0" first,
                // e.g. 0x0a becomes "0a" rather than "a".
                if ((b & 0xFF) < 0x10)
                    hex.append("0");
                hex.append(Integer.toHexString(b & 0xFF));
            }//now convert bytes to hex a-f0-9
            return hex.toString();
        } catch (NoSuchAlgorithmException impossible) {
            throw new RuntimeException("Huh, MD5 should be supported?", impossible);
        } catch (UnsupportedEncodingException impossible) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", impossible);
        }
    }

    /**
     * Maps the server's msg text to the shared codes: login or registration success, "save" and
     * latest cloud data give 4; login failure, no cloud data and a taken user name give 5; null or
     * any other text gives 0.
     */
    private static int parseResultCode(String msg) {
        if (msg == null) return 0;
        switch (msg) {
            case "登录成功":
                return 4;
            case "注册成功":
                return 4;
            case "登录失败":
                return 5;
            case "无云端数据":
                return 5;
            case "用户名存在":
                return 5;
            case "save":
                return 4;
            case "云端最后数据":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Decodes a JSON object into an untyped map; empty text or malformed JSON gives null, which
     * each caller turns into code 1.
     */
    private static Map parseJsonMap(String jsonMap) {
        if (TextUtils.isEmpty(jsonMap)) {
            return null;
        }
        Gson gson = new Gson();
        try {
            return gson.fromJson(jsonMap, new TypeToken<Map>() {}.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scans the text with two patterns instead of a JSON parser: a timestamp is the text after "["
     * up to ", " and a temperature the text after ", " up to "]", so "[120, 36.5]" yields 120 and
     * 36.5.
     */
    private static List<TemperatureRecord> parseTemperatureList(String jsonMap) {
        ArrayList<TemperatureRecord> result = new ArrayList<>();
        List<Long> utcList = new ArrayList<>();
        List<Float> tempList = new ArrayList<>();
        // The lookahead on "[" keeps a timestamp match from running past another opening bracket,
        // so each one stays inside its own pair.
        Pattern utc_p = Pattern.compile("(?i)(?<=\\[)((?!\\[).)*(?=, )");
        Pattern temp_p = Pattern.compile("(?i)(?<=, )((?!, ).)*(?=\\])");
        Matcher utc_m = utc_p.matcher(jsonMap);
        Matcher temp_m = temp_p.matcher(jsonMap);
        while(utc_m.find()) {
            String value = utc_m.toMatchResult().group();
            if (!TextUtils.isEmpty(value)) {
                utcList.add(Long.valueOf(value));
            }
        }
        while(temp_m.find()) {
            String value = temp_m.toMatchResult().group();
            if (!TextUtils.isEmpty(value)) {
                tempList.add(Float.valueOf(value));
            }
        }
        // The i-th timestamp is paired with the i-th temperature, and only when both lists are
        // non-empty and equal in length; otherwise the result stays empty.
        if (utcList.size() > 0
                && tempList.size() > 0
                && utcList.size() == tempList.size()) {
            for(int i=0;i<utcList.size(); i++)
                result.add(new TemperatureRecord(null, utcList.get(i), tempList.get(i), true));
        }
        return result;
    }
}
