package jp.co.ixvano.areainfo.server.module.logdata.v1;

/**
 * One UDP round trip of a measurement: the measurement's id, the packet's number and its round-trip
 * time in milliseconds.
 */
public class UdpRtt {
  public String udpRttId;
  /**
   * All fields are boxed, so each may be null.
   */
  public Long rowId;
  public Integer rtt;
}
