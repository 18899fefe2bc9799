/*
 * Holds one browser load measurement row in 11 nullable fields, which BrowserLoadCsvEncoder writes
 * in declaration order.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

public class BrowserLoad {
	public String udpRttId;
	public Long rowId;
	public Integer isServerSetting;
	public Integer isAuthentication;
	public Integer result;
	public Integer measureType;
    public Integer uaType;
    public String url;
	public Long loadTime;
	public Long startMeasureDate;
	public Long endMeasureDate;

	/**
	 * Nulls all 11 fields, so a refilled instance does not carry the previous row's values.
	 */
	public void clear()
	{
		this.udpRttId = null;
		this.rowId = null;
		this.isServerSetting = null;
		this.isAuthentication = null;
		this.result = null;
		this.measureType = null;
		this.uaType = null;
		this.url = null;
		this.loadTime = null;
		this.startMeasureDate = null;
		this.endMeasureDate = null;
	}
    
	public BrowserLoad()
	{
	}
}
