/*
 * Holds the summary of one module throughput measurement in 77 nullable fields. These cover start
 * and end times; operator, SIM operator and access point names; and download and upload phases
 * with warm-up thresholds, session counts, measured traffic and time, and sample statistics. They
 * also hold one location; start and end network type, SSID, cell identifiers and radio readings;
 * and device and module details. Nothing in the class checks values against each other.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

public class ModuleThroughputResult {
	public String throughputId;
	public Integer measurementType;
	public Long startMeasureDate;
	public Long endMeasureDate;
	public String operatorName;
	public String simOperatorName;
	public String accessPointName;
	public Integer isSameThreshold;
	/**
	 * The download group runs from downloadExecuteResult to downloadMed, 13 fields, and the upload
	 * group mirrors it field for field. A new field in one group therefore needs its twin in the
	 * other and a line in clear.
	 */
	public Integer downloadExecuteResult;
	/**
	 * Warm-up threshold traffic and time are Long, like the other traffic and time fields, so
	 * values past the int range fit.
	 */
	public Long downloadWarmUpThresholdTraffic;
	public Long downloadWarmUpThresholdTime;
	public Integer downloadSessionCount;
	public Long downloadThresholdTraffic;
	public Long downloadThresholdTime;
	public Long downloadMeasureTraffic;
	public Long downloadMeasureTime;
	public Integer downloadDataNum;
	public Long downloadMax;
	public Long downloadMin;
	public Long downloadAvg;
	public Long downloadMed;
	public Integer uploadExecuteResult;
	public Long uploadWarmUpThresholdTraffic;
	public Long uploadWarmUpThresholdTime;
	public Integer uploadSessionCount;
	public Long uploadThresholdTraffic;
	public Long uploadThresholdTime;
	public Long uploadMeasureTraffic;
	public Long uploadMeasureTime;
	public Integer uploadDataNum;
	public Long uploadMax;
	public Long uploadMin;
	public Long uploadAvg;
	public Long uploadMed;
	/**
	 * Unlike AppThroughputResult, which keeps separate start and end locations, this class has a
	 * single location.
	 */
	public Integer locationProvider;
	public Double locationLat;
	public Double locationLon;
	public Double locationAltitude;
	public Float locationAccuracy;
	public Float locationSpeed;
	public Float locationBearing;
	public Integer startNetworkType;
	public Integer startNetworkDetail;
	public Integer endNetworkType;
	public Integer endNetworkDetail;
	public Float ratOccupancy;
	public String startSsid;
	public String endSsid;

	/**
	 * The start and end cell groups each have 6 fields, adding Tac to the five that
	 * AppThroughputResult keeps.
	 */
	public Integer startLac;
	public Integer startCid;
	public Integer startPsc;
	public Integer startCdmaNetworkId;
	public Integer startCdmaSystemId;
	public Integer startTac;

	public Integer endLac;
	public Integer endCid;
	public Integer endPsc;
	public Integer endCdmaNetworkId;
	public Integer endCdmaSystemId;
	public Integer endTac;

	/**
	 * The start and end radio readings are 5 Integer fields each. Because they are boxed, null
	 * stays distinct from a reading of 0.
	 */
	public Integer startRsrp;
	public Integer startRsrq;
	public Integer startRssi;
	public Integer startRssnr;
	public Integer startCqi;

	public Integer endRsrp;
	public Integer endRsrq;
	public Integer endRssi;
	public Integer endRssnr;
	public Integer endCqi;

	public Integer moduleVersion;
	public String apkPackageName;
	public Integer apkVersion;
	public String osVersion;
	public String model;
	public String imei;
	public Integer shareFlg;

	public ModuleThroughputResult()
	{
	}

	/**
	 * Nulls all 77 fields in declaration order, so a refilled instance starts empty. A field added
	 * to the class must be added here too, or it keeps its old value across rows.
	 */
	public void clear()
	{
		this.throughputId = null;
		this.measurementType = null;
		this.startMeasureDate = null;
		this.endMeasureDate = null;
		this.operatorName = null;
		this.simOperatorName = null;
		this.accessPointName = null;
		this.isSameThreshold = null;
		this.downloadExecuteResult = null;
		this.downloadWarmUpThresholdTraffic = null;
		this.downloadWarmUpThresholdTime = null;
		this.downloadSessionCount = null;
		this.downloadThresholdTraffic = null;
		this.downloadThresholdTime = null;
		this.downloadMeasureTraffic = null;
		this.downloadMeasureTime = null;
		this.downloadDataNum = null;
		this.downloadMax = null;
		this.downloadMin = null;
		this.downloadAvg = null;
		this.downloadMed = null;
		this.uploadExecuteResult = null;
		this.uploadWarmUpThresholdTraffic = null;
		this.uploadWarmUpThresholdTime = null;
		this.uploadSessionCount = null;
		this.uploadThresholdTraffic = null;
		this.uploadThresholdTime = null;
		this.uploadMeasureTraffic = null;
		this.uploadMeasureTime = null;
		this.uploadDataNum = null;
		this.uploadMax = null;
		this.uploadMin = null;
		this.uploadAvg = null;
		this.uploadMed = null;
		this.locationProvider = null;
		this.locationLat = null;
		this.locationLon = null;
		this.locationAltitude = null;
		this.locationAccuracy = null;
		this.locationSpeed = null;
		this.locationBearing = null;
		this.startNetworkType = null;
		this.startNetworkDetail = null;
		this.endNetworkType = null;
		this.endNetworkDetail = null;
		this.ratOccupancy = null;
		this.startSsid = null;
		this.endSsid = null;

		this.startLac = null;
		this.startCid = null;
		this.startPsc = null;
		this.startCdmaNetworkId = null;
		this.startCdmaSystemId = null;
		this.startTac = null;

		this.endLac = null;
		this.endCid = null;
		this.endPsc = null;
		this.endCdmaNetworkId = null;
		this.endCdmaSystemId = null;
		this.endTac = null;

		this.startRsrp = null;
		this.startRsrq = null;
		this.startRssi = null;
		this.startRssnr = null;
		this.startCqi = null;

		this.endRsrp = null;
		this.endRsrq = null;
		this.endRssi = null;
		this.endRssnr = null;
		this.endCqi = null;

		this.moduleVersion = null;
		this.apkPackageName = null;
		this.apkVersion = null;
		this.osVersion = null;
		this.model = null;
		this.imei = null;
		this.shareFlg = null;
	}
}
