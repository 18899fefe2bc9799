/*
 * Holds UDP RTT connection settings, an APN name, a server URL and a server port, on top of the
 * response code and message kept by BaseResponse. Every field starts null, and the setters store
 * values without checks.
 */
package jp.co.ixvano.areainfo.server.module.response.v2.getudprttsetting;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;

public class GetUdpRttSettingResponse extends BaseResponse{
	private String apnName;
	/**
	 * An Integer, so an absent port is null, not 0.
	 */
	private Integer serverPort;
	private String serverUrl;

	public GetUdpRttSettingResponse(int responseCode, String responseMessage) {
		super(responseCode, responseMessage);
	}

	public GetUdpRttSettingResponse() {
	}

	public String getApnName() {
		return apnName;
	}

	public Integer getServerPort() {
		return serverPort;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setApnName(String apnName) {
		this.apnName = apnName;
	}

	public void setServerPort(Integer serverPort) {
		this.serverPort = serverPort;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
}
