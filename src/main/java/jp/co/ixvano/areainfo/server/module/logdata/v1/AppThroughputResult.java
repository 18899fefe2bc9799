/*
 * Holds the summary of one app throughput measurement in 51 nullable fields. These cover start and
 * end times; operator, access point and package names; download and upload sample counts with max,
 * min, average and median; start and end location, network type, SSID and cell identifiers; and
 * device and module details. AppThroughputResultCsvEncoder writes them in the order declared here,
 * so a field added or moved needs the same change in the encoder and in clear.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

public class AppThroughputResult {
    public String throughputId;
    /**
     * Written with Long.toString, so 1500 becomes 1500 with no date formatting.
     */
    public Long startMeasureDate;
    public Long endMeasureDate;
    public String operatorName;
    public String accessPointName;
    public String packageName;
    /**
     * Counts and statistics are stored as given. Nothing here checks them against each other, so a
     * min above max would still be encoded.
     */
    public Integer downloadDataNum;
    public Long downloadMax;
    public Long downloadMin;
    public Long downloadAvg;
    public Long downloadMed;
    public Integer uploadDataNum;
    public Long uploadMax;
    public Long uploadMin;
    public Long uploadAvg;
    public Long uploadMed;
    public Integer startLocationProvider;
    /**
     * These are Double, so the CSV gets Double.toString output, for example 35.5, or 1.0E-4 for a
     * value of 0.0001.
     */
    public Double startLocationLat;
    public Double startLocationLon;
    public Double startLocationAltitude;
    public Float startLocationAccuracy;
    public Float startLocationSpeed;
    public Float startLocationBearing;
    public Integer endLocationProvider;
    public Double endLocationLat;
    public Double endLocationLon;
    public Double endLocationAltitude;
    public Float endLocationAccuracy;
    public Float endLocationSpeed;
    public Float endLocationBearing;
    public Integer startNetworkType;
    public Integer startNetworkDetail;
    public Integer endNetworkType;
    public Integer endNetworkDetail;
    /**
     * SSIDs are free text. appendIfNotNull quotes one holding a comma, so my,net is written as
     * "my,net" and the column count holds.
     */
    public String startSsid;
    public String endSsid;

    public Integer startLac;
    public Integer startCid;
    public Integer startPsc;
    public Integer startCdmaNetworkId;
    public Integer startCdmaSystemId;

    public Integer endLac;
    public Integer endCid;
    public Integer endPsc;
    public Integer endCdmaNetworkId;
    public Integer endCdmaSystemId;
    
    public Integer moduleVersion;
	public String apkPackageName;
	public Integer apkVersion;
	public String osVersion;
	public String model;

    
    /**
     * Nulls all 51 fields, so unset fields of a refilled instance encode as empty cells instead of
     * the previous row's values.
     */
    public void clear() {
    	this.throughputId = null;
    	this.startMeasureDate = null;
    	this.endMeasureDate = null;
    	this.operatorName = null;
    	this.accessPointName = null;
    	this.packageName = null;
    	this.downloadDataNum = null;
    	this.downloadMax = null;
    	this.downloadMin = null;
    	this.downloadAvg = null;
    	this.downloadMed = null;
    	this.uploadDataNum = null;
    	this.uploadMax = null;
    	this.uploadMin = null;
    	this.uploadAvg = null;
    	this.uploadMed = null;
    	this.startLocationProvider = null;
    	this.startLocationLat = null;
    	this.startLocationLon = null;
    	this.startLocationAltitude = null;
    	this.startLocationAccuracy = null;
    	this.startLocationSpeed = null;
    	this.startLocationBearing = null;
    	this.endLocationProvider = null;
    	this.endLocationLat = null;
    	this.endLocationLon = null;
    	this.endLocationAltitude = null;
    	this.endLocationAccuracy = null;
    	this.endLocationSpeed = null;
    	this.endLocationBearing = null;
    	this.startNetworkType = null;
    	this.startNetworkDetail = null;
    	this.endNetworkType = null;
    	this.endNetworkDetail = null;
    	this.startSsid = null;
    	this.endSsid = null;
    	
        this.startLac = null;
        this.startCid = null;
        this.startPsc = null;
        this.startCdmaNetworkId = null;
        this.startCdmaSystemId = null;

        this.endLac = null;
        this.endCid = null;
        this.endPsc = null;
        this.endCdmaNetworkId = null;
        this.endCdmaSystemId = null;
        
        this.moduleVersion = null;
    	this.apkPackageName = null;
        this.apkVersion = null;
        this.osVersion = null;
        this.model = null;
    }
    
    public AppThroughputResult() {
    }
}
