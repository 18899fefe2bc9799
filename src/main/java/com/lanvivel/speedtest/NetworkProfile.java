/*
 * Holds the state of one speed-measurement session and of the device's current network. That state
 * covers the connection class, a string network code and a radio code derived from Android
 * connectivity and telephony, the user's saved line settings, GPS, measured and corrected
 * positions, and result values. updateNetworkType classifies the active network and raises a
 * change flag that consumeChanged later reads and clears. Line settings move between fields and
 * the "Application" SharedPreferences through loadPrefs, saveWifiPrefs, clearPrefs and
 * isSettingsComplete, while savePrefs stores app-level counters and the user id. Most line-setting
 * getters return their value only on Wi-Fi with wifiKind "2" or "3", and "" otherwise.
 */
package com.lanvivel.speedtest;

import app.history.MeasureState;
import geo.MutableLatLng;
import util.DateUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NetworkProfile {
	/**
	 * Only the values "2" and "3" unlock the line-setting getters, and they choose which settings
	 * isSettingsComplete requires.
	 */
	private String wifiKind = "";
	private String wifiKindName = "";
	private String city = "";
	private String prefecture = "";
	// キャリア
	private String carrier = "";
	private String carriers = "";
	private String carrierName = "";
	// 回線種別
	private String lineType = "";
	// 接続形態
	private String lineTypeName = "";
	private String lineKind = "";
	private String lineKindName = "";
	private String provider = "";
	private String providerName = "";
	/**
	 * Starts at "7", the same code updateNetworkType assigns when nothing is connected.
	 */
	private String networkCode = "7";
	private String serviceId = "";
	private String mobileLineKindName = "";
	private String correctionCity = "";
	private String correctionPrefecture = "";
	// 0:未接続 2:Wi-Fi 3:モバイル 4:WiMAX
	public int networkType;
	public long averageLastUpdated;
	public long rankingLastUpdated;
	public int sampledBytes;
	public int sessionId0;
	public int sessionId1;
	public int sessionId2;
	public String modelName;
	public byte[] encryptionKey = new byte[16];
	public int serverPort = 5905;
	public int oemId;
	public int gaugeBaseHeight;
	public int queuePosition;
	public int failureCount;
	public int uploadSpeed;
	public int pingMs;
	public Date measureDate;
	public String measureDateText;
	public String lineLabel = "";
	/**
	 * resetState returns the session here, and isIdle counts this state as idle.
	 */
	public MeasureState measureState = MeasureState.NOT_PREPARED;
	public final int initialPhase = 1;
	public final int initialMode = 0;
	public boolean resultReady = false;
	public int serverLatency;
	public int pingIndex;
	public int satisfactionRating;
	public int testServerPort;
	/**
	 * Written on every updateNetworkType call and read-and-cleared by consumeChanged.
	 */
	private boolean m_NetWorkChanged;
	public String testServerAddress = "";
	public boolean m_FirstAppBoot;
	private boolean m_DCMShortPacket; // ドコモのショートパケット利用可能判定
	public boolean cancelled = false;
	public boolean waitingForGauge = false;
	public int appVersionCode;
	/**
	 * updateNetworkType writes its radioType and running fields, and resetState resets it.
	 */
	public RadioState m_RadioState = new RadioState();
	public List uploadProgress;
	public String serverHostName = "";
	public String serverIpAddress = "";
	public String localIpAddress = "";
	public String osName = "";
	public ResultTable throughputTable;
	public String wifiSpotId = "";
	public String simOperatorCode = "";
	public String wifiSsid = "";
	public String wifiBssid = "";
	public boolean wifiSpotFound = false;
	public int hopCount = 0;
	public String serverId = "";
	public String appVersionName = "";
	public int bannerWidth;
	private MutableLatLng measureLatLng = null;
	private MutableLatLng correctionLatLng = null;

	// 大手キャリアのAPNに当たらなければtrue
	private boolean isMvnoApn(String apn) {
		boolean ret = false;
		// A null or empty APN returns false, so an unknown APN is never reported as MVNO.
		if (apn != null && !apn.isEmpty()) {
			String majorApns[] = { "spmode.ne.jp", "mopera.net", "au-net.ne.jp", "softbank", "emb.ne.jp", "emb2.ne.jp",
					"emb3.ne.jp", "rakuten.jp" };
			ret = true;
			for (String majorApn : majorApns) {
				if (apn.indexOf(majorApn) >= 0) {
					ret = false;
					break;
				}
			}
			// This override only works once updateSimOperator has filled simOperatorCode, so it
			// should run before detectApn.
			if (ret && simOperatorCode.equals("440011"))
				ret = false;
		}
		return ret;
	}

	/**
	 * Latest position from updateLocation. syncMeasureFromGps copies it into measureLatLng.
	 */
	private MutableLatLng gpsLatLng = null;
	public boolean dirty = false;
	public String lastText = "";

	/**
	 * The content URI that detectApn queries for the preferred APN row.
	 */
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private boolean mvnoApn = false;
	public int signalLevelAndroid;
	private String apnName = "";
	public String networkOperatorName = "";
	public double altitude = 0.0;
	public float speed = 0.0f;
	public float bearing = 0.0f;
	/**
	 * These three timestamps hold the fix time of the last accepted altitude, speed and bearing,
	 * not the time of the update.
	 */
	public long altitudeTime = 0;
	public long speedTime = 0;
	public long bearingTime = 0;
	private String userId = null;

	/**
	 * Returns false below API 28. Otherwise it reflectively invokes getServiceState on the
	 * manager's runtime class and searches the returned object's toString text for
	 * "nrState=NOT_RESTRICTED". Any exception, such as a method not declared on that class, is
	 * printed and yields false.
	 */
	public boolean isRequiredNrNotRestricted(TelephonyManager tm) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return false;
		boolean ret = false;
		try {
			Object obj = tm.getClass().getName();
			Class<?> tmClass = Class.forName(obj.toString());
			obj = tmClass.getDeclaredMethod("getServiceState").invoke(tm);
			ret = obj.toString().contains("nrState=NOT_RESTRICTED");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * First searches the ServiceState text for any of three markers. If none is present, it falls
	 * back to the first declared method named getNrStatus or getNrState and treats a result of 3
	 * as connected. Any exception along the way, including a non-integer return, is printed and
	 * yields false.
	 */
	public boolean isRequiredNrConnected(TelephonyManager tm) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return false;
		boolean ret = false;
		try {
			Object obj = tm.getClass().getName();
			Class<?> tmClass = Class.forName(obj.toString());
			obj = tmClass.getDeclaredMethod("getServiceState").invoke(tm);
			// ServiceStateのメソッド一覧
			Method[] mt = Class.forName(obj.getClass().getName()).getDeclaredMethods();
			if (obj.toString().contains("nrState=CONNECTED")
					|| obj.toString().contains("nsaState=5")
					|| (obj.toString().contains("EnDc=true") && obj.toString().contains("5G Allocated=true")))
				ret = true;
			else {
				for (Method method : mt) {
					// 最初に見つかったNR状態取得メソッドで判定する
					if (method.getName().equals("getNrStatus") || method.getName().equals("getNrState")) {
						method.setAccessible(true);
						ret = (int) method.invoke(obj) == 3;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Returns "" rather than a number when no measured position is set, and so do the other
	 * latitude and longitude string getters.
	 */
	public String getMeasureLongitude() {
		return this.measureLatLng != null && this.measureLatLng.getLatLng() != null
				? String.valueOf(this.measureLatLng.getLatLng().longitude) : "";
	}

	public LatLng getMeasureLatLng() {
		return this.measureLatLng != null
				? this.measureLatLng.getLatLng() : null;
	}

	public String getNetworkCode() {
		return this.networkCode;
	}

	/**
	 * Each detected change is reported once: the flag is cleared as it is read, so a second call
	 * returns false until updateNetworkType sees another difference.
	 */
	public boolean consumeChanged(Context context) {
		boolean ret = this.m_NetWorkChanged;
		this.m_NetWorkChanged = false;
		return ret;
	}

	/**
	 * Any state other than SEARCHING, WAITING or MEASURING counts as idle, NOT_PREPARED included.
	 */
	public boolean isIdle() {
		return measureState != MeasureState.SEARCHING
				&& measureState != MeasureState.WAITING
				&& measureState != MeasureState.MEASURING;
	}

	public String getWifiKindName() {
		String ret = "";
		if (2 == this.networkType) {
			ret = this.wifiKindName;
		}
		return ret;
	}

	/**
	 * clearStoredState blanks the line fields and then reloads saved settings, so saved line
	 * settings survive a reset while the Wi-Fi SSID, BSSID and spot fields are cleared.
	 */
	public void resetState(Context context) {
		this.measureState = MeasureState.NOT_PREPARED;
		this.resultReady = false;
		this.lineLabel = "";
		this.failureCount = 0;
		this.uploadSpeed = 0;
		this.pingMs = 0;
		this.clearStoredState(context);
		this.m_RadioState.reset();
	}

	public boolean isWifi() {
		return 2 == this.networkType;
	}

	// 保存済みの回線設定がすべて入力されているか
	public boolean isSettingsComplete(Context context) {
		ArrayList<String> values = new ArrayList<>();
		// Reloads six fields from preferences, overwriting any values set through the setters that
		// were not yet saved.
		SharedPreferences preferences = context.getSharedPreferences("Application", context.MODE_PRIVATE);
		this.wifiKind = preferences.getString("wifi_kind", "");
		this.lineType = preferences.getString("line_type", "");
		this.provider = preferences.getString("provider", "");
		this.lineKind = preferences.getString("line_kind", "");
		this.carrier = preferences.getString("carrier", "");
		this.carriers = preferences.getString("carriers", "");
		// For wifiKind "3", lineType "7" also needs provider, "11" needs lineKind and provider,
		// and any other lineType needs lineKind and carrier.
		if ("3".equals(wifiKind)) {
			values.add(wifiKind);
			values.add(lineType);
			if (lineType.equals("7")) {
				values.add(provider);
			} else if (lineType.equals("11")) {
				values.add(lineKind);
				values.add(provider);
			} else {
				values.add(lineKind);
				values.add(carrier);
			}
		} else if ("2".equals(wifiKind)) {
			values.add(wifiKind);
			values.add(lineType);
			if (lineType.equals("6") || lineType.equals("8")) {
				values.add(lineKind);
				values.add(carrier);
			} else if (!lineType.equals("9") && !lineType.equals("7")) {
				values.add(provider);
				values.add(lineKind);
				values.add(carrier);
			} else {
				values.add(provider);
			}
		}
		// Any other wifiKind leaves the list empty and gives false. With wifiKind "2", lineType
		// "9" and an empty provider, the list is ["2", "9", ""] and the result is false.
		boolean ret = !values.isEmpty();
		for (String value : values) {
			if (TextUtils.isEmpty(value))
				ret = false;
		}
		return ret;
	}

	public String getMobileLineKindName() {
		return this.mobileLineKindName;
	}

	public LatLng getGpsLatLng() {
		return this.gpsLatLng != null ? this.gpsLatLng.getLatLng() : null;
	}

	/**
	 * Unlike the carrier and line getters, this also returns the provider on WiMAX (networkType
	 * 4), whatever wifiKind holds.
	 */
	public String getProvider() {
		String ret = "";
		if ((2 == this.networkType
				&& ("2".equals(wifiKind) || "3".equals(wifiKind)))
				|| 4 == this.networkType) {
			ret = this.provider;
		}
		return ret;
	}

	public String getProviderName() {
		String ret = "";
		if ((2 == this.networkType
				&& ("2".equals(wifiKind) || "3".equals(wifiKind)))
				|| 4 == this.networkType) {
			ret = this.providerName;
		}
		return ret;
	}

	/**
	 * Zero, negative and NaN speeds all come back as "0.0", because the comparison with 0 fails
	 * for each. The same holds for getAltitude and getBearing.
	 */
	public String getSpeed() {
		return this.speed > 0 ? String.valueOf(this.speed) : "0.0";
	}

	public String getUserId() {
		return this.userId;
	}

	/**
	 * Both position checks defer to MutableLatLng.isValid once a holder exists.
	 */
	public boolean hasCorrectionLocation() {
		if (null == correctionLatLng) {
			return false;
		}
		return correctionLatLng.isValid();
	}

	public boolean hasMeasureLocation() {
		if (null == measureLatLng) {
			return false;
		}
		return measureLatLng.isValid();
	}

	/**
	 * Only the corrected position is cleared here; the measured position is kept.
	 */
	public synchronized void clearCorrection() {
		this.correctionPrefecture = "";
		this.correctionCity = "";
		this.correctionLatLng = null;
	}

	/**
	 * Gated on networkCode "6", which updateNetworkType sets only for Wi-Fi, rather than on
	 * networkType as the other line getters are.
	 */
	public String getWifiKind() {
		String ret = "";
		if ("6".equals(networkCode)) {
			ret = this.wifiKind;
		}
		return ret;
	}

	/**
	 * Returns false without touching any field when either system service is missing. Otherwise it
	 * sets networkType, networkCode and radio state from the active network and returns whether
	 * any of the three changed.
	 */
	public synchronized boolean updateNetworkType(Context context, TelephonyDisplayInfo info) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;

		android.net.NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return false;
		// These snapshots feed the change comparison at the end of the method.
		int prevNetworkType = this.networkType;
		String prevNetworkCode = this.networkCode;
		int prevRadioType = this.m_RadioState.radioType;
		if (networkInfo != null && networkInfo.isConnected()) {
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_MMS:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					this.networkType = 3;
					// Android 10以降は権限が無ければ通信方式を判定しない
					int dataNetworkType;
					// The value -1 matches no case, so on API 29+ without the permission
					// networkType becomes 3 but networkCode and radio state keep their previous
					// values.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
							&& !PermissionUtil.isGranted(context, "android.permission.READ_PHONE_STATE"))
						dataNetworkType = -1;
					else
						dataNetworkType = this.getNetworkType(context, tm);
					switch (dataNetworkType) {
						case TelephonyManager.NETWORK_TYPE_NR:
							this.networkCode = "8";
							this.m_RadioState.radioType = 7;
							this.m_RadioState.running = true;
							break;
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							this.networkCode = "7";
							this.m_RadioState.radioType = 0;
							this.m_RadioState.running = false;
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							this.networkCode = "5";
							this.m_RadioState.radioType = 1;
							this.m_RadioState.running = true;
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							this.networkCode = "5";
							this.m_RadioState.radioType = 3;
							this.m_RadioState.running = true;
							break;
						// LTE starts as code "2" with radio 4 and may be upgraded below.
						case TelephonyManager.NETWORK_TYPE_LTE:
							this.networkCode = "2";
							this.m_RadioState.radioType = 4;
							this.m_RadioState.running = true;
							// LTE表示でも5G接続中かを判定
							if (this.isRequiredNrConnected(tm)) {
								this.networkCode = "8";
								this.m_RadioState.radioType = 7;
								this.m_RadioState.running = true;
							} else if (this.isRequiredNrNotRestricted(tm)) {
								this.networkCode = "9";
								this.m_RadioState.radioType = 8;
								this.m_RadioState.running = true;
							} else if (info != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
								int overrideNetworkType = info.getOverrideNetworkType();
								if (overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO) {
									this.networkCode = "9";
									this.m_RadioState.radioType = 8;
									this.m_RadioState.running = true;
								} else if (overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
										|| overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {
									this.networkCode = "8";
									this.m_RadioState.radioType = 7;
									this.m_RadioState.running = true;
								}
							}
							break;
						// Mobile data types not listed above leave networkCode and radio state
						// unchanged.
						default:
							break;
					}
					break;
				case ConnectivityManager.TYPE_WIFI:
					this.networkType = 2;
					this.networkCode = "6";
					this.m_RadioState.radioType = 5;
					this.m_RadioState.running = true;
					break;
				case ConnectivityManager.TYPE_WIMAX:
					this.networkType = 4;
					this.networkCode = "3";
					this.m_RadioState.radioType = 6;
					// WiMAX is the only connected case here that sets running to false.
					this.m_RadioState.running = false;
					break;
				// Other connection types and the disconnected case both reset to networkCode "7"
				// and radio code 0 but leave m_RadioState.running unchanged.
				default:
					this.networkType = 0;
					this.networkCode = "7";
					this.m_RadioState.radioType = 0;
					break;
			}
		} else {
			this.networkType = 0;
			this.networkCode = "7";
			this.m_RadioState.radioType = 0;
		}
		// When all three values are unchanged the flag is cleared, so an unchanged call discards a
		// change that consumeChanged has not yet read.
		if (prevNetworkType != this.networkType || !prevNetworkCode.equals(this.networkCode)
				|| prevRadioType != this.m_RadioState.radioType) {
			this.m_NetWorkChanged = true;
		} else
			this.m_NetWorkChanged = false;
		return this.m_NetWorkChanged;
	}
	
	public boolean isDcmShortPacket() {
		return this.m_DCMShortPacket;
	}

	/**
	 * Missing keys fall back to defaults: first_app_boot true, app_version_code 1, and a null user
	 * id, so hasUserId stays false until generateUserId runs.
	 */
	public void loadPrefs(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("Application",context.MODE_PRIVATE);
		this.lineKind = preferences.getString("line_kind", "");
		this.lineType = preferences.getString("line_type", "");
		this.provider = preferences.getString("provider", "");
		this.wifiKind = preferences.getString("wifi_kind", "");
		this.carrier = preferences.getString("carrier", "");
		this.carriers = preferences.getString("carriers", "");
		this.averageLastUpdated = preferences.getLong("average_last_updated", 0);
		this.rankingLastUpdated = preferences.getLong("ranking_last_updated", 0);
		this.m_FirstAppBoot = preferences.getBoolean("first_app_boot", true);
		this.m_DCMShortPacket = preferences.getBoolean("dcm_short_packet", false);
		this.appVersionCode = preferences.getInt("app_version_code", 1);
		this.userId = preferences.getString("app_user_id", null);
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPrefecture(String prefecture) {
		this.prefecture = prefecture;
	}

	/**
	 * Resets the result fields first, so every early return and every non-mobile network reports
	 * false with an empty apnName. Only a connected TYPE_MOBILE network is examined.
	 */
	public boolean detectApn(Context context) {
		String projection[] = { "apn", "apnname" };
		mvnoApn = false;
		apnName = "";
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null)
			return mvnoApn;
		NetworkInfo info = mgr.getActiveNetworkInfo();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return mvnoApn;
		if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			Cursor cr = null;
			// This local shadows the apnName field; the field is only overwritten when the APN is
			// judged an MVNO APN.
			String apnName = "";
			try {
				// Reads the first row and takes the first of the "apn" and "apnname" columns that
				// exists.
				cr = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
				if (cr != null && cr.moveToFirst()) {
					for (int i = 0; i < projection.length; i++) {
						int columnValue = cr.getColumnIndex(projection[i]);
						if (columnValue >= 0) {
							apnName = cr.getString(columnValue);
							break;
						}
					}
				}
			}
			catch (SecurityException se) { apnName = info.getExtraInfo(); }
			catch (Exception e) { Log.e(this.getClass().getName(), e.toString()); }
			finally {
				// The assignment inside the condition is deliberate: mvnoApn is always recomputed
				// here, even after a SecurityException or other failure, so a stale true from a
				// previous call never survives. A null or empty apnName yields false.
				if (mvnoApn = this.isMvnoApn(apnName)) {
					this.apnName = apnName;
					this.networkOperatorName = tm.getNetworkOperatorName();
				}
				if (cr != null)
					cr.close();
			}
		}
		return mvnoApn;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setCarriers(String carriers) {
		this.carriers = carriers;
	}

	/**
	 * Removes only the six line-setting keys and commits synchronously. The
	 * wifi_pref_last_update_ms timestamp and the app-level keys stay.
	 */
	public void clearPrefs(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("Application", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// 保存済みの回線設定を削除
		editor.remove("line_kind");
		editor.remove("line_type");
		editor.remove("provider");
		editor.remove("wifi_kind");
		editor.remove("carrier");
		editor.remove("carriers");
		editor.commit();
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public boolean hasUserId() {
		if (this.userId != null) {
			return true;
		} else
			return false;
	}

	// SIMのMCC/MNCを3桁ずつに揃える。取れなければネットワーク事業者名を使う
	public void updateSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return;
		String simOperator = tm.getSimOperator();
		boolean fail = false;
		try {
			// Splits off a three-digit MCC and pads both parts to three digits: "12345" becomes
			// MCC 123 and MNC 45, giving "123045", while "123456" stays "123456". Other lengths,
			// or a parse or length failure, fall back to the network operator name.
			if (simOperator.length() == 6 || simOperator.length() == 5) {
				int mcc = Integer.parseInt(simOperator.substring(0, 3));
				int mnc = Integer.parseInt(simOperator.substring(3));
				simOperator = String.format(Locale.US, "%03d", mcc) + String.format(Locale.US, "%03d", mnc);
			} else
				fail = true;
		} catch (Exception e) {
			fail = true;
			Log.e(this.getClass().getName(), e.toString());
		}
		if (fail)
			simOperator = tm.getNetworkOperatorName();
		this.simOperatorCode = simOperator;
	}

	public String getAltitude() {
		return this.altitude > 0 ? String.valueOf(this.altitude) : "0.0";
	}

	public void setCorrectionCity(String correctionCity) {
		this.correctionCity = correctionCity;
	}

	public String getCity() {
		return this.city;
	}

	public void setCorrectionPrefecture(String string) {
		this.correctionPrefecture = string;
	}

	public String getServiceId() {
		return this.serviceId;
	}

	/**
	 * A null clears the corrected position. Otherwise a holder is created on first use and updated
	 * in place afterwards; setMeasureLatLng follows the same pattern.
	 */
	public void setCorrectionLatLng(LatLng correctionLatLng) {
		if(correctionLatLng == null)
			this.correctionLatLng=null;
		else if(this.correctionLatLng==null)
			this.correctionLatLng = new MutableLatLng(correctionLatLng.latitude,correctionLatLng.longitude);
		else
			this.correctionLatLng.set(correctionLatLng);

	}

	public String getPrefecture() {
		return this.prefecture;
	}

	/**
	 * savePrefs writes every app-level key, so this also persists the counters, the first-boot
	 * flag and the user id.
	 */
	public void setDcmShortPacketAndSave(Context context, boolean isDcmShortPacket) {
		this.m_DCMShortPacket = isDcmShortPacket;
		this.savePrefs(context);
	}

	public String getBearing() {
		return this.bearing > 0 ? String.valueOf(this.bearing) : "0.0";
	}

	public void setLineKind(String lineKind) {
		this.lineKind = lineKind;
	}

	/**
	 * Unlike getProvider, this returns "" on WiMAX.
	 */
	public String getCarrier() {
		String ret = "";
		if (2 == this.networkType
				&& ("2".equals(wifiKind) || "3".equals(wifiKind))) {
			ret = this.carrier;
		}
		return ret;
	}

	public void setLineTypeName(String lineTypeName) {
		this.lineTypeName = lineTypeName;
	}

	public String getCarriers() {
		return this.carriers;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

	public String getCarrierName() {
		String ret = "";
		if (2 == this.networkType
				&& ("2".equals(wifiKind) || "3".equals(wifiKind))) {
			ret = this.carrierName;
		}
		return ret;
	}

	public void setLineKindName(String lineKindName) {
		this.lineKindName = lineKindName;
	}

	public String getCorrectionCity() {
		return correctionCity;
	}

	public void setMeasureLatLng(LatLng measureLatLng) {
		if(measureLatLng == null)
			this.measureLatLng=null;
		else if(this.measureLatLng==null)
			this.measureLatLng = new MutableLatLng(measureLatLng.latitude,measureLatLng.longitude);
		else
			this.measureLatLng.set(measureLatLng);
	}

	public String getCorrectionPrefecture() {
		return correctionPrefecture;
	}

	public void setMobileLineKindName(String mobileLineKindName) {
		this.mobileLineKindName = mobileLineKindName;
	}

	/**
	 * carrier, carriers and provider are not blanked here, but loadPrefs overwrites them with the
	 * saved values, or "" if none. It also reloads the counters and user id, dropping any
	 * in-memory values that were not saved.
	 */
	public synchronized void clearStoredState(Context context) {
		this.wifiKind = "";
		this.wifiKindName = "";
		this.lineType = "";
		this.lineKindName = "";
		this.lineKind = "";
		this.lineTypeName = "";
		this.wifiBssid = "";
		this.wifiSsid = "";
		this.wifiSpotId = "";
		this.wifiSpotFound = false;

		loadPrefs(context);
	}

	public String getCorrectionLatitude() {
		return this.correctionLatLng != null && this.correctionLatLng.getLatLng() != null
				? String.valueOf(this.correctionLatLng.getLatLng().latitude) : "";
	}

	/**
	 * A null location clears the GPS position but keeps the last altitude, speed and bearing.
	 */
	public void updateLocation(Location location) {
		if (location == null) {
			this.gpsLatLng = null;
		}
		else {
			if (this.gpsLatLng == null)
				this.gpsLatLng = new MutableLatLng(location.getLatitude(), location.getLongitude());
			else
				this.gpsLatLng.set(new LatLng(location.getLatitude(), location.getLongitude()));
			// Altitude, speed and bearing are only taken from fixes at most 300000 ms (five
			// minutes) old. A six-minute-old fix still moves the position but leaves those three
			// values as they were.
			if ((System.currentTimeMillis() - location.getTime()) <= 1000 * 60 * 5) {
				if(location.hasAltitude()){
					this.altitude = location.getAltitude();
					this.altitudeTime = location.getTime(); }
				if(location.hasSpeed()){
					this.speed = location.getSpeed();
					this.speedTime = location.getTime(); }
				if(location.hasBearing()){
					this.bearing = location.getBearing();
					this.bearingTime = location.getTime(); }
			}
		}
	}

	public LatLng getCorrectionLatLng() {
		return this.correctionLatLng != null ? this.correctionLatLng.getLatLng() : null;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getCorrectionLongitude() {
		return  this.correctionLatLng != null && this.correctionLatLng.getLatLng() != null
				? String.valueOf(this.correctionLatLng.getLatLng().longitude) : "";
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	/**
	 * On API 24+ with READ_PHONE_STATE this uses getDataNetworkType; otherwise, including API 24
	 * to 28 without the permission, it uses getNetworkType.
	 */
	public int getNetworkType(Context context, TelephonyManager tm) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && PermissionUtil.isGranted(context, "android.permission.READ_PHONE_STATE"))
			return tm.getDataNetworkType();
		else
			return tm.getNetworkType();
	}

	public void setWifiKind(String wifiKind) {
		this.wifiKind = wifiKind;
	}

	public void setWifiKindName(String wifiKindName) {
		this.wifiKindName = wifiKindName;
	}

	public String getLineKind() {
		String ret = "";
		if (2 == this.networkType
				&& ("2".equals(wifiKind) || "3".equals(wifiKind))) {
			ret = this.lineKind;
		}
		return ret;
	}

	/**
	 * Clears the saved line settings when no save timestamp exists, or when DateUtil.compare of
	 * the stored time against wifiLastUpdate returns 1 or more. The timestamp key itself is kept.
	 */
	public void refreshWifiStatus(Context context, Date wifiLastUpdate) {
		SharedPreferences preferences = context.getSharedPreferences("Application", context.MODE_PRIVATE);
		long wifiDbLastUpdateMs = preferences.getLong("wifi_pref_last_update_ms", 0);
		if (wifiDbLastUpdateMs != 0) {
			Date wifiDbLastUpdate = new Date();
			wifiDbLastUpdate.setTime(wifiDbLastUpdateMs);
			if (DateUtil.compare(wifiDbLastUpdate, wifiLastUpdate) >= 1) {
				this.clearPrefs(context);
			}
		} else {
			this.clearPrefs(context);
		}
	}

	public String getLineTypeName() {
		String ret = "";
		if (2 == this.networkType
				&& ("2".equals(wifiKind) || "3".equals(wifiKind))) {
			ret = this.lineTypeName;
		}
		return ret;
	}

	/**
	 * With no GPS position this clears the measured position too.
	 */
	public void syncMeasureFromGps() {
		this.setMeasureLatLng(this.gpsLatLng != null ? this.gpsLatLng.getLatLng() : null);
	}

	public String getLineType() {
		String ret = "";
		if (2 == this.networkType
				&& ("2".equals(wifiKind) || "3".equals(wifiKind))) {
			ret = this.lineType;
		}
		return ret;
	}

	/**
	 * Keeps an existing id and returns true only when a new one is made. For a clock reading
	 * ending in ...98765 the id is "8765". The id is kept only in memory until savePrefs runs.
	 */
	public boolean generateUserId() {
		boolean ret = false;
		if (!this.hasUserId()) {
			// 現在時刻の下4桁をIDとする
			String time = String.valueOf(System.currentTimeMillis());
			this.userId = time.substring(time.length() - 4);
			ret = true;
		}
		return ret;
	}

	public String getLineKindName() {
		String ret = "";
		if (2 == this.networkType
				&& ("2".equals(wifiKind) || "3".equals(wifiKind))) {
			ret = this.lineKindName;
		}
		return ret;
	}

	/**
	 * A null userId passed to putString removes the app_user_id key.
	 */
	public void savePrefs(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("Application", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("average_last_updated", this.averageLastUpdated);
		editor.putLong("ranking_last_updated", this.rankingLastUpdated);
		editor.putBoolean("first_app_boot", this.m_FirstAppBoot);
		editor.putBoolean("dcm_short_packet", this.m_DCMShortPacket);
		editor.putInt("app_version_code", this.appVersionCode);
		editor.putString("app_user_id", this.userId);
		editor.commit();
	}

	public String getApnName() {
		return this.apnName;
	}

	/**
	 * Stores the line settings along with now's time in milliseconds, which refreshWifiStatus
	 * later compares against. now must not be null.
	 */
	public void saveWifiPrefs(Context context, Date now) {
		SharedPreferences preferences = context.getSharedPreferences("Application", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("line_kind", this.lineKind);
		editor.putString("line_type", this.lineType);
		editor.putString("provider", this.provider);
		editor.putString("wifi_kind", this.wifiKind);
		editor.putString("carrier", this.carrier);
		editor.putString("carriers", this.carriers);
		editor.putLong("wifi_pref_last_update_ms", now.getTime());
		editor.commit();
	}
	/**
	 * Reports the result of the last detectApn call as 1 or 0.
	 */
	public int getApnFlag() {
		return this.mvnoApn ? 1 : 0;
	}

	public String getMeasureLatitude() {
		return this.measureLatLng != null && this.measureLatLng.getLatLng() != null
				? String.valueOf(this.measureLatLng.getLatLng().latitude) : "";
	}
	/**
	 * Leaves all fields at their initializers, so no preferences are loaded until loadPrefs or
	 * clearStoredState is called.
	 */
	public NetworkProfile() {
	}

	public int downloadSpeed; // bps
	public int appTypeId; // apptype_id sent to the servers
	public int gaugeBaseWidth; // base width of the gauge images
	public int bannerHeight;

	public boolean selectedFlag;

	public boolean measured;
	public int resultId;
	public int downloadedBytes;
}
