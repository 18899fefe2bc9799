package jp.co.ixvano.areainfo.server.module.logdata;

import static org.junit.Assert.assertEquals;

import jp.co.ixvano.areainfo.server.module.logdata.v1.Traffic;
import jp.co.ixvano.areainfo.server.module.logdata.v2.TrafficV2;
import jp.co.ixvano.areainfo.server.module.logdata.v2.TrafficV2Converter;
import jp.co.ixvano.areainfo.server.module.logdata.v2.TrafficV2CsvEncoder;

import org.junit.Test;

/** A V1 traffic log converted to V2 and written as one CSV row. */
public class LogDataCsvTest {
  @Test
  public void convertsAndEncodesTrafficRow() {
    Traffic v1 = new Traffic();
    v1.measureDate = 1700000000000L;
    v1.operatorName = "Carrier";
    v1.mobileDownloadTraffic = 1024L;
    v1.mobileUploadTraffic = 512L;
    v1.networkType = 1;
    v1.ssid = "home-ap";
    v1.cid = 1234;
    v1.moduleVersion = 7;
    v1.model = "Pixel";

    TrafficV2 v2 = TrafficV2Converter.fromV1(v1);

    // 23 columns; absent values (and the tac V1 lacks) stay as empty columns, no trailing comma
    assertEquals("1700000000000,Carrier,,1024,512,,,,,1,,home-ap,,1234,,,,,7,,,,Pixel",
        TrafficV2CsvEncoder.encode(v2));
  }
}
