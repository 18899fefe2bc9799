/*
 * Holds one process-wide NetworkProfile and AppSettings, which activities reach through the
 * application object. On start it loads the saved profile and fills in app and device details. It
 * then measures two drawables to size the gauge and a banner scaled to the display width, updates
 * the SIM operator, records a version upgrade and sets up the ads SDK. It also builds share text,
 * first from a configured template and otherwise from a built-in string format.
 */
package com.lanvivel.speedtest;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import sdk.SdkInitializer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class SpeedTestApplication extends Application {

    /**
     * The same mutable instance is handed out by getSettings, so screens such as the result
     * preferences change it directly.
     */
    private NetworkProfile settings = new NetworkProfile();
    private AppSettings config = new AppSettings();
    private final int defaultCode = 901;
    /**
     * Starts at 0 and is never saved, so ids begin again at 1 in each process.
     */
    private int lastResultId = 0;

    /**
     * Only an installed versionCode above the stored one triggers the reset. For example, stored
     * 10 and installed 12 updates, while 12 and 12, or a downgrade, return at once. If the package
     * lookup fails, curVersion stays 0 and nothing is reset.
     */
    private void checkVersionChange() {
        int curVersion = 0;

        Context curContext = this.getApplicationContext();
        PackageManager manager = curContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(curContext.getPackageName(), 0);
            curVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(this.getClass().getName(), e.getMessage());
        }

        if (curVersion <= settings.appVersionCode) {
            return;
        }

        // update
        settings.averageLastUpdated = 0;
        settings.m_FirstAppBoot = true;
        settings.appVersionCode = curVersion;
        settings.savePrefs(this.getApplicationContext());

    }

    /**
     * Returns null when no template is found or its snsName is empty, and getShareText then falls
     * back to its own format.
     */
    private String buildShareText(int shareKind) {
        String ssid = "";
        // The SSID is read only when the network code is "6". Otherwise, or for a hidden network,
        // ssid stays empty and findDetail is given "".
        if ("6".equals(settings.getNetworkCode())) {
            WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo winfo = (wifi != null) ? wifi.getConnectionInfo() : null;
            if (winfo != null && !winfo.getHiddenSSID()) {
                ssid = stripQuotes(winfo.getSSID());
            }
        }
        AppSettings.SnsConfig.SnsDetail shareTemplate = config.snsConfig.findDetail(ssid);
        if (shareTemplate == null || "".equals(shareTemplate.snsName)) {
            return null;
        }
        String ret = shareTemplate.snsName.replace("$MEASURE_DATE$", new SimpleDateFormat("yyyy/MM/dd(EEE) HH:mm:ss").format(settings.measureDate));
        // Speeds are divided by 1,000,000 and shown with two decimals and a US decimal point, so
        // 12345678 becomes "12.35Mbps".
        ret = ret.replace("$DOWN_MEASURE$", String.format(Locale.US, "%1$.02fMbps", settings.downloadSpeed / 1000000.0));
        ret = ret.replace("$UP_MEASURE$", String.format(Locale.US, "%1$.02fMbps", settings.uploadSpeed / 1000000.0));
        ret = ret.replace("$LINE_TYPE$", settings.lineLabel);
        String hashTag = shareTemplate.hashtag;
        // A non-empty hashtag gets a leading "#"; a null or empty one replaces the placeholder
        // with nothing.
        ret = ret.replace("$HASH_TAG$", ((hashTag == null || "".equals(hashTag)) ? "" : "#" + shareTemplate.hashtag));
        return ret;
    }

    /**
     * Stringのデータがnullでなければ、先頭と末尾のダブルコーテーション（"）をそれぞれ取り除く。
     *
     * @param ssid ssid
     */
    public static String stripQuotes(String ssid) {
        // Removes at most one double quote at each end. A quoted name gives the bare name and an
        // unquoted name comes back unchanged. A lone quote character becomes an empty string,
        // because the second check then sees length 0.
        if (ssid == null) return ssid;
        int fin = ssid.length();
        if (fin > 0 && ssid.substring(0, 1).equals("\"")) ssid = ssid.substring(1, fin);
        fin = ssid.length();
        if (fin > 0 && ssid.substring(fin - 1, fin).equals("\"")) ssid = ssid.substring(0, fin - 1);
        return ssid;
    }

    public NetworkProfile getSettings() {
        return settings;
    }

    public String getCurrentEntryName() {
        // Linear search for the line kind whose name equals the current network code; returns ""
        // when none matches.
        for (AppSettings.NamedItem entry : config.mobileLineKinds) {
            if (entry.name.equals(settings.getNetworkCode())) {
                return entry.text;
            }
        }
        return "";
    }

    public AppSettings getConfig() {
        return config;
    }

    /**
     * シェアテキストを作成する。
     */
    public String getShareText(int shareKind) {
        // まずテンプレートから取得
        String ret = buildShareText(shareKind);
        // Only a non-empty template result is returned. Otherwise a resource format is filled with
        // the date, download Mbps, upload Mbps and line label, in that order. shareKind 1 picks
        // the full format and any other value the condensed one.
        if (ret != null && !"".equals(ret)) {
            return ret;
        }

        // 取得できなかったら自分で組み立てる
        ret = String.format(
                ((shareKind == 1) ? getResources().getString(R.string.format_share_all_ja)
                        : getResources().getString(R.string.format_share_condence_ja)),
                new SimpleDateFormat("yyyy/MM/dd(EEE) HH:mm:ss").format(settings.measureDate),
                settings.downloadSpeed / 1000000.0,
                settings.uploadSpeed / 1000000.0,
                settings.lineLabel
        );
        return ret;
    }

    public String getAppName() {
        return getApplicationContext().getResources().getString(R.string.app_name);
    }

    /**
     * The base URL of the server the app's requests go to, without a trailing slash.
     */
    public String getServerUrl() {
        return getApplicationContext().getResources().getString(R.string.server_url);
    }

    /**
     * A new id for each finished measurement of this process.
     */
    public synchronized int nextResultId() {
        // Synchronized so that concurrent callers each get a distinct value: the first call
        // returns 1, the second 2.
        return ++lastResultId;
    }

    public String getStatusText() {
        return  getCurrentEntryName() + " " + settings.getWifiKindName();
    }

    public String getVersionName() {
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        String versionName;
        try {
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
    }

    @Override
    public void onCreate() {
        //Application create...
        super.onCreate();
        SdkInitializer.initialize(this);

        Resources res = this.getApplicationContext().getResources();
        // Prefs are loaded first so that checkVersionChange below compares against the stored
        // version code. The app and device fields set next also overwrite any loaded values.
        settings.loadPrefs(this.getApplicationContext());

        settings.appVersionName = getVersionName();
        settings.appTypeId = this.getApplicationContext().getResources().getInteger(R.integer.icon_android);
        settings.oemId = this.getApplicationContext().getResources().getInteger(R.integer.random_priority);
        settings.osName = "Android " + Build.VERSION.RELEASE;
        settings.modelName = Build.BRAND + " " + Build.MODEL;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inTempStorage = new byte[16 * 1024];

        // Only the sizes are kept; each bitmap is recycled straight after to free its pixels.
        Bitmap gaugeIcon = BitmapFactory.decodeResource(res, R.drawable.ic_refresh_anim08_rotate02_1, opt);
        settings.gaugeBaseWidth = gaugeIcon.getWidth();
        settings.gaugeBaseHeight = gaugeIcon.getHeight();
        gaugeIcon.recycle();

        Bitmap bannerIcon = BitmapFactory.decodeResource(res, R.drawable.ic_fibre_1, opt);
        settings.bannerWidth = bannerIcon.getWidth();
        settings.bannerHeight = bannerIcon.getHeight();
        bannerIcon.recycle();

        Display dp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        // A banner narrower than the display is stretched to full width, keeping its aspect ratio
        // with integer maths. For example, 320x50 on a 1080-pixel display becomes 1080 by
        // 1080*50/320 = 168. Wider banners stay as decoded.
        if (settings.bannerWidth < dp.getWidth()) {
            settings.bannerHeight = dp.getWidth() * settings.bannerHeight / settings.bannerWidth;
            settings.bannerWidth = dp.getWidth();
        }

        settings.updateSimOperator(this);
        checkVersionChange();

        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(new String[] { "E4B3F848F150C21BFB90BFDB3A254B51" }))
                .build();
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.initialize(this);

        settings.refreshWifiStatus(this.getApplicationContext(), new java.util.Date());
    }

}
