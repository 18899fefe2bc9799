/*
 * Runs the speed test screen: it shows a gauge, the ping, download and upload results and the
 * current signal, and starts test runs. A tap on start or condition first asks for a current
 * location, then checks the Wi-Fi settings or the phone-state permission, downloads the server
 * parameter list in a background task, and runs SpeedTestProtocol on its own thread. The protocol
 * reports each step as a numbered message to MeasureHandler, which calls the matching fragment
 * method. All parts share one NetworkProfile held by the application, whose measureState and
 * isIdle gate most updates. A phone-state listener and a connectivity receiver keep its radio
 * readings and network code current, and a render thread animates the gauge from its speeds.
 */
package com.lanvivel.speedtest;

import app.history.NoticeDialog;
import app.history.XmlFileLoader;
import app.history.BackgroundTask;
import app.history.BaseFragment;
import app.history.HistoryFragment;
import app.history.MeasureHistoryDao;
import app.history.MeasureRecord;
import app.history.MeasureState;
import app.history.ScaledBitmaps;
import app.history.TestProgressListener;
import app.speedtest.dialog.SpeedResultDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.CancellationTokenSource;

import java.io.EOFException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.channels.AsynchronousCloseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * onClick serves the about, start and condition buttons, which onActivityCreated wires to this
 * fragment.
 */
public class SpeedTestFragment extends BaseFragment
        implements View.OnClickListener, TestProgressListener
{
    /**
     * Static, so the one-second tap filter in onClick is shared by every instance of this fragment
     * and is not reset when the fragment is re-created.
     */
    private static long lastClickTime;
    /**
     * Latest countdown value from messages 102 and 103; updateCountdown hands it to the dialog
     * when it first creates one.
     */
    private int countdown;
    /**
     * While true, showNetworkError shows nothing and leaves the measurement alone; onResume clears
     * it whenever the profile is idle.
     */
    private boolean suppressNetworkError;
    /**
     * Banner XML loader built in onCreate; a BannerCheckThread runs its download and load off the
     * main thread on each resume.
     */
    private XmlFileLoader bannerTask;
    /**
     * Server parameter loader built in onCreate; ParameterDownloadTask runs it before each test,
     * and its overridden buildUrl fills in the request URL.
     */
    private XmlFileLoader serverListTask;
    /**
     * Set by updateMeasurementState when a network change hits a busy profile; the protocol
     * callbacks then reset the screen, and startSpeedTest resets instead of starting a thread. It
     * is cleared again when updateMeasurementState sees an idle profile.
     */
    private boolean interrupted;
    /**
     * Pending server-list download; startSpeedTest cancels and clears it, so at most one is
     * tracked at a time.
     */
    private ParameterDownloadTask parameterDownloadTask;
    private BannerBinder bannerBinder;
    private AdView adView;
    /**
     * Set in onCreate; updateStartButton, updateConditionButton, onDataLoadFinished,
     * onPrepareRequested and onFinish check it for null before use.
     */
    private FragmentActivity activity;
    /**
     * Null when the service is not available; registerPhoneListener, unregisterPhoneListener and
     * the network-code step in onSignalStrengthsChanged check for that.
     */
    private TelephonyManager telephonyManager;
    private FusedLocationProviderClient locationClient;
    private TextureView gaugeView;
    /**
     * Created in onActivityCreated as the gauge view's surface listener; onDestroy releases it and
     * sets it to null, so the callbacks that set its phase check for null first.
     */
    private GaugeRenderer gaugeRenderer;
    /**
     * Worker running SpeedTestProtocol.start; the result save and the profile cleanup happen in
     * its finally block.
     */
    private Thread speedTestThread;
    /**
     * Public so ProgressDialogFragment's cancel button can reach it; updateMeasurementState and
     * onDestroy stop it and set it to null. Readers copy it to a local first, so a null written
     * meanwhile cannot fall between their check and their call.
     */
    public SpeedTestProtocol speedTest;
    private TextView downloadText;
    private TextView uploadText;
    private TextView pingText;
    private TextView signalText;
    private TextView signalLabel;
    /**
     * Last error text; showError stores the message plus a newline plus a detail line,
     * showNetworkError stores the network error text alone.
     */
    private String errorMessage;
    /**
     * Non-null only while a countdown dialog is up; dismissCountdown clears it so the next
     * countdown builds a new dialog.
     */
    private ProgressDialogFragment countdownDialog = null;
    /**
     * Receives the protocol's numbered progress messages; created with the fragment, so it runs on
     * the looper of the thread that creates the fragment, and it holds the fragment only weakly.
     */
    private final Handler handler = new MeasureHandler(this);
    /**
     * These model strings are final and set from literals, so they are compile-time constants and
     * can serve as case labels in the switch in onSignalStrengthsChanged; profile.modelName must
     * match one exactly.
     */
    private final String modelHtl22 = "KDDI HTL22";
    private final String modelSo01f = "docomo SO-01F";
    private final String modelSo04f = "docomo SO-04F";
    private final String modelSo03g = "docomo SO-03G";
    private final String modelG620s = "Huawei G620S-L02";
    private boolean stopped = false;
    /**
     * Starts as TRUE, so the test in onResume is false at first and refreshPhoneListener is not
     * called from there.
     */
    private Boolean firstResume = Boolean.TRUE;
    /**
     * Registered on the activity in onCreate for connectivity-change broadcasts and unregistered
     * in onDestroy.
     */
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * Receives the events chosen in registerPhoneListener; every callback writes its readings into
     * the shared profile's m_RadioState, and a detected network change resets that state and
     * re-registers through refreshPhoneListener.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener()
    {
        // Converts a GSM ASU value (0..31) to dBm.
        private int asuToDbm(String value)
        {
            // A result of 99 means no reading, here and in every helper below. Example: "15" gives
            // 15 * 2 - 113 = -83 dBm and "31" gives -51, while "32", "-1" or "x" give 99.
            int invalid = 99;
            int asu;
            try
            {
                asu = Integer.parseInt(value);
                if ((asu < 0) || (asu > 31)) {
                    asu = 99;
                }
            }
            catch (NumberFormatException e)
            {
                asu = 99;
            }
            return asu != 99 ? asu * 2 - 113 : invalid;
        }

        // Uses the same ASU scale as asuToDbm, so "20" gives 20 * 2 - 113 = -73 dBm.
        private int lteAsuToDbm(String value)
        {
            return asuToDbm(value);
        }

        // Like asuToDbm but drops the sign first, so "-15" and "15" both give -83 dBm; the asu < 0
        // test can only catch Integer.MIN_VALUE, whose absolute value stays negative.
        private int absAsuToDbm(String value)
        {
            int invalid = 99;
            int asu;
            try
            {
                asu = Math.abs(Integer.parseInt(value));
                if ((asu < 0) || (asu > 31)) {
                    asu = 99;
                }
            }
            catch (NumberFormatException e)
            {
                asu = 99;
            }
            return asu != 99 ? asu * 2 - 113 : invalid;
        }

        // Subtracts 116 with no range check, so "20" gives -96 and every parsed value other than
        // 99 passes; an unparsable token leaves 99.
        private int evdoToDbm(String value)
        {
            int invalid = 99;
            int parsed = 99;
            try
            {
                parsed = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {}
            return parsed != 99 ? parsed - 116 : invalid;
        }

        // Accepts RSRP in either sign, 44..140 or -140..-44, and returns it negative: "100" and
        // "-100" both give -100, while "30", "0" or "-20" give 99.
        private int parseRsrp(String value)
        {
            int result = 99;
            try
            {
                int parsed = Integer.parseInt(value);
                if (parsed > 0)
                {
                    if ((parsed >= 44) && (parsed <= 140)) {
                        result = -parsed;
                    }
                }
                else if ((parsed >= -140) && (parsed <= -44)) {
                    result = parsed;
                }
            }
            catch (NumberFormatException e) {}
            return result;
        }

        // Same sign handling for RSRQ in 3..19: "10" gives -10, "-19" gives -19, and "2" gives 99.
        private int parseRsrq(String value)
        {
            int result = 99;
            try
            {
                int parsed = Integer.parseInt(value);
                if (parsed > 0)
                {
                    if ((parsed >= 3) && (parsed <= 19)) {
                        result = -parsed;
                    }
                }
                else if ((parsed >= -19) && (parsed <= -3)) {
                    result = parsed;
                }
            }
            catch (NumberFormatException e) {}
            return result;
        }

        // A missing index gives "" instead of throwing, and the parsers turn "" into 99 through
        // their NumberFormatException handling.
        private String valueAt(String[] values, int index)
        {
            if (index > values.length - 1) {
                return "";
            }
            return values[index];
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfos)
        {
            NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
            if (cellInfos == null) {
                return;
            }
            // Only radio type 4 reads cell info. The first LTE entry whose cell identity lies in
            // 1..268435455, the 28-bit range, sets the cell id and ends the scan; GSM entries met
            // before it update LAC (1..65535) and PSC (0 or more) without ending it.
            if (profile.m_RadioState.radioType == 4)
            {
                for (CellInfo info : cellInfos)
                {
                    if (info instanceof CellInfoLte)
                    {
                        CellIdentityLte lteIdentity = ((CellInfoLte)info).getCellIdentity();
                        if (lteIdentity == null) {
                            continue;
                        }
                        int ci = lteIdentity.getCi();
                        if ((ci > 0) && (ci <= 268435455))
                        {
                            profile.m_RadioState.setCellId(ci, profile.isIdle());
                            return;
                        }
                    }
                    if (info instanceof CellInfoGsm)
                    {
                        CellIdentityGsm gsmIdentity = ((CellInfoGsm)info).getCellIdentity();
                        if ((gsmIdentity.getLac() > 0) && (gsmIdentity.getLac() <= 65535)) {
                            profile.m_RadioState.setLac(gsmIdentity.getLac(), profile.isIdle());
                        }
                        if (gsmIdentity.getPsc() > -1) {
                            profile.m_RadioState.setPsc(gsmIdentity.getPsc(), profile.isIdle());
                        }
                    }
                }
            }
        }

        @Override
        public void onCellLocationChanged(CellLocation location)
        {
            NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
            if (location == null) {
                return;
            }
            // Only GSM locations are read; cell id, LAC and PSC are each written only when in
            // range, so an out-of-range value keeps the previous one.
            if (location instanceof GsmCellLocation)
            {
                GsmCellLocation gsmLocation = (GsmCellLocation)location;
                if ((gsmLocation.getCid() > 0) && (gsmLocation.getCid() <= 268435455)) {
                    profile.m_RadioState.setCellId(gsmLocation.getCid(), profile.isIdle());
                }
                if ((gsmLocation.getLac() > 0) && (gsmLocation.getLac() <= 65535)) {
                    profile.m_RadioState.setLac(gsmLocation.getLac(), profile.isIdle());
                }
                if (gsmLocation.getPsc() > -1) {
                    profile.m_RadioState.setPsc(gsmLocation.getPsc(), profile.isIdle());
                }
            }
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo info)
        {
            // Does nothing unless READ_PHONE_STATE is granted.
            if (ContextCompat.checkSelfPermission(SpeedTestFragment.this.requireContext(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            super.onDisplayInfoChanged(info);
            NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
            // A display change while the profile is in network mode 3 and idle rebuilds the radio
            // state from this display info and refreshes labels, the start button and the
            // listener. On API 30 and later this replaces the network-code check at the end of
            // onSignalStrengthsChanged.
            if ((profile.networkType == 3) && (profile.isIdle()))
            {
                profile.m_RadioState.reset();
                profile.updateNetworkType(activity.getBaseContext(), info);
                SpeedTestFragment.this.updateMeasurementState(true);
                SpeedTestFragment.this.updateStartButton(false);
                SpeedTestFragment.this.refreshPhoneListener();
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength strength)
        {
            // Each reading is taken by token position in the platform's text form of
            // SignalStrength, split on single spaces, so positions depend on that text and on the
            // device model.
            String[] values = strength.toString().split(" ");
            NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
            int radioType = profile.m_RadioState.radioType;
            int signal;
            // Radio type 1 reads token 1 as ASU, except for modelG620s, whose token 2 is parsed
            // directly as dBm with no range check.
            if (radioType == 1)
            {
                signal = profile.modelName.equals(modelG620s) ? Integer.parseInt(valueAt(values, 2)) : asuToDbm(valueAt(values, 1));
                profile.m_RadioState.signalSamples.add(signal);
                profile.m_RadioState.signalStrength = signal;
            }
            else if (radioType == 2)
            {
                // Radio type 2 converts token 1 with evdoToDbm and records it the same way as type
                // 1.
                signal = evdoToDbm(valueAt(values, 1));
                profile.m_RadioState.signalSamples.add(signal);
                profile.m_RadioState.signalStrength = signal;
            }
            else if (radioType == 3)
            {
                // Tokens 3 and 5 are parsed directly. A short or non-numeric token gives 99, no
                // reading.
                signal = 99;
                int evdoDbm = 99;
                try
                {
                    signal = Integer.parseInt(valueAt(values, 3));
                    evdoDbm = Integer.parseInt(valueAt(values, 5));
                }
                catch (NumberFormatException e) {}
                // Both values and their sample lists are written even when they are 99, so a
                // failed reading is stored as a sample.
                profile.m_RadioState.signalStrength = signal;
                profile.m_RadioState.evdoDbm = evdoDbm;
                profile.m_RadioState.signalSamples.add(signal);
                profile.m_RadioState.evdoSamples.add(evdoDbm);
            }
            else if ((radioType == 4) || (radioType == 7) || (radioType == 8))
            {
                // Some models report LTE values at non-standard positions.
                int rssi;
                // Token choice for the default model: RSSI from token 8, RSRP from 9 and RSRQ from
                // 10. The modelSo* models shift all three one place right, modelG620s one place
                // left with RSSI taken after the colon in token 7, and modelHtl22 reads token 8
                // through absAsuToDbm.
                switch (profile.modelName)
                {
                case modelHtl22: 
                    rssi = absAsuToDbm(valueAt(values, 8));
                    break;
                case modelG620s: 
                {
                    String field = valueAt(values, 7);
                    // With no colon indexOf returns -1, so the substring starts at 0 and the whole
                    // token is parsed.
                    rssi = lteAsuToDbm(field.substring(field.indexOf(":") + 1));
                    break;
                }
                case modelSo01f: 
                case modelSo03g: 
                case modelSo04f: 
                    rssi = lteAsuToDbm(valueAt(values, 9));
                    break;
                default: 
                    rssi = lteAsuToDbm(valueAt(values, 8));
                    break;
                }
                // RSRP token: 10 for the modelSo* models, 8 for modelG620s and 9 otherwise,
                // matching the RSRQ choice below.
                int rsrp = parseRsrp(!profile.modelName.equals(modelSo01f) && !profile.modelName.equals(modelSo04f)
                        && !profile.modelName.equals(modelSo03g)
                        ? profile.modelName.equals(modelG620s) ? valueAt(values, 8) : valueAt(values, 9) : valueAt(values, 10));
                String rsrqValue;
                if ((profile.modelName.equals(modelSo01f)) || (profile.modelName.equals(modelSo04f)) || (profile.modelName.equals(modelSo03g)))
                {
                    rsrqValue = valueAt(values, 11);
                }
                else if (profile.modelName.equals(modelG620s))
                {
                    rsrqValue = valueAt(values, 9);
                }
                else
                {
                    rsrqValue = valueAt(values, 10);
                }
                int rsrq = parseRsrq(rsrqValue);
                int reportedRssi;
                try
                {
                    // A value from the primary parse is kept. Only a 99 from the primary parse
                    // triggers a read of the "rssi=", "rsrp=" or "rsrq=" tokens at positions
                    // 20..22.
                    int reportedRsrq = rsrq;
                    if (rssi == 99) {
                        reportedRssi = Integer.parseInt(valueAt(values, 20).replace("rssi=", ""));
                    } else {
                        reportedRssi = rssi;
                    }
                    // Each value goes into m_RadioState as soon as it is settled, so when a later
                    // fallback parse throws, the earlier ones stay written.
                    profile.m_RadioState.signalStrength = reportedRssi;
                    rssi = reportedRssi;
                    if (rsrp == 99) {
                        signal = Integer.parseInt(valueAt(values, 21).replace("rsrp=", ""));
                    } else {
                        signal = rsrp;
                    }
                    profile.m_RadioState.rsrp = signal;
                    rsrp = signal;
                    if (rsrq == 99) {
                        reportedRsrq = Integer.parseInt(valueAt(values, 22).replace("rsrq=", ""));
                    }
                    profile.m_RadioState.rsrq = reportedRsrq;
                    rsrq = reportedRsrq;
                }
                catch (Exception e)
                {
                    // The catch falls back to the primary values, so a 99 from the primary parse
                    // is then recorded as it is.
                    signal = rsrp;
                    reportedRssi = rssi;
                }
                // The samples get RSSI, RSRP and RSRQ, but the value shown for these radio types
                // is the RSRP held in signal.
                profile.m_RadioState.signalSamples.add(reportedRssi);
                profile.m_RadioState.rsrpSamples.add(signal);
                profile.m_RadioState.rsrqSamples.add(rsrq);
            }
            else
            {
                // Any other radio type sets signal to 0, which counts as valid below and shows
                // "0".
                signal = 0;
            }
            boolean valid;
            if (signal != 99) {
                valid = true;
            } else {
                valid = false;
            }
            // signalValid also gates the non-forced path of updateWifiSignal, and
            // refreshPhoneListener uses it for the views' visibility.
            profile.m_RadioState.signalValid = valid;
            SpeedTestFragment.this.setSignalVisible(valid);
            if (valid) {
                signalText.setText(String.valueOf(signal));
            }
            // On API 30 and later network-type changes arrive through onDisplayInfoChanged, so the
            // mapping below runs only on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return;
            }
            // Starting from the current code means that a network type outside the switch, or a
            // null telephonyManager, finds no change below.
            String networkCode = profile.getNetworkCode();
            if (telephonyManager != null)
            {
                int networkType = profile.getNetworkType(activity, telephonyManager);
                switch (networkType)
                {
                case TelephonyManager.NETWORK_TYPE_UMTS: 
                case TelephonyManager.NETWORK_TYPE_EVDO_0: 
                case TelephonyManager.NETWORK_TYPE_EVDO_A: 
                case TelephonyManager.NETWORK_TYPE_HSDPA: 
                case TelephonyManager.NETWORK_TYPE_HSUPA: 
                case TelephonyManager.NETWORK_TYPE_HSPA: 
                case TelephonyManager.NETWORK_TYPE_EVDO_B: 
                case TelephonyManager.NETWORK_TYPE_EHRPD: 
                case TelephonyManager.NETWORK_TYPE_HSPAP: 
                    // The UMTS, HSPA and EVDO network types all map to code "5"; NR maps to "8".
                    networkCode = "5";
                    break;
                case TelephonyManager.NETWORK_TYPE_NR: 
                    networkCode = "8";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE: 
                    if (profile.isRequiredNrNotRestricted(telephonyManager)) {
                        networkCode = "8";
                    } else {
                        // For LTE, NR availability gives "8". Otherwise isRequiredNrConnected
                        // chooses between "9" and "2".
                        networkCode = profile.isRequiredNrConnected(telephonyManager) ? "9" : "2";
                    }
                    break;
                default: 
                    break;
                }
            }
            // Only a changed code while in network mode 3 and idle rebuilds the radio state; while
            // busy nothing happens here.
            if ((!profile.getNetworkCode().equals(networkCode)) && (profile.networkType == 3) && (profile.isIdle()))
            {
                profile.m_RadioState.reset();
                profile.updateNetworkType(activity.getBaseContext(), null);
                SpeedTestFragment.this.updateMeasurementState(true);
                SpeedTestFragment.this.updateStartButton(false);
                SpeedTestFragment.this.refreshPhoneListener();
            }
        }
    };
    
    /**
     * Shows notice 11, then asks the fused provider for one current fix no older than 100 ms. Both
     * the failure and the success listener run callback, so each caller's next step follows the
     * location attempt; a success first goes through onLocationResult. The success listener is
     * bound to the activity, so it is dropped if the activity stops before the result arrives.
     */
    private void requestCurrentLocation(Runnable callback)
    {
        NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        if (!activity.isFinishing()) {
            NoticeDialog.showNotice(getParentFragmentManager(), 11);
        }
        CurrentLocationRequest request = new CurrentLocationRequest.Builder().setMaxUpdateAgeMillis(100L).setPriority(100).build();
        locationClient.getCurrentLocation(request, new CancellationTokenSource().getToken()).addOnFailureListener(e -> onLocationFailure(callback, e))
                .addOnSuccessListener(activity, result -> onLocationResult(profile, callback, result));
    }
    
    /**
     * Reads the Wi-Fi RSSI in dBm and shows it. With force it always records and shows the value;
     * without force it does so only if the last phone reading was valid, and returns otherwise.
     * After showing it, it refreshes labels without stopping a test.
     */
    private void updateWifiSignal(boolean force)
    {
        try
        {
            int rssi = ((WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi();
            String text = String.valueOf(rssi);
            NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
            this.signalText = activity.findViewById(R.id.measureSignalText);
            TextView view;
            if (force)
            {
                profile.m_RadioState.signalStrength = rssi;
                profile.m_RadioState.signalSamples.add(rssi);
                view = this.signalText;
            }
            else
            {
                if (!profile.m_RadioState.signalValid) {
                    return;
                }
                profile.m_RadioState.signalStrength = rssi;
                profile.m_RadioState.signalSamples.add(rssi);
                view = this.signalText;
            }
            view.setText(text);
            updateMeasurementState(false);
        }
        catch (NumberFormatException e) {}
    }
    
    private void prepareViews() {}
    
    /**
     * The fix is stored and the measured fields synced only while idle, so a fix arriving during a
     * test leaves the running measurement's location alone; a null fix skips the update, and
     * callback runs in every case.
     */
    private void onLocationResult(NetworkProfile profile, Runnable callback, Location location)
    {
        if ((location != null) && (profile.isIdle()))
        {
            profile.updateLocation(location);
            profile.syncMeasureFromGps();
            updateLocationName();
            updateMeasurementState(false);
        }
        callback.run();
    }
    
    private static void onLocationFailure(Runnable callback, Exception e)
    {
        callback.run();
    }
    
    /**
     * Disables the tapped button and asks for a redraw before opening the preparation screen.
     */
    private void openPrepareScreen(View view)
    {
        view.setEnabled(false);
        view.postInvalidate();
        startActivity(new Intent(activity, PrepareFragmentActivity.class));
    }
    
    /**
     * Dialog action from startFromButton: opens the preparation screen and closes the dialog.
     */
    private void confirmConditionSettings(DialogInterface dialog, int which)
    {
        startActivity(new Intent(activity, PrepareFragmentActivity.class));
        dialog.dismiss();
    }
    
    /**
     * Opens this app's system details page with request code 300 and closes the dialog.
     */
    private void openAppSettings(DialogInterface dialog, int which)
    {
        startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName())), 300);
        dialog.dismiss();
    }
    
    /**
     * Starts a test after the start button is tapped and a location has been requested.
     * Wi-Fi requires the condition settings to be complete first, and mobile data on API 29+
     * requires READ_PHONE_STATE.
     */
    private void startFromButton(NetworkProfile profile, SpeedTestApplication application, View view)
    {
        if (profile.isWifi())
        {
            updateWifiSignal(false);
            if (!profile.isSettingsComplete(activity))
            {
                new AlertDialog.Builder(activity).setMessage("測定前に条件設定をお願い致します。").setCancelable(true).setPositiveButton(R.string.button_condition_settings, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SpeedTestFragment.this.confirmConditionSettings(dialog, which);
                    }
                }).create().show();
                return;
            }
            // Saving and resolving names before the download means the labels and the saved record
            // use the completed settings.
            ProfileStore.save(activity.getApplicationContext(), profile, application.getConfig());
            updateProviderInfo();
            beginParameterDownload(profile);
        }
        else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (!PermissionUtil.isGranted(activity, "android.permission.READ_PHONE_STATE")))
        {
            new AlertDialog.Builder(activity).setMessage("Error").setCancelable(false).setPositiveButton(R.string.button_app_settings, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    SpeedTestFragment.this.openAppSettings(dialog, which);
                }
            }).create().show();
        }
        else
        {
            beginParameterDownload(profile);
        }
        // The permission branch also reaches this point and disables both buttons after only
        // showing its dialog, while the incomplete-settings branch returned earlier and leaves
        // them enabled.
        view.setEnabled(false);
        activity.findViewById(R.id.measureConditionButton).setEnabled(false);
    }
    
    private void openPrepareActivity()
    {
        startActivity(new Intent(activity, PrepareFragmentActivity.class));
    }
    
    /**
     * Dialog action used by startMeasurement; it does the same as confirmConditionSettings.
     */
    private void confirmConditionSettingsForStart(DialogInterface dialog, int which)
    {
        startActivity(new Intent(activity, PrepareFragmentActivity.class));
        dialog.dismiss();
    }
    
    private void openAppSettingsForStart(DialogInterface dialog, int which)
    {
        startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName())), 300);
        dialog.dismiss();
    }
    
    /**
     * Same flow as startFromButton, used by onFinish; it finds the start button by id instead of
     * taking the tapped view.
     */
    private void startMeasurement(NetworkProfile profile, SpeedTestApplication application)
    {
        if (profile.isWifi())
        {
            updateWifiSignal(false);
            if (!profile.isSettingsComplete(activity))
            {
                new AlertDialog.Builder(activity).setMessage("測定前に条件設定をお願い致します。").setCancelable(true).setPositiveButton(R.string.button_condition_settings, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SpeedTestFragment.this.confirmConditionSettingsForStart(dialog, which);
                    }
                }).create().show();
                return;
            }
            ProfileStore.save(activity.getApplicationContext(), profile, application.getConfig());
            updateProviderInfo();
            beginParameterDownload(profile);
        }
        else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (!PermissionUtil.isGranted(activity, "android.permission.READ_PHONE_STATE")))
        {
            new AlertDialog.Builder(activity).setMessage("Error").setCancelable(false).setPositiveButton(R.string.button_app_settings, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    SpeedTestFragment.this.openAppSettingsForStart(dialog, which);
                }
            }).create().show();
        }
        else
        {
            beginParameterDownload(profile);
        }
        activity.findViewById(R.id.measureStartButton).setEnabled(false);
        activity.findViewById(R.id.measureConditionButton).setEnabled(false);
    }
    
    private static void onInitialLocation() {}
    
    /**
     * Writes a history row. Category 1 stores the first RSSI sample, category 2 stores the first
     * RSRP and RSRQ samples, and any other category stores 99 for all of them.
     */
    private void saveResult(NetworkProfile profile)
    {
        MeasureHistoryDao dao = new MeasureHistoryDao(activity);
        // The formatted time is also kept in measureDateText, which onMeasureDone passes to the
        // result dialog under "DATE"; the fixed US locale keeps the format the same on every
        // device.
        String measuredAt = profile.measureDateText = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(profile.measureDate);
        int category = profile.m_RadioState.toSignalCategory(profile.m_RadioState.radioType);
        int signal = 99;
        int rsrp;
        int rsrq;
        if (category == 1)
        {
            signal = profile.m_RadioState.signalSamples.getStat(1);
            rsrp = 99;
            rsrq = 99;
        }
        else if (category == 2)
        {
            signal = profile.m_RadioState.rsrpSamples.getStat(1);
            rsrq = profile.m_RadioState.rsrqSamples.getStat(1);
            rsrp = signal;
        }
        else
        {
            rsrp = 99;
            rsrq = 99;
        }
        // Four empty strings and a 0 fill the remaining record fields; each area name joins
        // prefecture and city with no space, once for the measured and once for the corrected
        // location.
        MeasureRecord record = new MeasureRecord(profile.getNetworkCode(), measuredAt, profile.downloadSpeed, profile.uploadSpeed, signal, category,
                profile.pingMs, profile.getPrefecture() + profile.getCity(), profile.getMeasureLatitude(), profile.getMeasureLongitude(),
                profile.getCorrectionPrefecture() + profile.getCorrectionCity(), profile.getCorrectionLatitude(), profile.getCorrectionLongitude(),
                "", "", "", "", profile.getWifiKind(), profile.wifiSsid, rsrp, rsrq, profile.m_RadioState.getCellId(), 0,
                profile.getLineTypeName(), profile.getLineKindName(), profile.getCarrierName(), profile.getProviderName());
        // This insert runs on the test thread, inside the worker's finally block.
        if (!dao.insertMeasureHistory(record))
        {
            // Runs on the test thread, which has no looper for a toast.
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast toast = Toast.makeText(activity.getApplicationContext(), "計測データを保存できませんでした。", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 0, 40);
                    toast.show();
                }
            });
        }
    }
    
    /**
     * Enables the condition button only while idle with both resultEnabled and historyEnabled set,
     * first filling the network label if no code is known; forceEnable then enables it regardless,
     * as onMeasureDone asks. It returns early when detached or without an activity.
     */
    public void updateConditionButton(boolean forceEnable)
    {
        if (isDetached()) {
            return;
        }
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }
        SpeedTestApplication application = (SpeedTestApplication)activity.getApplication();
        NetworkProfile profile = application.getSettings();
        AppSettings config = application.getConfig();
        if ((profile.isIdle()) && (config.resultEnabled) && (config.historyEnabled))
        {
            if (profile.getNetworkCode() == null) {
                updateNetworkLabel();
            }
            this.activity.findViewById(R.id.measureConditionButton).setEnabled(true);
        }
        else
        {
            this.activity.findViewById(R.id.measureConditionButton).setEnabled(false);
        }
        if (forceEnable) {
            this.activity.findViewById(R.id.measureConditionButton).setEnabled(true);
        }
    }
    
    @SuppressWarnings("MissingPermission")
    private void registerPhoneListener()
    {
        // Without coarse location, only signal strengths are listened to. With it, cell location
        // and cell info are added, and on API 30+ the display-info event too.
        int events = PermissionChecker.checkSelfPermission(activity.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION")
                == PermissionChecker.PERMISSION_GRANTED
                ? Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                        ? PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO
                        : PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO
                                | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED
                : PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
        // Calling listen again with the same listener replaces its earlier event mask.
        if (this.telephonyManager != null) {
            this.telephonyManager.listen(this.phoneStateListener, events);
        }
    }
    
    /**
     * Unregisters first and re-registers only for radio types 1, 2, 3, 4, 7 and 8, so any other
     * type leaves nothing listening; then shows or hides the signal views from the stored
     * validity. Runs after each detected network change and on every resume but the first.
     */
    void refreshPhoneListener()
    {
        NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        ensureResources();
        stopSignalListening();
        int radioType = profile.m_RadioState.radioType;
        if ((radioType == 1) || (radioType == 2) || (radioType == 3) || (radioType == 4) || (radioType == 7) || (radioType == 8)) {
            registerPhoneListener();
        }
        setSignalVisible(profile.m_RadioState.signalValid);
    }
    
    /**
     * Called when the parameter download ends. It hides the loading box, drops the download task
     * and marks the profile SEARCHING, then either resets, when a network change interrupted the
     * run, or clears the shown results and starts the worker thread.
     */
    private void startSpeedTest()
    {
        NoticeDialog.hideLoadingBox();
        if (parameterDownloadTask != null)
        {
            parameterDownloadTask.cancel(true);
            parameterDownloadTask = null;
        }
        SpeedTestApplication application = (SpeedTestApplication)activity.getApplication();
        final NetworkProfile profile = application.getSettings();
        profile.measureState = MeasureState.SEARCHING;
        if (interrupted)
        {
            resetMeasurement();
        }
        else
        {
            resetResultViews();
            final AppSettings config = application.getConfig();
            (speedTestThread = new Thread(new Runnable()
            {
                public void run()
                {
                    // Raises this thread slightly above the default priority so timing during the
                    // test is steadier.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
                    try
                    {
                        speedTest = new SpeedTestProtocol(handler);
                        speedTest.start(config, profile);
                    }
                    catch (Exception e)
                    {
                        Log.e(getClass().getName(), "speedTest has failed!", e);
                    }
                    catch (Throwable e)
                    {
                        Log.e(getClass().getName(), "speedTest has failed!", e);
                    }
                    finally
                    {
                        // The finally block runs on every exit, even after a caught error; the
                        // date is stamped first because saveResult formats it, and a row is
                        // written only if finishUpload marked the run measured.
                        profile.measureDate = new Date();
                        if (profile.measured) {
                            saveResult(profile);
                        }
                        // m_RadioState.running is cleared on every exit, success or failure.
                        profile.m_RadioState.running = false;
                        if (profile.wifiSpotFound) {
                            profile.clearStoredState(activity);
                        }
                    }
                }
            })).start();
        }
    }
    
    /**
     * LISTEN_NONE stops all callbacks to this listener.
     */
    private void unregisterPhoneListener()
    {
        if (this.telephonyManager != null) {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    
    private void stopSignalListening()
    {
        unregisterPhoneListener();
    }
    
    /**
     * Returns the profile to NOT_PREPARED, clears the results shown on screen, and recalculates
     * whether the start button should be enabled.
     */
    private void resetMeasurement()
    {
        NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        profile.measured = false;
        profile.measureState = MeasureState.NOT_PREPARED;
        resetResultViews();
        updateStartButton(false);
    }
    
    /**
     * A corrected location takes precedence over the measured one; the label joins prefecture and
     * city with a space, and a missing view is skipped.
     */
    private void updateAreaLabel()
    {
        NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        String text;
        if (profile.getCorrectionLatLng() != null) {
            text = profile.getCorrectionPrefecture() + " " + profile.getCorrectionCity();
        } else {
            text = profile.getPrefecture() + " " + profile.getCity();
        }
        TextView view = activity.findViewById(R.id.measureAreaText);
        if (view != null) {
            view.setText(text);
        }
    }
    
    /**
     * Reverse-geocodes the measured point with the Japan locale, fetching up to three candidates
     * and keeping the first with both an admin area and a locality. Example: admin area "A",
     * sub-admin area "B" and locality "C" give prefecture "A" and city "B C". Whatever the
     * outcome, the correction location and names are then overwritten with the measured ones.
     */
    private void updateLocationName()
    {
        NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        LatLng latLng = profile.getMeasureLatLng();
        if ((latLng != null) && (Geocoder.isPresent()))
        {
            try
            {
                if (!Geocoder.isPresent()) {
                    return;
                }
                Iterator<Address> iterator = new Geocoder(activity, Locale.JAPAN).getFromLocation(latLng.latitude, latLng.longitude, 3).iterator();
                String prefecture = "";
                String city = "";
                while (iterator.hasNext())
                {
                    Address address = iterator.next();
                    if (address.getAdminArea() != null) {
                        prefecture = address.getAdminArea();
                    } else {
                        prefecture = "";
                    }
                    if (address.getLocality() != null)
                    {
                        if (address.getSubAdminArea() != null) {
                            city = address.getSubAdminArea() + " " + address.getLocality();
                        } else {
                            city = address.getLocality();
                        }
                    }
                    else
                    {
                        city = "";
                    }
                    // If no candidate is complete, the last one's values remain here and are
                    // discarded below.
                    if ((!prefecture.equals("")) && (!city.equals(""))) {
                        break;
                    }
                }
                if ((!prefecture.equals("")) && (!city.equals("")))
                {
                    profile.setPrefecture(prefecture);
                    profile.setCity(city);
                }
                else if (!profile.hasCorrectionLocation())
                {
                    profile.setPrefecture("");
                    profile.setCity("");
                }
            }
            catch (IOException e)
            {
                activity.isFinishing();
                profile.setPrefecture("");
                profile.setCity("");
            }
        }
        else
        {
            if (!activity.isFinishing()) {
                Toast.makeText(activity, getResources().getString(R.string.error_no_location), Toast.LENGTH_LONG).show();
            }
            profile.setPrefecture("");
            profile.setCity("");
        }
        // This makes the correction equal the measured location, so updateAreaLabel, which prefers
        // the correction, shows these names.
        profile.setCorrectionLatLng(profile.getMeasureLatLng());
        profile.setCorrectionCity(profile.getCity());
        profile.setCorrectionPrefecture(profile.getPrefecture());
    }
    
    /**
     * Saves the profile and resolves names first, then builds the label from the network's text
     * and the Wi-Fi kind name; the shown text uses the SSID, cut to ten characters, when a Wi-Fi
     * spot was found. The icon depends on whether the label contains "Wi-Fi", and lineLabel
     * becomes "" when no network matches.
     */
    private void updateNetworkLabel()
    {
        SpeedTestApplication application = (SpeedTestApplication)activity.getApplication();
        NetworkProfile profile = application.getSettings();
        AppSettings config = application.getConfig();
        TextView view = activity.findViewById(R.id.measureNetworkText);
        ImageView icon = activity.findViewById(R.id.measureNetworkIcon);
        String label;
        String displayLabel;
        if ((profile.getNetworkCode() != null) && (config.mobileLineKinds != null))
        {
            ProfileStore.save(activity.getApplicationContext(), profile, application.getConfig());
            updateProviderInfo();
            AppSettings.NamedItem network = AppSettings.NamedItem.findByName(config.mobileLineKinds, profile.getNetworkCode());
            if (network != null)
            {
                label = network.text + " " + profile.getWifiKindName();
                if (profile.wifiSpotFound) {
                    displayLabel = network.text + " " + ellipsize(profile.wifiSsid);
                } else {
                    displayLabel = label;
                }
            }
            else
            {
                label = "";
                displayLabel = label;
            }
        }
        else
        {
            label = "";
            displayLabel = label;
        }
        if (icon != null) {
            icon.setImageResource(label.contains("Wi-Fi") ? R.drawable.ic_network_wifi : R.drawable.ic_network_mobile);
        }
        profile.lineLabel = label;
        if (view != null) {
            view.setText(displayLabel);
        }
    }
    
    /**
     * Refreshes the Wi-Fi spot data, moves the profile to PARAMETER_DOWNLOADING and starts
     * ParameterDownloadTask, whose completion calls startSpeedTest; doInBackground does not read
     * the single "" argument.
     */
    private void beginParameterDownload(NetworkProfile profile)
    {
        WifiLocator.updateWifiSpot(activity, profile, ((SpeedTestApplication)activity.getApplication()).getConfig());
        profile.measureState = MeasureState.PARAMETER_DOWNLOADING;
        (parameterDownloadTask = new ParameterDownloadTask()).execute(new String[] { "" });
    }
    
    /**
     * GONE rather than INVISIBLE, so the hidden views take no layout space.
     */
    private void setSignalVisible(boolean visible)
    {
        int visibility = visible ? View.VISIBLE : View.GONE;
        this.signalText.setVisibility(visibility);
        this.signalLabel.setVisibility(visibility);
    }
    
    /**
     * Message 120; resets the screen only if a network change interrupted the run.
     */
    protected void onMeasureCancelled()
    {
        if (this.interrupted) {
            resetMeasurement();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // Inflated without a parent, so layout parameters on the layout's root are not applied.
        return inflater.inflate(R.layout.fragment_measure, null);
    }
    
    /**
     * Message 12 carries the ping in arg1; it is stored in pingMs and shown as a whole number,
     * e.g. 23 shows "23".
     */
    protected void showPing(int ping)
    {
        NoticeDialog.hideLoadingBox();
        ((SpeedTestApplication)activity.getApplication()).getSettings().pingMs = ping;
        String text = String.format(Locale.US, "%d", Integer.valueOf(ping));
        this.pingText.setText(text);
        if (this.interrupted) {
            resetMeasurement();
        }
    }
    
    /**
     * Unregisters the receiver that onCreate registered, and the phone listener that a network
     * change may have registered after onPause. If onCreate returned early because there was no
     * activity, this method fails on the null activity.
     */
    @Override
    public void onDestroy()
    {
        activity.unregisterReceiver(this.networkReceiver);
        stopSignalListening();
        SpeedTestProtocol speedTest = this.speedTest;
        if (speedTest != null)
        {
            speedTest.stop();
            this.speedTest = null;
        }
        this.gaugeRenderer.release();
        this.gaugeRenderer = null;
        ((SpeedTestApplication)activity.getApplication()).getSettings().resetState(activity);
        this.adView.destroy();
        super.onDestroy();
    }
    
    /**
     * Message 11 shows notice 3 unless the activity is finishing.
     */
    protected void showStartNotice()
    {
        if (!activity.isFinishing()) {
            NoticeDialog.showNotice(getParentFragmentManager(), 3);
        }
    }
    
    /**
     * Message 1 clears resultReady and measured, so a previous run's flags cannot make this run
     * save or show a result; the gauge returns to phase 0 with a fresh lastFrameTime.
     */
    protected void onMeasureStart()
    {
        NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        profile.resultReady = false;
        profile.measured = false;
        if (this.interrupted) {
            resetMeasurement();
        }
        if (this.gaugeRenderer != null)
        {
            this.gaugeRenderer.setPhase(0);
            this.gaugeRenderer.reset();
        }
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
    
    protected void showUploadSpeed()
    {
        NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        // The upload value is stored in uploadSpeed as bits per second; dividing by 1E06 shows
        // Mbps, so 12345678 is shown as "12.35".
        String text = String.format(Locale.US, "%.02f", Double.valueOf(profile.uploadSpeed / 1E06));
        this.uploadText.setText(text);
    }
    
    /**
     * Phase 1 makes draw wait for the upload needle to settle.
     */
    protected void startUploadGauge()
    {
        if (this.gaugeRenderer != null) {
            this.gaugeRenderer.setPhase(1);
        }
    }
    
    /**
     * Message 123 shows the final upload value and sets measured, which lets the worker's finally
     * block save the row and onMeasureDone show the result.
     */
    protected void finishUpload()
    {
        NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        getResources();
        String text = String.format(Locale.US, "%.02f", Double.valueOf(profile.uploadSpeed / 1E06));
        this.uploadText.setText(text);
        profile.measured = true;
    }
    
    /**
     * The first positive value creates and shows the dialog with this fragment as its target;
     * later values only update it. A first value of zero or below, or a finishing activity, shows
     * nothing. Example: 5 opens the dialog showing "5", then 4 changes it to "4".
     */
    protected void updateCountdown(int value)
    {
        this.countdown = value;
        if (this.countdownDialog == null)
        {
            if ((value > 0) && (!activity.isFinishing()))
            {
                (this.countdownDialog = new ProgressDialogFragment()).setCount(this.countdown);
                this.countdownDialog.setTargetFragment(this, 0);
                this.countdownDialog.show(activity.getSupportFragmentManager(), "");
            }
        }
        else
        {
            this.countdownDialog.setCount(value);
        }
    }
    
    /**
     * With no dialog up it only hides the loading box and leaves the field null.
     */
    protected void dismissCountdown()
    {
        NoticeDialog.hideLoadingBox();
        if (this.countdownDialog != null) {
            this.countdownDialog.dismiss();
        }
        this.countdownDialog = null;
    }
    
    protected void showCountdown(int value)
    {
        updateCountdown(value);
    }
    
    /**
     * Message 101 marks WAITING, clears waitingForGauge and returns the gauge to phase 0; an
     * interrupted run also clears its result flags and resets.
     */
    protected void onWaiting()
    {
        NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        profile.measureState = MeasureState.WAITING;
        if (this.interrupted)
        {
            profile.resultReady = false;
            profile.measured = false;
            resetMeasurement();
        }
        profile.waitingForGauge = false;
        if (this.gaugeRenderer != null) {
            this.gaugeRenderer.setPhase(0);
        }
    }
    
    // Maps a scale step index to the needle angle offset in degrees.
    public float gaugeAngle(int index)
    {
        float angle;
        // Bands: below 1 gives 0; 1..9 give 2.25 degrees each; 10..25 start at 22.5 with 1.40625
        // per step; 26..49 start at 45 with 0.9375; 50 and up start at 67.5 with 0.75.
        // Neighbouring bands agree at their edges, e.g. 26 gives 45 either way. Example: 11 gives
        // 22.5 + 1.40625 = 23.90625, and 79 gives 67.5 + 29 * 0.75 = 89.25.
        if (1 > index)
        {
            angle = 0.0F;
        }
        else if (10 > index)
        {
            angle = index * 2.25F;
        }
        else
        {
            float offset;
            float base;
            if (26 > index)
            {
                offset = (index - 10) * 1.40625F;
                base = 22.5F;
            }
            else if (50 > index)
            {
                offset = (index - 26) * 0.9375F;
                base = 45.0F;
            }
            else
            {
                offset = (index - 50) * 0.75F;
                base = 67.5F;
            }
            angle = offset + base;
        }
        return angle;
    }
    
    /**
     * Phone-state callbacks stop while paused; onResume registers them again on every resume after
     * the first.
     */
    @Override
    public void onPause()
    {
        this.adView.pause();
        super.onPause();
        NoticeDialog.hideLoadingBox();
        stopSignalListening();
    }
    
    /**
     * Message 301, sent after each banner check, shows the "A-A" banner text if one was loaded,
     * refreshes labels without stopping a test, and recalculates both buttons.
     */
    public void onMeasureComplete()
    {
        Map banners = ((SpeedTestApplication)activity.getApplication()).getConfig().banners;
        if (banners != null)
        {
            AppSettings.Banner banner = (AppSettings.Banner)banners.get("A-A");
            if (banner != null) {
                ((TextView)activity.findViewById(R.id.measureBannerText)).setText(banner.text);
            }
        }
        updateMeasurementState(false);
        updateStartButton(false);
        updateConditionButton(false);
    }
    
    void ensureResources()
    {
        ((SpeedTestApplication)activity.getApplication()).getSettings();
        getResources();
    }
    
    /**
     * Clears only the three result texts; the stored speeds stay, and the gauge keeps drawing from
     * them.
     */
    void resetResultViews()
    {
        this.uploadText.setText("");
        this.downloadText.setText("");
        this.pingText.setText("");
        updateMeasurementState(false);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        this.adView.resume();
        updateConditionButton(false);
        if (((SpeedTestApplication)activity.getApplication()).getSettings().isIdle()) {
            this.suppressNetworkError = false;
        }
        // Skipped on the first resume only; later ones register the phone listener onPause removed.
        if (!this.firstResume)
        {
            refreshPhoneListener();
        }
        this.firstResume = Boolean.FALSE;
        // A new banner thread starts on every resume and ends by sending message 301.
        new BannerCheckThread().start();
    }
    
    /**
     * Disables start while data loads; the condition button follows its usual rule.
     */
    @Override
    public void onDataLoadStarted()
    {
        updateStartButton(true);
        updateConditionButton(false);
    }
    
    /**
     * After recalculating the buttons it rebuilds the radio state and network type and refreshes
     * with stopIfBusy true, so a running test is stopped and marked interrupted; the start button
     * is then recalculated for the new network.
     */
    @Override
    public void onDataLoadFinished()
    {
        updateStartButton(false);
        updateConditionButton(false);
        Activity activity = this.activity;
        if (activity != null)
        {
            NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
            profile.m_RadioState.reset();
            profile.updateNetworkType(this.activity.getBaseContext(), null);
            updateMeasurementState(true);
            updateStartButton(false);
        }
    }
    
    @Override
    public void onPagesPaused() {}
    
    /**
     * Records the Wi-Fi RSSI unconditionally and requests a first location; that callback does
     * nothing further.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        updateWifiSignal(true);
        requestCurrentLocation(new Runnable()
        {
            public void run()
            {
                onInitialLocation();
            }
        });
    }
    
    @Override
    public void onPageShown() {}
    
    /**
     * Requests a location, then opens the preparation screen from its callback.
     */
    @Override
    public void onPrepareRequested()
    {
        if (activity != null)
        {
            requestCurrentLocation(new Runnable()
            {
                public void run()
                {
                    SpeedTestFragment.this.openPrepareActivity();
                }
            });
        }
    }
    
    /**
     * With disable true the button is always turned off; otherwise network type 0 disables it and
     * the rule below decides. It returns early when detached, without an activity, or without the
     * button.
     */
    public void updateStartButton(boolean disable)
    {
        if (isDetached()) {
            return;
        }
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }
        View button = activity.findViewById(R.id.measureStartButton);
        if (button == null) {
            return;
        }
        boolean enabled = false;
        if (!disable)
        {
            NetworkProfile profile = ((SpeedTestApplication)this.activity.getApplication()).getSettings();
            int networkType = profile.networkType;
            // The start button is enabled when a network is known. In mode 3 the network code must
            // also be non-empty.
            if ((networkType != 0) && ((networkType != 3) || (!"".equals(profile.getNetworkCode())))) {
                enabled = true;
            }
        }
        button.setEnabled(enabled);
    }
    
    /**
     * Requests a location, then runs startMeasurement with the shared profile and application.
     */
    @Override
    public void onFinish()
    {
        Activity activity = this.activity;
        if (activity != null)
        {
            final SpeedTestApplication application = (SpeedTestApplication)activity.getApplication();
            final NetworkProfile profile = application.getSettings();
            requestCurrentLocation(new Runnable()
            {
                public void run()
                {
                    SpeedTestFragment.this.startMeasurement(profile, application);
                }
            });
        }
    }
    
    /**
     * Resolves display names by walking the config tree: network, then Wi-Fi kind, then line type,
     * and then line kind and carrier. Each level is looked up only if the level above was found.
     * The provider is matched separately by code.
     */
    void updateProviderInfo()
    {
        SpeedTestApplication application = (SpeedTestApplication)activity.getApplication();
        NetworkProfile profile = application.getSettings();
        AppSettings config = application.getConfig();
        List networks = config.mobileLineKinds;
        AppSettings.NamedItem provider = null;
        AppSettings.MobileLineKind network;
        if ((networks != null) && (profile.getNetworkCode() != null)) {
            network = (AppSettings.MobileLineKind)AppSettings.NamedItem.findByName(config.mobileLineKinds, profile.getNetworkCode());
        } else {
            network = null;
        }
        // The network name is always overwritten, with "" when not found, while the lower levels
        // keep their previous names when a lookup fails.
        profile.setMobileLineKindName(network != null ? network.text : "");
        AppSettings.WifiKind wifiKind;
        if ((network != null) && (profile.getWifiKind() != null))
        {
            wifiKind = (AppSettings.WifiKind)AppSettings.NamedItem.findByName(network.wifiKinds, profile.getWifiKind());
            if (wifiKind != null) {
                profile.setWifiKindName(wifiKind.text);
            }
        }
        else
        {
            wifiKind = null;
        }
        if ((network != null) && (wifiKind != null)) {
            profile.lineLabel = network.text + " " + profile.getWifiKindName();
        }
        AppSettings.LineType lineType;
        if ((wifiKind != null) && (profile.getLineType() != null))
        {
            lineType = (AppSettings.LineType)AppSettings.NamedItem.findByName(wifiKind.lineTypes, profile.getLineType());
            if (lineType != null) {
                profile.setLineTypeName(lineType.text);
            }
        }
        else
        {
            lineType = null;
        }
        if ((lineType != null) && (profile.getLineKind() != null))
        {
            AppSettings.NamedItem lineKind = AppSettings.NamedItem.findByName(lineType.lineKinds, profile.getLineKind());
            if (lineKind != null) {
                profile.setLineKindName(lineKind.text);
            }
        }
        if ((lineType != null) && (profile.getCarrier() != null))
        {
            AppSettings.NamedItem carrier = AppSettings.NamedItem.findByName(lineType.carriers, profile.getCarrier());
            if (carrier != null) {
                profile.setCarrierName(carrier.text);
            }
        }
        // The provider is the first option whose name equals the provider code; with no match the
        // previous provider name stays.
        if ((config.options != null) && (profile.getProvider() != null))
        {
            for (AppSettings.NamedItem item : (List<AppSettings.NamedItem>)config.options)
            {
                String code = item.name;
                if ((code != null) && (code.equals(profile.getProvider())))
                {
                    provider = item;
                    break;
                }
            }
            if (provider != null) {
                profile.setProviderName(provider.text);
            }
        }
    }
    
    /**
     * Keeps at most ten characters and marks a cut: "HomeNetwork5G" becomes "HomeNetwor...", while
     * a text of ten characters or fewer is returned unchanged.
     */
    String ellipsize(String text)
    {
        return text.length() > 10 ? text.substring(0, 10) + "..." : text;
    }
    
    /**
     * Binds the result, signal and gauge views from the activity, makes the gauge renderer the
     * texture listener, wires the three buttons and loads an ad. resetResultViews here also fills
     * the area and network labels through updateMeasurementState.
     */
    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        this.gaugeView = activity.findViewById(R.id.measureGauge);
        this.gaugeRenderer = new GaugeRenderer(activity, this.gaugeView);
        this.gaugeView.setSurfaceTextureListener(this.gaugeRenderer);
        this.downloadText = activity.findViewById(R.id.measureDownloadText);
        this.uploadText = activity.findViewById(R.id.measureUploadText);
        this.pingText = activity.findViewById(R.id.measurePingText);
        this.signalText = activity.findViewById(R.id.measureSignalText);
        this.signalLabel = activity.findViewById(R.id.measureSignalLabel);
        activity.findViewById(R.id.measureConditionButton).setOnClickListener(this);
        activity.findViewById(R.id.measureStartButton).setOnClickListener(this);
        activity.findViewById(R.id.measureAboutButton).setOnClickListener(this);
        resetResultViews();
        prepareViews();
        this.adView = activity.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        this.adView.loadAd(request);
    }
    
    /**
     * Idle: refreshes the area and network labels and clears interrupted. Busy with stopIfBusy:
     * refreshes the labels, shows notice 8, marks interrupted and stops the protocol, whose later
     * callbacks then reset the screen. Busy without stopIfBusy: does nothing.
     */
    public void updateMeasurementState(boolean stopIfBusy)
    {
        if (((SpeedTestApplication)activity.getApplication()).getSettings().isIdle())
        {
            updateAreaLabel();
            updateNetworkLabel();
            this.interrupted = false;
        }
        else if (stopIfBusy)
        {
            updateAreaLabel();
            updateNetworkLabel();
            if (!activity.isFinishing()) {
                NoticeDialog.showNotice(getParentFragmentManager(), 8);
            }
            this.interrupted = true;
            SpeedTestProtocol speedTest = this.speedTest;
            if (speedTest != null)
            {
                speedTest.stop();
                this.speedTest = null;
            }
        }
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
    
    /**
     * Message 112 uses the same bits-per-second to Mbps formatting as the upload value.
     */
    protected void showDownloadSpeed()
    {
        NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        String text = String.format(Locale.US, "%.02f", Double.valueOf(profile.downloadSpeed / 1E06));
        this.downloadText.setText(text);
    }
    
    /**
     * Message 111 marks MEASURING and sets phase -1, so draw waits for the download needle.
     */
    protected void startDownloadGauge()
    {
        ((SpeedTestApplication)activity.getApplication()).getSettings().measureState = MeasureState.MEASURING;
        getResources();
        if (this.gaugeRenderer != null) {
            this.gaugeRenderer.setPhase(-1);
        }
    }
    
    /**
     * Message 113 shows the final download value; unlike finishUpload it does not set measured.
     */
    protected void finishDownload()
    {
        NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        getResources();
        String text = String.format(Locale.US, "%.02f", Double.valueOf(profile.downloadSpeed / 1E06));
        this.downloadText.setText(text);
    }
    
    /**
     * Without an activity it returns before any setup. Otherwise it registers the connectivity
     * receiver, builds the banner and server loaders, each keeping its enabled flag in config, and
     * gets the location client.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if (getActivity() == null) {
            return;
        }
        this.activity = getActivity();
        this.bannerBinder = new BannerBinder(this.activity, this);
        this.telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(this.networkReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(this.networkReceiver, filter);
        }
        SpeedTestApplication application = (SpeedTestApplication)activity.getApplication();
        final AppSettings config = application.getConfig();
        final NetworkProfile profile = application.getSettings();
        // Built from the server URL plus the banner path, a banner cache file, a BannerParser and
        // config.banners.
        this.bannerTask = new XmlFileLoader(config, application.getServerUrl() + application.getString(R.string.url_banner), application.getFileStreamPath(application.getString(R.string.file_banner_cache)), new BannerParser(), config.banners)
        {
            @Override
            protected boolean isEnabled()
            {
                return config.bannersEnabled;
            }
            
            @Override
            protected void setEnabled(boolean enabled)
            {
                config.bannersEnabled = enabled;
            }
        };
        this.serverListTask = new XmlFileLoader(config, application.getServerUrl() + application.getString(R.string.url_parameter), application.getFileStreamPath(application.getString(R.string.file_parameter_cache)), new XmlConfigParser(), config.servers)
        {
            @Override
            protected boolean isEnabled()
            {
                return config.serversEnabled;
            }
            
            @Override
            protected String buildUrl()
            {
                // The placeholders are filled with the host, the path, "1", and then the
                // URL-encoded model name, SIM operator, app type id and OS name, in that order.
                return String.format(this.urlTemplate, getHost(), getPath(), "1", URLEncoder.encode(profile.modelName), URLEncoder.encode(profile.simOperatorCode), Integer.valueOf(profile.appTypeId), URLEncoder.encode(profile.osName));
            }
            
            @Override
            protected void setEnabled(boolean enabled)
            {
                config.serversEnabled = enabled;
            }
        };
        this.locationClient = LocationServices.getFusedLocationProviderClient(activity);
        profile.detectApn(activity.getApplicationContext());
    }
    
    /**
     * Message 901; arg1 is a string resource id. The detail line depends on the exception: EOF and
     * timeout have their own texts, AsynchronousCloseException gets the network error text, and
     * any other exception prints its stack trace with an empty detail. The dialog shows the
     * exception's own message, and the screen is reset.
     */
    protected void showError(int messageId, Exception exception)
    {
        if (activity.isFinishing()) {
            return;
        }
        String message = getResources().getString(messageId);
        String detail;
        if (exception != null)
        {
            if (exception instanceof EOFException) {
                detail = getResources().getString(R.string.error_detail_eof);
            } else if (exception instanceof SocketTimeoutException) {
                detail = getResources().getString(R.string.error_detail_timeout);
            } else if (!(exception instanceof AsynchronousCloseException)) {
                exception.printStackTrace();
                detail = "";
            } else {
                detail = getResources().getString(R.string.error_network);
            }
        }
        else
        {
            detail = "";
        }
        this.errorMessage = (message + "\n" + detail);
        if (!activity.isFinishing()) {
            NoticeDialog.showMessage(getParentFragmentManager(), 2, exception != null ? exception.getMessage() : "Error");
        }
        resetMeasurement();
    }
    
    /**
     * Message 801 and the countdown cancel button. It marks the result ready only if measured,
     * takes a new result id even when nothing was measured, force-enables the condition button and
     * recalculates start.
     */
    protected void onMeasureDone()
    {
        SpeedTestApplication application = (SpeedTestApplication)activity.getApplication();
        NetworkProfile profile = application.getSettings();
        if (profile.measured) {
            profile.resultReady = true;
        }
        profile.resultId = application.nextResultId();
        updateConditionButton(true);
        updateStartButton(false);
        if (profile.measured)
        {
            // Shows the result 3 s later, by when the test thread has stamped and saved the row
            // the dialog names, without holding the main thread meanwhile.
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    if (!activity.isFinishing())
                    {
                        try
                        {
                            SpeedResultDialog dialog = new SpeedResultDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("DATE", profile.measureDateText);
                            dialog.setArguments(bundle);
                            dialog.show(activity.getSupportFragmentManager(), "");
                        }
                        catch (IllegalStateException e)
                        {
                            Log.e("MeasureFragment", e.getMessage());
                        }
                    }
                    // Every HistoryFragment in the manager gets onPageShown, whether or not the
                    // dialog could be shown.
                    for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                        if (page instanceof HistoryFragment) {
                            ((HistoryFragment)page).onPageShown();
                        }
                    }
                }
            }, 3000L);
        }
    }
    
    /**
     * Message 203; skipped entirely while suppressNetworkError is set or the activity is
     * finishing, otherwise it shows the localized message and resets.
     */
    protected void showNetworkError(Exception exception)
    {
        if ((!activity.isFinishing()) && (!this.suppressNetworkError))
        {
            this.errorMessage = getResources().getString(R.string.error_network);
            if (!activity.isFinishing()) {
                NoticeDialog.showMessage(getParentFragmentManager(), 2, exception != null ? exception.getLocalizedMessage() : "Error");
            }
            resetMeasurement();
        }
    }
    
    /**
     * Start and condition ask for a location first and act in its callback; about opens at once.
     * Only accepted taps update lastClickTime: with taps at 0, 800 and 1200 ms the second is
     * ignored and the third is accepted, 1200 ms after the first.
     */
    @Override
    public void onClick(final View view)
    {
        // Ignore taps that follow the previous one within a second.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = now;
        switch (view.getId())
        {
        case R.id.measureAboutButton: 
            startActivity(new Intent(activity, AboutActivity.class));
            return;
        case R.id.measureStartButton: 
            final SpeedTestApplication application = (SpeedTestApplication)activity.getApplication();
            final NetworkProfile profile = application.getSettings();
            requestCurrentLocation(new Runnable()
            {
                public void run()
                {
                    SpeedTestFragment.this.startFromButton(profile, application, view);
                }
            });
            return;
        case R.id.measureConditionButton: 
            if (activity.isFinishing()) {
                return;
            }
            requestCurrentLocation(new Runnable()
            {
                public void run()
                {
                    SpeedTestFragment.this.openPrepareScreen(view);
                }
            });
        }
    }
    
    // androidx shows only public static fragment classes, so the dialog finds its fragment as its
    // target, which the fragment manager also restores when it re-creates the dialog.
    public static class ProgressDialogFragment
            extends DialogFragment
    {
        /**
         * Taken from the target fragment in onCreateDialog, so setTargetFragment must be called
         * before show.
         */
        SpeedTestFragment fragment;
        TextView countText;
        /**
         * Keeps a value set before the dialog view exists; onCreateDialog shows it.
         */
        int count = 0;
        
        @Override
        public Dialog onCreateDialog(Bundle bundle)
        {
            fragment = (SpeedTestFragment)getTargetFragment();
            View view = fragment.activity.getLayoutInflater().inflate(R.layout.dialog_countdown, null);
            (this.countText = view.findViewById(R.id.countdownText)).setText(String.valueOf(this.count));
            // Cancel stops the protocol, closes this dialog, clears the parent's reference and
            // finishes as onMeasureDone does, which shows a result only if the run was already
            // measured.
            view.findViewById(R.id.countdownCancel).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View clicked)
                {
                    SpeedTestProtocol speedTest = fragment.speedTest;
                    if (speedTest != null) {
                        speedTest.cancel();
                    }
                    ProgressDialogFragment.this.dismiss();
                    fragment.dismissCountdown();
                    fragment.onMeasureDone();
                }
            });
            return new AlertDialog.Builder(fragment.activity).setView(view).setTitle(R.string.title_countdown).setCancelable(false).create();
        }
        
        /**
         * Before the view exists only count is stored.
         */
        public void setCount(int value)
        {
            this.count = value;
            TextView view = this.countText;
            if (view != null) {
                view.setText(String.valueOf(value));
            }
        }
    }
    
    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive; each
     * what code calls one fragment method, and ensureResources follows for every code, known or
     * not.
     */
    private static class MeasureHandler
            extends Handler
    {
        private final WeakReference<SpeedTestFragment> fragmentRef;
        
        public MeasureHandler(SpeedTestFragment fragment)
        {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        
        @Override
        public void handleMessage(Message message)
        {
            try
            {
                // A cleared reference makes the call throw, and the empty catch drops that
                // message, as it drops any exception from the called method.
                SpeedTestFragment fragment = this.fragmentRef.get();
                switch (message.what)
                {
                case 1: 
                    fragment.onMeasureStart();
                    break;
                case 11: 
                    fragment.showStartNotice();
                    break;
                case 12: 
                    fragment.showPing(message.arg1);
                    break;
                case 101: 
                    fragment.onWaiting();
                    break;
                case 102: 
                    fragment.showCountdown(message.arg1);
                    break;
                case 103: 
                    fragment.updateCountdown(message.arg1);
                    break;
                case 104: 
                    fragment.dismissCountdown();
                    break;
                case 111: 
                    fragment.startDownloadGauge();
                    break;
                case 112: 
                    fragment.showDownloadSpeed();
                    break;
                case 113: 
                    fragment.finishDownload();
                    break;
                case 120: 
                    fragment.onMeasureCancelled();
                    break;
                case 121: 
                    fragment.startUploadGauge();
                    break;
                case 122: 
                    fragment.showUploadSpeed();
                    break;
                case 123: 
                    fragment.finishUpload();
                    break;
                // Code 202 closes the countdown and clears the shown results.
                case 202: 
                    fragment.dismissCountdown();
                    fragment.resetResultViews();
                    break;
                case 203: 
                    fragment.showNetworkError((Exception)message.obj);
                    break;
                case 301: 
                    fragment.onMeasureComplete();
                    break;
                case 801: 
                    fragment.onMeasureDone();
                    break;
                case 901: 
                    fragment.showError(message.arg1, (Exception)message.obj);
                    break;
                default: 
                    break;
                }
                fragment.ensureResources();
            }
            catch (Exception e) {}
        }
    }
    
    /**
     * When updateNetworkType returns true, the radio state is cleared and the type read again,
     * labels refresh with stopIfBusy true, so a running test is stopped and marked interrupted,
     * and the listener is re-registered for the new radio type.
     */
    private class NetworkChangeReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null) {
                return;
            }
            intent.getAction();
            NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
            NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
            if (profile.updateNetworkType(context, null))
            {
                profile.m_RadioState.reset();
                profile.updateNetworkType(context, null);
                SpeedTestFragment.this.updateMeasurementState(true);
                SpeedTestFragment.this.updateStartButton(false);
                SpeedTestFragment.this.refreshPhoneListener();
            }
        }
    }
    
    /**
     * Draws the gauge onto a TextureView from its own thread: onSurfaceTextureAvailable loads
     * scaled bitmaps and starts run, which redraws every 16 ms during a test and every 100 ms when
     * idle. Needle angles ease toward targets computed from the profile's speeds, and the
     * fragment's callbacks set the phase that decides which needle must settle.
     */
    class GaugeRenderer
            implements TextureView.SurfaceTextureListener, Runnable
    {
        private Thread renderThread;
        private int surfaceHeight;
        private int surfaceWidth;
        private float scale;
        private int originX;
        private int scaledHeight;
        private long lastFrameTime;
        private Bitmap dialBitmap;
        // Gauge scale steps in Mbps.
        private final int[] thresholds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 20, 21, 22, 23, 24, 25, 27, 28, 30, 32, 33, 35, 36, 38, 39, 41, 42, 44, 46, 48, 50, 54, 58, 62, 66, 70, 74, 78, 82, 86, 90, 95, 100, 113, 126, 139, 152, 165, 178, 191, 204, 217, 230, 243, 256, 269, 281, 300, 346, 392, 438, 484, 530, 576, 622, 668, 714, 760, 806, 852, 898, 944, 1000 };
        /**
         * 80 steps; angleFor uses this count both for the per-step share of 90 degrees and as part
         * of its divisor.
         */
        private final int thresholdCount = thresholds.length;
        private boolean running = false;
        private boolean prepared = false;
        /**
         * Only slots 0 and 1 of each array are loaded; recycleBitmaps walks every slot and skips
         * nulls.
         */
        private Bitmap[] markBitmaps = new Bitmap[3];
        private Bitmap[] needleBitmaps = new Bitmap[4];
        /**
         * Angles in degrees for postRotate: -90 at zero speed, up to 0 at 1000 Mbps.
         */
        private int downloadAngle = 0;
        private int uploadAngle = 0;
        private int downloadTarget = -90;
        private int uploadTarget = -90;
        private boolean keepBackground = false;
        /**
         * Set to 0 by reset, onMeasureStart and onWaiting, -1 by startDownloadGauge and 1 by
         * startUploadGauge; draw uses it to pick which needle must settle.
         */
        private int phase = 0;
        private Paint paint = new Paint();
        private final TextureView textureView;
        private final NetworkProfile measureProfile;
        
        public GaugeRenderer(Context context, TextureView view)
        {
            this.textureView = view;
            this.measureProfile = ((SpeedTestApplication)activity.getApplication()).getSettings();
        }
        
        /**
         * Skips the frame until bitmaps are prepared or when no canvas can be locked; a locked
         * canvas is always posted back in the finally block.
         */
        private void draw()
        {
            if (!this.prepared) {
                return;
            }
            Canvas canvas = null;
            try
            {
                canvas = this.textureView.lockCanvas();
                if (canvas != null)
                {
                    // keepBackground is never set true here, so each frame starts from a white
                    // fill.
                    if (!this.keepBackground) {
                        canvas.drawColor(Color.WHITE);
                    }
                    canvas.clipRect(new Rect(0, 0, this.surfaceWidth, this.surfaceHeight));
                    long now = System.currentTimeMillis();
                    // elapsed counts from lastFrameTime, not from the previous frame, and is
                    // capped at one second. Each needle moves by its remaining distance times
                    // elapsed / 1000, truncated to int. Example: from -90 toward -66 after 500 ms
                    // it moves 12 to -78, and after a full second it lands on the target.
                    long elapsed = now - this.lastFrameTime;
                    NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
                    Matrix matrix = new Matrix();
                    if (elapsed > 1000L) {
                        elapsed = 1000L;
                    }
                    int target = angleFor(rangeIndex(profile.downloadSpeed), profile.downloadSpeed);
                    this.downloadTarget = target;
                    int current = this.downloadAngle;
                    if (current < target) {
                        this.downloadAngle = Math.min(target, current + (int)((target - current) * elapsed / 1000L));
                    } else if (current > target) {
                        this.downloadAngle = Math.max(target, current - (int)((current - target) * elapsed / 1000L));
                    }
                    // The translation puts the bitmap's bottom-right corner at (originX,
                    // surfaceHeight), and the rotation pivots on the surface's bottom-right
                    // corner; originX equals surfaceWidth, so both are the same point.
                    matrix.setTranslate(this.originX - this.needleBitmaps[0].getWidth(), this.surfaceHeight - this.needleBitmaps[0].getHeight());
                    matrix.postRotate(this.downloadAngle, this.surfaceWidth, this.surfaceHeight);
                    matrix.postScale(1.0F, 1.0F);
                    canvas.drawBitmap(this.needleBitmaps[0], matrix, this.paint);
                    int uploadTargetAngle = angleFor(rangeIndex(profile.uploadSpeed), profile.uploadSpeed);
                    this.uploadTarget = uploadTargetAngle;
                    int currentUpload = this.uploadAngle;
                    if (currentUpload < uploadTargetAngle) {
                        this.uploadAngle = Math.min(uploadTargetAngle, currentUpload + (int)((uploadTargetAngle - currentUpload) * elapsed / 1000L));
                    } else if (currentUpload > uploadTargetAngle) {
                        this.uploadAngle = Math.max(uploadTargetAngle, currentUpload - (int)((currentUpload - uploadTargetAngle) * elapsed / 1000L));
                    }
                    matrix.setTranslate(this.originX - this.needleBitmaps[1].getWidth(), this.surfaceHeight - this.needleBitmaps[1].getHeight());
                    matrix.postRotate(this.uploadAngle, this.surfaceWidth, this.surfaceHeight);
                    matrix.postScale(1.0F, 1.0F);
                    canvas.drawBitmap(this.needleBitmaps[1], matrix, this.paint);
                    // The dial is drawn last, over both needles.
                    matrix.setTranslate(this.originX - this.dialBitmap.getWidth(), this.surfaceHeight - this.dialBitmap.getHeight());
                    matrix.postScale(1.0F, 1.0F);
                    canvas.drawBitmap(this.dialBitmap, matrix, this.paint);
                    int currentPhase = this.phase;
                    // While the active needle sits on its target, lastFrameTime follows the clock
                    // each frame, so a move toward a new target starts with a small elapsed time.
                    if ((currentPhase != 0) && (((currentPhase == -1) && (this.downloadAngle == this.downloadTarget)) || ((currentPhase == 1) && (this.uploadAngle == this.uploadTarget)))) {
                        this.lastFrameTime = now;
                    }
                    // waitingForGauge is cleared once phase 0 has both needles at -90, or once the
                    // phase's needle reaches its target.
                    if ((currentPhase == 0) && (this.downloadAngle == -90) && (this.uploadAngle == -90))
                    {
                        if (this.measureProfile.waitingForGauge) {
                            this.measureProfile.waitingForGauge = false;
                        }
                    }
                    else if ((currentPhase == -1) && (this.downloadAngle == this.downloadTarget))
                    {
                        if (this.measureProfile.waitingForGauge) {
                            this.measureProfile.waitingForGauge = false;
                        }
                    }
                    else if ((currentPhase == 1) && (this.uploadAngle == this.uploadTarget))
                    {
                        if (this.measureProfile.waitingForGauge) {
                            this.measureProfile.waitingForGauge = false;
                        }
                    }
                }
            }
            finally
            {
                if (canvas != null) {
                    this.textureView.unlockCanvasAndPost(canvas);
                }
            }
        }
        
        /**
         * Returns the first step whose threshold, in bits per second, exceeds speed. Example:
         * 12,500,000 gives index 12 (13 Mbps), 500,000 gives 0, and 1,000,000,000 or more gives
         * the last index, 79.
         */
        private int rangeIndex(int speed)
        {
            for (int i = 0; i < this.thresholds.length; i++) {
                if (speed < this.thresholds[i] * 1000000) {
                    return i;
                }
            }
            return this.thresholds.length - 1;
        }
        
        /**
         * Starts from gaugeAngle(index - 1) - 90 and adds the position within the step, scaled to
         * 90 / 80 degrees. Example: 12,500,000 at index 12 gives 23.90625 - 90 = -66.09375, plus
         * 500,000 * 90 / (1,000,000 * 80) = 0.5625, so -65.53125, rounded to -66. Zero speed gives
         * -90, and 1,000,000,000 gives -0.375, rounded to 0.
         */
        private int angleFor(int index, int speed)
        {
            int lower;
            if (index > 0) {
                lower = this.thresholds[(index - 1)] * 1000000;
            } else {
                lower = 0;
            }
            int offset = speed - lower;
            return Math.round(SpeedTestFragment.this.gaugeAngle(index - 1) - 90.0F + offset * 90.0F / ((long)(this.thresholds[index] * 1000000 - lower) * this.thresholdCount));
        }
        
        /**
         * Scales every bitmap by surface width over profile.gaugeBaseWidth, which must be
         * non-zero. Example: a 1080-pixel surface with base width 720 gives scale 1.5, and
         * scaledHeight is the base height times 1080 / 720 in integer math. One 16 KB temporary
         * buffer serves all five decodes.
         */
        private void loadBitmaps()
        {
            NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
            int baseWidth = profile.gaugeBaseWidth;
            int baseHeight = profile.gaugeBaseHeight;
            int width = this.surfaceWidth;
            this.originX = width;
            this.scaledHeight = baseHeight * width / baseWidth;
            this.scale = (float)width / baseWidth;
            Resources resources = SpeedTestFragment.this.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTempStorage = new byte[16384];
            this.dialBitmap = ScaledBitmaps.decodeScaledResource(resources, R.drawable.img_gauge_dial, options, this.scale, true);
            this.markBitmaps[0] = ScaledBitmaps.decodeScaledResource(resources, R.drawable.img_gauge_mark_down, options, this.scale, true);
            this.markBitmaps[1] = ScaledBitmaps.decodeScaledResource(resources, R.drawable.img_gauge_mark_up, options, this.scale, true);
            this.needleBitmaps[0] = ScaledBitmaps.decodeScaledResource(resources, R.drawable.img_gauge_needle_down, options, this.scale, true);
            this.needleBitmaps[1] = ScaledBitmaps.decodeScaledResource(resources, R.drawable.img_gauge_needle_up, options, this.scale, true);
            // prepared is set last, so draw skips frames until every bitmap has loaded, and stays
            // false if a decode throws.
            this.prepared = true;
        }
        
        /**
         * Clears running so the loop in run ends, interrupts its sleep and joins the thread,
         * retrying the join if the calling thread is itself interrupted.
         */
        public void stop()
        {
            this.running = false;
            int retry = 1;
            while (retry != 0) {
                try
                {
                    Thread thread = this.renderThread;
                    if (thread != null)
                    {
                        thread.interrupt();
                        this.renderThread.join();
                    }
                    retry = 0;
                }
                catch (InterruptedException e) {}
            }
            this.renderThread = null;
        }
        
        /**
         * Stopping first means the render thread has ended before any bitmap is recycled.
         */
        public void release()
        {
            stop();
            recycleBitmaps();
        }
        
        /**
         * draw recomputes both targets from the profile speeds on its next frame, so the lasting
         * effects are the new lastFrameTime and phase 0.
         */
        public void reset()
        {
            this.downloadTarget = -90;
            this.uploadTarget = -90;
            this.lastFrameTime = System.currentTimeMillis();
            this.phase = 0;
        }
        
        public void setPhase(int phase)
        {
            this.phase = phase;
        }
        
        /**
         * Clears prepared before recycling and nulls every slot, so a later loadBitmaps starts
         * from empty slots.
         */
        public void recycleBitmaps()
        {
            this.prepared = false;
            if (this.dialBitmap != null)
            {
                this.dialBitmap.recycle();
                this.dialBitmap = null;
            }
            for (int i = 0; i < this.markBitmaps.length; i++) {
                if (this.markBitmaps[i] != null)
                {
                    this.markBitmaps[i].recycle();
                    this.markBitmaps[i] = null;
                }
            }
            for (int i = 0; i < this.needleBitmaps.length; i++) {
                if (this.needleBitmaps[i] != null)
                {
                    this.needleBitmaps[i].recycle();
                    this.needleBitmaps[i] = null;
                }
            }
        }
        
        /**
         * A new Thread object is made each time but started only when running is false; an
         * OutOfMemoryError while loading recycles what was loaded and shows notice 12.
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
        {
            this.renderThread = new Thread(this);
            try
            {
                this.surfaceHeight = height;
                this.surfaceWidth = width;
                if (!this.prepared) {
                    loadBitmaps();
                }
                this.lastFrameTime = System.currentTimeMillis();
                if (!this.running)
                {
                    this.running = true;
                    this.renderThread.start();
                }
            }
            catch (OutOfMemoryError e)
            {
                recycleBitmaps();
                if (!activity.isFinishing()) {
                    NoticeDialog.showNotice(SpeedTestFragment.this.getParentFragmentManager(), 12);
                }
            }
        }
        
        /**
         * Stops the render thread; the false return tells the view not to release the
         * SurfaceTexture itself.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
        {
            stop();
            return false;
        }
        
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {}
        
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {}
        
        /**
         * Synchronized on the renderer, so one render loop runs at a time. The sleep is the frame
         * interval minus the time spent, and an interrupt from stop just cuts it short; e.g. a 6
         * ms draw during a test sleeps 10 ms.
         */
        @Override
        public synchronized void run()
        {
            long frameStart = System.currentTimeMillis();
            NetworkProfile profile = ((SpeedTestApplication)activity.getApplication()).getSettings();
            while (this.running)
            {
                draw();
                long interval;
                if (profile.isIdle()) {
                    interval = 100L;
                } else {
                    interval = 16L;
                }
                long spent = System.currentTimeMillis() - frameStart;
                if (spent < interval) {
                    try
                    {
                        Thread.sleep(interval - spent);
                    }
                    catch (InterruptedException e) {}
                }
                frameStart = System.currentTimeMillis();
            }
        }
    }
    
    /**
     * Runs the banner download and load off the main thread; a failed load shows notice 13 unless
     * the activity is finishing.
     */
    private class BannerCheckThread
            extends Thread
    {
        public BannerCheckThread() {}
        
        @Override
        public void run()
        {
            boolean connected = SpeedTestFragment.this.bannerTask.download();
            if ((!SpeedTestFragment.this.bannerTask.load(connected)) && (!activity.isFinishing())) {
                NoticeDialog.showNotice(SpeedTestFragment.this.getParentFragmentManager(), 13);
            }
            // After the banner check, message 301 shows the "A-A" banner text and refreshes the labels and buttons.
            SpeedTestFragment.this.handler.sendEmptyMessage(301);
        }
    }
    
    /**
     * Runs the server-list download and load off the main thread; if cancelled after the download,
     * the load is skipped.
     */
    private class ParameterDownloadTask
            extends BackgroundTask<String, Integer, Long>
    {
        boolean connected = false;
        boolean downloaded = true;
        
        @Override
        protected Long doInBackground(String... params)
        {
            publishProgress(new Integer[] { Integer.valueOf(1) });
            this.connected = SpeedTestFragment.this.serverListTask.download();
            if (isCancelled()) {
                return null;
            }
            this.downloaded = SpeedTestFragment.this.serverListTask.load(this.connected);
            return null;
        }
        
        /**
         * The test starts whether or not the server list loaded; a failed load also hides the
         * loading box and shows notice 13.
         */
        @Override
        protected void onPostExecute(Long result)
        {
            SpeedTestFragment.this.startSpeedTest();
            if ((!activity.isFinishing()) && (!this.downloaded))
            {
                NoticeDialog.hideLoadingBox();
                NoticeDialog.showNotice(SpeedTestFragment.this.getParentFragmentManager(), 13);
            }
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {}
    }

}
