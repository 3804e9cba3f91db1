/*
 * Gathers one authentication outcome plus device and network details into a single shared
 * ReportParams and uploads a sampled copy as a GET request. collectReportInfo must run before
 * reportSuccessRate, since the report reads whatever the params last held; both rely on the
 * context that AuthClient's constructor assigns. buildQueryString turns the params into key=value
 * pairs with a URL-encoded JSON value. Uploads happen only while the upload flag allows them, and
 * then for about one call in ten.
 */
package app.onekey.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.basesdk.Logger;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.utils.NetworkType;
import com.netease.nis.quicklogin.monitor.QuickLoginMonitor;

import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据收集上报器
 */
public class ReportUploader {

    @SuppressLint("StaticFieldLeak")
    public static volatile ReportUploader instance;

    /**
     * One params object shared by every call, so each collectReportInfo overwrites the previous
     * values; nothing here synchronizes those writes.
     */
    public final ReportParams params = new ReportParams();
    public Context context;

    public static ReportUploader getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (QuickLoginMonitor.class) {
                if (instance == null) {
                    instance = new ReportUploader();
                }
            }
        }
        return instance;
    }

    /**
     * The JSON value is encoded when appended, then the whole string is encoded again, so its
     * separators are escaped too: "pid=a&bid=b" becomes "pid%3Da%26bid%3Db".
     */
    public final String buildQueryString() throws JSONException, UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append("pid=").append(params.pid);
        sb.append("&bid=").append(params.bid);
        sb.append("&nts=").append(params.timestamp);
        sb.append("&tt=").append(params.platform);
        sb.append("&ip=").append(params.ip);
        sb.append("&dns=").append(params.dns);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tk", params.details.token);
        jsonObject.put("hc", params.details.hostCode);
        jsonObject.put("m", params.details.model);
        jsonObject.put("v", params.details.version);
        jsonObject.put("os", params.details.osVersion);
        jsonObject.put("s", params.details.scene);
        jsonObject.put("ot", params.details.operatorType);
        jsonObject.put("du", params.details.duration);
        jsonObject.put("r", params.details.result);
        jsonObject.put("nw", params.details.network);
        sb.append("&value=").append(URLEncoder.encode(jsonObject.toString(), "utf-8"));
        return URLEncoder.encode(sb.toString(), "utf-8");
    }

    /**
     * 进行数据收集
     *
     * @param token        登录token
     * @param isOneKey     是否是一键登录成功token
     * @param operatorType 运营商
     * @param duration     耗时
     * @param result       认证结果
     */
    public void collectReportInfo(String token,
                                  String hostCode,
                                  boolean isOneKey,
                                  int operatorType,
                                  long duration,
                                  boolean result) {
        // With uploads disallowed, ip, dns, model, version and osVersion are not refreshed and
        // keep earlier values, or null on first use.
        if (QuickLogin.isAllowedUploadInfo) {
            params.ip = AppUtils.getIp(this.context);
            params.dns = AppUtils.getDns(this.context);
            params.details.model = Build.MODEL;
            params.details.version = "1.5.5";
            params.details.osVersion = Build.VERSION.RELEASE;
        }
        params.timestamp = String.valueOf(System.currentTimeMillis());
        params.details.token = token;
        params.details.hostCode = hostCode;
        // true gives the "OneClick" scene, false gives "LocalValidate".
        if (isOneKey) {
            params.details.scene = "OneClick";
        } else {
            params.details.scene = "LocalValidate";
        }
        params.details.operatorType = operatorType;
        params.details.duration = duration;
        params.details.result = result;

        //收集网络信息
        Context context = this.context;
        StringBuilder networkBuilder = new StringBuilder();
        boolean mobileDataEnabled;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager != null) {
                // Reads mobile data state through a reflective call to getDataEnabled; any
                // exception, such as a missing method, counts as disabled.
                mobileDataEnabled = (Boolean) telephonyManager.getClass().getDeclaredMethod("getDataEnabled")
                        .invoke(telephonyManager);
            } else {
                mobileDataEnabled = false;
            }
        } catch (Exception e) {
            Log.e("NetworkUtils", "getMobileDataEnabled: ", e);
            mobileDataEnabled = false;
        }
        // Only with mobile data on is a generation label added to the network string.
        if (mobileDataEnabled) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            NetworkType networkType;
            if (telephonyManager != null) {
                // From API 30, when READ_PHONE_STATE is not granted (result not 0), the type is
                // set to unknown instead of calling getNetworkType.
                if (Build.VERSION.SDK_INT >= 30
                        && ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != 0) {
                    Logger.d("no READ_PHONE_STATE permission");
                    networkType = NetworkType.NETWORK_UNKNOWN;
                } else {
                    // Raw type codes are bucketed by the case lists: 13 or 18 gives 4G, 20 gives
                    // 5G, and codes not listed go to the default branch.
                    switch (telephonyManager.getNetworkType()) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                        case 16:
                            networkType = NetworkType.NETWORK_2G;
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                            networkType = NetworkType.NETWORK_3G;
                            break;
                        case 13:
                        case 18:
                            networkType = NetworkType.NETWORK_4G;
                            break;
                        case 20:
                            networkType = NetworkType.NETWORK_5G;
                            break;
                        default: {
                            //其他类型根据当前活动网络的子类型判断
                            ConnectivityManager connectivityManager =
                                    (ConnectivityManager) context.getSystemService("connectivity");
                            NetworkInfo networkInfo = connectivityManager == null ? null
                                    : connectivityManager.getActiveNetworkInfo();
                            // The default branch falls back to the active network's subtype name;
                            // only the three names listed count as 3G, and anything else or no
                            // available network is unknown.
                            if (networkInfo != null && networkInfo.isAvailable()) {
                                String subtypeName = networkInfo.getSubtypeName();
                                if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                        || subtypeName.equalsIgnoreCase("WCDMA")
                                        || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                    networkType = NetworkType.NETWORK_3G;
                                } else {
                                    networkType = NetworkType.NETWORK_UNKNOWN;
                                }
                            } else {
                                networkType = NetworkType.NETWORK_UNKNOWN;
                            }
                            break;
                        }
                    }
                }
            } else {
                networkType = NetworkType.NETWORK_UNKNOWN;
            }
            // Unknown appends nothing, so the string can stay empty here.
            switch (networkType) {
                case NETWORK_2G:
                    networkBuilder.append("2G");
                    break;
                case NETWORK_3G:
                    networkBuilder.append("3G");
                    break;
                case NETWORK_4G:
                    networkBuilder.append("4G");
                    break;
                case NETWORK_5G:
                    networkBuilder.append("5G");
                    break;
                default:
                    break;
            }
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
        // "+WIFI" is added only when Wi-Fi is enabled and mobile data is on as well: 4G with Wi-Fi
        // gives "4G+WIFI", an unknown generation gives "+WIFI".
        if ((wifiManager != null && wifiManager.isWifiEnabled()) && mobileDataEnabled) {
            networkBuilder.append("+WIFI");
        }
        // Possible results: empty, "2G" to "5G", or either followed by "+WIFI".
        params.details.network = networkBuilder.toString();
    }

    /**
     * 上报认证率
     */
    public void reportSuccessRate() {
        if (!QuickLogin.isAllowedUploadInfo) {
            return;
        }
        //10%上报率
        int isEnable = new Random().nextInt(100) + 1 <= 10 ? 1 : 0;
        if (isEnable == 0) {
            return;
        }
        try {
            // The already encoded query string is encoded once more as the d parameter; failures
            // while building or sending are only logged.
            String url = "https://stats.example/sn.gif?d=" + URLEncoder.encode(buildQueryString(), "utf-8");
            // The response goes only to UploadCallback, which logs it.
            HttpUtil.doGetRequestByJson(url, new UploadCallback());
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public static class ReportParams {
        //log平台应用ID
        public String pid;
        //业务ID
        public String bid;
        //时间戳
        public String timestamp;
        //平台
        public String platform;
        //客户端IP
        public String ip;
        //DNS
        public String dns;
        //详情
        public ReportDetails details;

        /**
         * pid and platform are fixed at construction; the other top-level fields stay null until
         * assigned, and this class never assigns bid.
         */
        public ReportParams() {
            this.pid = "quickpass";
            this.platform = "Android";
            this.details = new ReportDetails();
        }

        /**
         * Serialized by buildQueryString under short JSON keys, e.g. token as "tk" and network as
         * "nw".
         */
        public static class ReportDetails {
            //token
            public String token;
            public String hostCode;
            //设备型号
            public String model;
            //SDK版
            public String version;
            //操作系统版本
            public String osVersion;
            //使用场景
            public String scene;
            //运营商类型
            public int operatorType;
            //耗时
            public long duration;
            //是否成功
            public boolean result;
            //网络信息
            public String network;
        }
    }

}
