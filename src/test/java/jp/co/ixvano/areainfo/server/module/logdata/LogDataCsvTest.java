package jp.co.ixvano.areainfo.server.module.logdata;

import static org.junit.Assert.assertEquals;

import jp.co.ixvano.areainfo.server.module.logdata.v1.AppThroughputResult;
import jp.co.ixvano.areainfo.server.module.logdata.v1.AppThroughputResultCsvEncoder;
import jp.co.ixvano.areainfo.server.module.logdata.v1.Traffic;
import jp.co.ixvano.areainfo.server.module.logdata.v2.TrafficV2;
import jp.co.ixvano.areainfo.server.module.logdata.v2.TrafficV2Converter;
import jp.co.ixvano.areainfo.server.module.logdata.v2.TrafficV2CsvEncoder;

import org.junit.Test;

/** Log rows written as CSV: a V1 traffic log converted to V2, and names that hold commas or quotes. */
public class LogDataCsvTest {
  @Test
  public void convertsAndEncodesTrafficRow() {
    // Fields left unset are null and must come out as empty columns.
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

    // The converted row has no tac, so that column stays empty.
    TrafficV2 v2 = TrafficV2Converter.fromV1(v1);

    // 23 columns; absent values (and the tac V1 lacks) stay as empty columns, no trailing comma
    assertEquals("1700000000000,Carrier,,1024,512,,,,,1,,home-ap,,1234,,,,,7,,,,Pixel",
        TrafficV2CsvEncoder.encode(v2));
  }

  @Test
  public void namesWithCommaQuoteOrLineBreakStayInTheirCells() {
    // Only text fields are set, so every other column is null and encodes empty.
    AppThroughputResult result = new AppThroughputResult();
    result.throughputId = "t1";
    result.operatorName = "Carrier, Inc.";
    result.accessPointName = "ap \"home\"";
    result.startSsid = "cafe,2F";
    // The line break inside a quoted cell stays as a raw newline and is not escaped.
    result.endSsid = "line\nbreak";
    result.model = "Pixel";

    // 51 columns; only a value holding a comma, quote or line break is quoted, its quotes doubled
    assertEquals("t1,,,\"Carrier, Inc.\",\"ap \"\"home\"\"\",,,,,,,,,,,,,,,,,,,,,,,,,,,,,,"
        + "\"cafe,2F\",\"line\nbreak\",,,,,,,,,,,,,,,Pixel",
        AppThroughputResultCsvEncoder.encode(result));
  }
}
