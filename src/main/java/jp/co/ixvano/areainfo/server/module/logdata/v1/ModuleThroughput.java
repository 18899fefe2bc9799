/*
 * Holds one row of module throughput samples in 7 nullable fields. clear nulls them all, and
 * ModuleThroughputCsvEncoder writes them in declaration order.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

public class ModuleThroughput {
	public String throughputId;
	public Long rowId;
	public Long trafficByte;
	public Long timeMilli;
	public Long throughputBps;
	public Integer sectionType;
	public Integer networkType;

	public void clear()
	{
		this.throughputId = null;
		this.rowId = null;
		this.trafficByte = null;
		this.timeMilli = null;
		this.throughputBps = null;
		this.sectionType = null;
		this.networkType = null;
	}

	public ModuleThroughput()
	{
	}
}
