/*
 * Sends game analytics to Umeng and the Facebook app-events logger, and builds a device id for the
 * launcher. init stores the context, sets up Umeng in game mode, registers named callbacks on
 * MainActivity.m_launcher so game script can report levels, payments, gold, ads, taps and
 * timeouts, then computes deviceId and creates the Facebook logger. The callbacks and the two ads
 * methods read the shared static m_context and fbEventLogger when they run, so init must run
 * first, after MainActivity.m_launcher exists. The device id comes from getDeviceInfo, which picks
 * among the telephony id, a MAC address and the Android id, with checkPermission guarding the
 * reads.
 */
package org.egret.launcher.statistics;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.egret.launcher.AdsGroupController;
import org.egret.launcher.TapCube.MainActivity;
import org.egret.runtime.launcherInterface.INativePlayer;

public class Um_Fb_SDKManger {

    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    /**
     * Created at the end of init, after the callbacks are registered; the level and ad-show
     * callbacks use it only when they fire.
     */
    private static AppEventsLogger fbEventLogger;

    /**
     * Set once in init and used by every Umeng event call in this class; it is not read again
     * after that.
     */
    static Context m_context;

    public static void init(Context context) {
        m_context = context;
        // The channel string passed here is built as "Umeng1.0.2".
        UMConfigure.init(context, UMENG_APP_KEY, "Umeng" + "1.0.2", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_GAME);
        // Umeng must be set up before setExternalInterfaces, because the callbacks it registers
        // report straight to Umeng.
        UMGameAgent.init(context);

        setExternalInterfaces();

        // For a device with no telephony id and a MAC of "aa:bb:cc:dd:ee:ff", this yields
        // "aa:bb:cc:dd:ee:ffaa:bb:cc:dd:ee:ff". Stripping the colons then gives
        // "aabbccddeeffaabbccddeeff".
        deviceId = getDeviceInfo(context);
        deviceId = deviceId.replace(":","");

        fbEventLogger = AppEventsLogger.newLogger(context);

    }

    /**
     * 设置统计接口
     */
    private static void setExternalInterfaces() {

        //开始一个关卡
        MainActivity.m_launcher.setExternalInterface("onStartLevel", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String levelId) {
                //关卡的数字描述
                UMGameAgent.startLevel(levelId);

                // The level id goes to both services, so Umeng and Facebook count the same level
                // start.
                Bundle param = new Bundle();
                param.putString("fb_mobile_level_achieved", levelId); //关卡的数字描述
                fbEventLogger.logEvent("onStartLevel", param);
            }
        });

        //完成一个关卡
        MainActivity.m_launcher.setExternalInterface("onFinishLevel", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String levelId) {
                //关卡的数字描述
                UMGameAgent.finishLevel(levelId);

                Bundle param = new Bundle();
                param.putString("fb_mobile_level_achieved", levelId); //关卡的数字描述
                fbEventLogger.logEvent("onFinishLevel", param);
            }
        });

        //关卡失败
        MainActivity.m_launcher.setExternalInterface("onFailedLevel", new INativePlayer.INativeInterface() {
            // Only Umeng records failed levels; Facebook gets no event here.
            @Override
            public void callback(String levelId) {
                //关卡的数字描述
                UMGameAgent.failLevel(levelId);
            }
        });

        //支付统计
        MainActivity.m_launcher.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String payMess) {
                // The payload must be two numbers joined by ';'. For example, "6;60" gives
                // pay(6.0, 60.0, 1). With fewer parts or text that is not a number, the callback
                // throws.
                String[] datas = payMess.split(";");

                //已花费的虚拟货币数量 例如：1元=10虚拟币, 50元=500虚拟币
                UMGameAgent.pay(Float.parseFloat(datas[0]), Float.parseFloat(datas[1]), 1);
            }
        });

        //统计 5各board结束时候的标记
        MainActivity.m_launcher.setExternalInterface("fiveStageFinish", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String mess) {
                // The payload is ignored; each call counts one occurrence of this fixed event id.
                MobclickAgent.onEvent(m_context, "fiveStageFinish"); //写入普通类型的自定义事件
            }
        });

        //统计 fruitKingStart 标记
        MainActivity.m_launcher.setExternalInterface("fruitKingStart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String mess) {

                MobclickAgent.onEvent(m_context, "fruitKingStart");

            }
        });

        //统计金币消耗
        MainActivity.m_launcher.setExternalInterface("useGold", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String mess) {

                // The payload must look like "type;amount". For example, "shop;30" sends a "gold"
                // event with type=shop and a value of 30. If the amount is missing or is not an
                // integer, the callback throws.
                String[] datas = mess.split(";");
                Map<String, String> map = new HashMap<>();
                map.put("type", datas[0]);

                MobclickAgent.onEventValue(m_context, "gold", map, Integer.parseInt(datas[1])); //金币类型事件
            }
        });

        //ads场景统计及广告调用统计
        MainActivity.m_launcher.setExternalInterface("adsScenceAskCount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String adsStage) {
                // The event id comes from the payload itself: "Home Page" is reported as
                // "HomePage", so the same ad stage always maps to one Umeng id.
                Map<String, String> map = new HashMap<>();
                map.put("type", "ask"); //广告请求

                MobclickAgent.onEventValue(m_context, adsStage.replace(" ", ""), map, 1);
            }
        });
        MainActivity.m_launcher.setExternalInterface("adsScenceShowCount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String adsStage) {
                Map<String, String> map = new HashMap<>();
                map.put("type", "show"); //广告展示

                // This counts the same ad-stage id as the ask callback, but marks it type=show so
                // the two can be told apart.
                MobclickAgent.onEventValue(m_context, adsStage.replace(" ", ""), map, 1);
                Log.i(adsStage.replace(" ", ""),adsStage.replace(" ", ""));

                // Facebook only gets a count of ad shows; the stage name is not sent.
                fbEventLogger.logEvent("Ads_Show");

            }
        });

        //通用事件统计
        MainActivity.m_launcher.setExternalInterface("selfEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String tag) {
                // The tag from script is used as the Umeng event id unchanged, so each distinct
                // tag becomes its own event.
                MobclickAgent.onEvent(m_context, tag);
            }
        });

        //按钮点击统计
        MainActivity.m_launcher.setExternalInterface("btnTap", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String adsType) {
                Map<String, String> map = new HashMap<>();
                map.put("type", adsType);

                // All taps share one event id, and the tapped control goes in the type attribute
                // with a value of 1.
                MobclickAgent.onEventValue(m_context, "btnTap", map, 1);
            }
        });

        //api错误信息上传 apierror
        MainActivity.m_launcher.setExternalInterface("apiErrorInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                Map<String, String> map = new HashMap<>();
                map.put("type", param);

                MobclickAgent.onEventValue(m_context, "apiErrorInfo", map, 1);
            }
        });

        //启动图标
        MainActivity.m_launcher.setExternalInterface("start_icon", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {

                MobclickAgent.onEvent(m_context, "start_icon");
            }
        });

        //启动游戏
        MainActivity.m_launcher.setExternalInterface("start_game", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {

                MobclickAgent.onEvent(m_context, "start_game");
            }
        });

        //启动关卡
        MainActivity.m_launcher.setExternalInterface("start_level", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {

                MobclickAgent.onEvent(m_context, "start_level");
            }
        });

        //超时加载3s
        MainActivity.m_launcher.setExternalInterface("Timeout3s", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                // Each of the three timeout callbacks uses its own event id and puts the payload
                // in the type attribute.
                Map<String, String> map = new HashMap<>();
                map.put("type", param);

                MobclickAgent.onEventValue(m_context, "Timeout3s", map, 1);
            }
        });

        //超时加载5s
        MainActivity.m_launcher.setExternalInterface("Timeout5s", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                Map<String, String> map = new HashMap<>();
                map.put("type", param);

                MobclickAgent.onEventValue(m_context, "Timeout5s", map, 1);
            }
        });

        MainActivity.m_launcher.setExternalInterface("TimeoutIOError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                Map<String, String> map = new HashMap<>();
                map.put("type", param);

                MobclickAgent.onEventValue(m_context, "TimeoutIOError", map, 1);

            }
        });



    }

    /**
     * ads的请求统计
     */
    public static void adsRequireStatistical(AdsGroupController.AdsType adsScene, String stage) {
        // Every request adds to the overall count first, and then to the count for Page or Video.
        // Any other ad type adds only to the overall count.
        MobclickAgent.onEvent(m_context, "adsRequire"); //请求广告次数

        Map<String, String> map = new HashMap<>();
        map.put("type", stage); //广告场景
        if (adsScene == AdsGroupController.AdsType.Page) {
            MobclickAgent.onEventValue(m_context, "pageAdsRequire", map, 1); //页面广告次数
        } else if (adsScene == AdsGroupController.AdsType.Video) {
            MobclickAgent.onEventValue(m_context, "vedioAdsRequire", map, 1); //视频广告次数
        }


    }

    /**
     * ads的展示统计
     */
    public static void adsShowStatistical(AdsGroupController.AdsType adsScene, String stage) {
        // Works like adsRequireStatistical, but for shows: the overall count first, then the count
        // for Page or Video.
        MobclickAgent.onEvent(m_context, "adsShow"); //展示广告次数

        Map<String, String> map = new HashMap<>();
        map.put("type", stage); //广告场景
        if (adsScene == AdsGroupController.AdsType.Page) {
            MobclickAgent.onEventValue(m_context, "pageAdsShow", map, 1); //页面广告次数
        } else if (adsScene == AdsGroupController.AdsType.Video) {
            MobclickAgent.onEventValue(m_context, "vedioAdsShow", map, 1); //视频广告次数
        }




    }


    /**
     * Written by init with the colons removed; it stays null until init has run.
     */
    public static String deviceId;

    /**
     * Prefers the telephony id, then the MAC, then the Android id, and always appends the MAC to
     * the result. Any exception outside the inner try returns null.
     */
    public static String getDeviceInfo(Context context) {
        try {
            String imei = null;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The telephony id is read only when READ_PHONE_STATE is granted; otherwise, or when
            // newer Android refuses it even so, imei stays null and the MAC is used instead.
            if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                // This inner try stops a SecurityException from reaching the outer catch, so the
                // MAC fallback still runs.
                try {
                    imei = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    // 系统拒绝读取时改用 MAC
                }
            }
            String mac = getMac(context);
            if (TextUtils.isEmpty(imei)) {
                imei = mac;
            }
            // This line is reached only when there is neither a telephony id nor a MAC. The result
            // is then the Android id plus an empty MAC.
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(context.getContentResolver(),
                        "android_id");
            }
            return imei + mac;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Below Android M, the MAC comes only from WifiManager. From M on, the network-interface list
     * is tried first, and WifiManager is used only when that gives null or an empty string.
     */
    public static String getMac(Context context) {
        if (context == null) {
            return "";
        }
        String mac = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getMacBySystemInterface(context);
        } else {
            mac = getMacByJavaAPI();
            if (TextUtils.isEmpty(mac)) {
                mac = getMacBySystemInterface(context);
            }
        }
        return mac;

    }

    private static String getMacBySystemInterface(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Without ACCESS_WIFI_STATE this returns "" instead of calling WifiManager. Any
            // Throwable, including a null connection info, also ends in "".
            if (checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                return wifi.getConnectionInfo().getMacAddress();
            }
            return "";
        } catch (Throwable e) {
            // 读取失败时返回空串
        }
        return "";
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getMacByJavaAPI() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The first interface named wlan0 or eth0 decides the result. If its hardware address
            // is null or empty, null is returned without looking at later interfaces.
            while (interfaces.hasMoreElements()) {
                NetworkInterface netInterface = interfaces.nextElement();
                if ("wlan0".equals(netInterface.getName()) || "eth0".equals(netInterface.getName())) {
                    byte[] addr = netInterface.getHardwareAddress();
                    if (addr == null || addr.length == 0) {
                        return null;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte is written as two hex digits plus a colon. For example, {0x0A,
                        // 0x1B} becomes "0A:1B:", which turns into "0a:1b" once the trailing colon
                        // is cut and the text is lowercased.
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString().toLowerCase(Locale.getDefault());
                }
            }
        } catch (Throwable e) {
            // 读取失败时返回 null
        }
        return null;
    }

    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (context == null) {
            return result;
        }
        // From M on, checkSelfPermission is called through reflection, and any failure counts as
        // not granted. Below M, the PackageManager check for this app's own package is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int permissionResult = (Integer) method.invoke(context, permission);
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                }
            } catch (Throwable e) {
                // A missing method, a failed invoke or a null result all give false, so callers
                // skip the guarded read.
                result = false;
            }
        } else {
            PackageManager localPackageManager = context.getPackageManager();
            if (localPackageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }


}
