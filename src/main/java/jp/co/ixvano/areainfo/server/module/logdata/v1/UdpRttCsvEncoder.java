/*
 * Writes one UdpRtt as a three-column comma-separated line of udpRttId, rowId and rtt. It then
 * deletes the last comma in the buffer and returns the text.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class UdpRttCsvEncoder extends BaseCsv {
  public static String encode(UdpRtt u) {
    StringBuilder sb = new StringBuilder(256);

    appendIfNotNull(sb, u.udpRttId);
    appendIfNotNull(sb, u.rowId);
    appendIfNotNull(sb, u.rtt);

    sb.deleteCharAt(sb.lastIndexOf(","));

    return sb.toString();
  }
}
