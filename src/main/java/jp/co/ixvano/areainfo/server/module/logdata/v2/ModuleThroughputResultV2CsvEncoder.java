/*
 * Serializes one V2 throughput record into a single CSV line. It passes the record's 81 fields,
 * one at a time, to the inherited appendIfNotNull helper on one StringBuilder, then trims the
 * final separator. The sequence of calls alone fixes the column order, grouped as the inline
 * comments show: header, download, upload, location, network, Wi-Fi SSIDs, start and end cell
 * identifiers, signal values and device info. No state is kept between calls, and the input record
 * is only read.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

/**
 * Throughputログデータクラス(V2)CSVデータ作成クラス.
 */
public class ModuleThroughputResultV2CsvEncoder extends BaseCsv {

  /**
   * ModuleThroughputResultV2データを作成.
   *
   * @param data CSVに変換するデータ
   * @return 変換後のCSVデータ
   */
  public static String encode(ModuleThroughputResultV2 data) {
    // The capacity of 256 is only a starting size; the builder grows as needed when a line is
    // longer.
    StringBuilder sb = new StringBuilder(256);

    //個人識別ID,測定タイプ,測定開始時刻,測定終了時刻,電話会社名,SIM電話会社名,APN,閾値同時設定
    appendIfNotNull(sb, data.throughputId);
    appendIfNotNull(sb, data.measurementType);
    appendIfNotNull(sb, data.startMeasureDate);
    appendIfNotNull(sb, data.endMeasureDate);
    appendIfNotNull(sb, data.operatorName);
    appendIfNotNull(sb, data.simOperatorName);
    appendIfNotNull(sb, data.accessPointName);
    appendIfNotNull(sb, data.isSameThreshold);

    //DL実行結果,DLウォームアップ閾値トラヒック,DLウォームアップ閾値時間,DLセッション数,DL閾値トラヒック,DL閾値時間,DL計測実績トラヒック,DL計測実績時間
    appendIfNotNull(sb, data.downloadExecuteResult);
    appendIfNotNull(sb, data.downloadWarmUpThresholdTraffic);
    appendIfNotNull(sb, data.downloadWarmUpThresholdTime);
    appendIfNotNull(sb, data.downloadSessionCount);
    appendIfNotNull(sb, data.downloadThresholdTraffic);
    appendIfNotNull(sb, data.downloadThresholdTime);
    appendIfNotNull(sb, data.downloadMeasureTraffic);
    appendIfNotNull(sb, data.downloadMeasureTime);
    //DL受信パケット数,DL最大値,DL最小値,DL平均値,DL中央値
    appendIfNotNull(sb, data.downloadDataNum);
    appendIfNotNull(sb, data.downloadMax);
    appendIfNotNull(sb, data.downloadMin);
    appendIfNotNull(sb, data.downloadAvg);
    appendIfNotNull(sb, data.downloadMed);

    //UL実行結果,ULウォームアップ閾値トラヒック,ULウォームアップ閾値時間,ULセッション数,UL閾値トラヒック,UL閾値時間,UL計測実績トラヒック,UL計測実績時間
    appendIfNotNull(sb, data.uploadExecuteResult);
    appendIfNotNull(sb, data.uploadWarmUpThresholdTraffic);
    appendIfNotNull(sb, data.uploadWarmUpThresholdTime);
    appendIfNotNull(sb, data.uploadSessionCount);
    appendIfNotNull(sb, data.uploadThresholdTraffic);
    appendIfNotNull(sb, data.uploadThresholdTime);
    appendIfNotNull(sb, data.uploadMeasureTraffic);
    appendIfNotNull(sb, data.uploadMeasureTime);
    //UL送信パケット数,UL最大値,UL最小値,UL平均値,UL中央値
    appendIfNotNull(sb, data.uploadDataNum);
    appendIfNotNull(sb, data.uploadMax);
    appendIfNotNull(sb, data.uploadMin);
    appendIfNotNull(sb, data.uploadAvg);
    appendIfNotNull(sb, data.uploadMed);

    //位置情報取得プロバイダ,緯度,経度,高度,精度,速度,進行方向
    appendIfNotNull(sb, data.locationProvider);
    appendIfNotNull(sb, data.locationLat);
    appendIfNotNull(sb, data.locationLon);
    appendIfNotNull(sb, data.locationAltitude);
    appendIfNotNull(sb, data.locationAccuracy);
    appendIfNotNull(sb, data.locationSpeed);
    appendIfNotNull(sb, data.locationBearing);

    //実行開始時ネットワークタイプ,開始時ネットワーク詳細,実行終了時ネットワークタイプ,実行終了時ネットワーク詳細,利用RAT率
    appendIfNotNull(sb, data.startNetworkType);
    appendIfNotNull(sb, data.startNetworkDetail);
    appendIfNotNull(sb, data.endNetworkType);
    appendIfNotNull(sb, data.endNetworkDetail);
    appendIfNotNull(sb, data.ratOccupancy);
    //開始時ＳＳＩＤ,終了時ＳＳＩＤ
    appendIfNotNull(sb, data.startSsid);
    appendIfNotNull(sb, data.endSsid);
    //開始時ＬＡＣ,開始時ＣＩＤ,開始時ＰＳＣ,開始時ＣＤＭＡネットワークＩＤ,開始時ＣＤＭＡシステムＩＤ,
    //開始時TAC,開始時EARFCN/UARFCN
    appendIfNotNull(sb, data.startLac);
    appendIfNotNull(sb, data.startCid);
    appendIfNotNull(sb, data.startPsc);
    appendIfNotNull(sb, data.startCdmaNetworkId);
    appendIfNotNull(sb, data.startCdmaSystemId);
    appendIfNotNull(sb, data.startTac);
    // startEarfcnUarfcn goes through appendIfNotNull like every other field, even though records
    // made by the V1 converter always hold null here.
    appendIfNotNull(sb, data.startEarfcnUarfcn);
    //終了時ＬＡＣ,終了時ＣＩＤ,終了時ＰＳＣ,終了時ＣＤＭＡネットワークＩＤ,終了時ＣＤＭＡシステムＩＤ,
    //終了時TAC,終了時EARFCN/UARFCN
    appendIfNotNull(sb, data.endLac);
    appendIfNotNull(sb, data.endCid);
    appendIfNotNull(sb, data.endPsc);
    appendIfNotNull(sb, data.endCdmaNetworkId);
    appendIfNotNull(sb, data.endCdmaSystemId);
    appendIfNotNull(sb, data.endTac);
    // endEarfcnUarfcn is likewise null for any record converted from V1.
    appendIfNotNull(sb, data.endEarfcnUarfcn);
    //開始時RSRP,開始時RSRQ,開始時RSSI,開始時RSSNR,開始時CQI,開始時TA
    //終了時RSRP,終了時RSRQ,終了時RSSI,終了時RSSNR,終了時CQI,終了時TA
    appendIfNotNull(sb, data.startRsrp);
    appendIfNotNull(sb, data.startRsrq);
    appendIfNotNull(sb, data.startRssi);
    appendIfNotNull(sb, data.startRssnr);
    appendIfNotNull(sb, data.startCqi);
    // startTadv and endTadv close their respective start and end signal groups, so each group is
    // six columns.
    appendIfNotNull(sb, data.startTadv);
    appendIfNotNull(sb, data.endRsrp);
    appendIfNotNull(sb, data.endRsrq);
    appendIfNotNull(sb, data.endRssi);
    appendIfNotNull(sb, data.endRssnr);
    appendIfNotNull(sb, data.endCqi);
    appendIfNotNull(sb, data.endTadv);

    //モジュールバージョン,APKパッケージ名,APKバージョン,OSバージョン,機種名,IMEI,共有フラグ
    appendIfNotNull(sb, data.moduleVersion);
    appendIfNotNull(sb, data.apkPackageName);
    appendIfNotNull(sb, data.apkVersion);
    appendIfNotNull(sb, data.osVersion);
    appendIfNotNull(sb, data.model);
    appendIfNotNull(sb, data.imei);
    // shareFlg is the 81st and last field written.
    appendIfNotNull(sb, data.shareFlg);

    // 最後の','を削除
    sb.deleteCharAt(sb.lastIndexOf(","));

    return sb.toString();
  }
}
