/*
 * Holds one measurement-history row as plain fields and offers display helpers over them. The DAO
 * builds instances with the id constructor from query results and reads every field back through
 * the getters when inserting; the constructor without an id is for records not yet stored.
 * Formatting methods turn raw values into text: speeds into two-decimal strings, code strings into
 * fixed labels, and sentinel values (-1 ping, 99 signal, 9999 coordinates) into a dash or a false
 * location check.
 */
package app.history;

import android.util.Log;

import java.util.Locale;

public class MeasureRecord
{
  private String correctionAddress;
  private int downSpeed;
  private String date;
  private String facilityAddress;
  private String facilityLocationLat;
  private String facilityLocationLon;
  private String facilityName;
  private int id;
  private String lineType;
  private String measureAddress;
  private String measureLocationLat;
  private String measureLocationLon;
  private int ping;
  /**
   * Kept only in memory; no table column stores it, so every record read from the database starts
   * unselected.
   */
  private boolean selected = false;
  /**
   * Correction coordinates are kept as text exactly as stored; getCorrectionLatitude and
   * getCorrectionLongitude parse them on each call.
   */
  private String correctionLocationLat;
  private String correctionLocationLon;
  private int signal;
  private int signalType;
  private int upSpeed;
  private int rsrp;
  private int rsrq;
  private int cellIdentity;
  private String wifiKind;
  private String wifiSpot;
  private int satisfactionStar;
  private String wifiLineType;
  private String wifiLineKind;
  private String wifiCarrier;
  private String wifiProvider;
  
  /**
   * Full form used when reading a stored row; the parameter order matches the cursor indexes in
   * MeasureHistoryDao.getSortedMeasureHistory.
   */
  public MeasureRecord(int id, String lineType, String date, int downSpeed, int upSpeed, int signal, int signalType, int ping, String measureAddress, String measureLocationLat, String measureLocationLon, String correctionAddress, String correctionLocationLat, String correctionLocationLon, String facilityName, String facilityAddress, String facilityLocationLat, String facilityLocationLon, String wifiKind, String wifiSpot, int rsrp, int rsrq, int cellIdentity, int satisfactionStar, String wifiLineType, String wifiLineKind, String wifiCarrier, String wifiProvider)
  {
    this.id = id;
    this.lineType = lineType;
    this.date = date;
    this.downSpeed = downSpeed;
    this.upSpeed = upSpeed;
    this.signal = signal;
    this.signalType = signalType;
    this.ping = ping;
    this.measureAddress = measureAddress;
    this.measureLocationLat = measureLocationLat;
    this.measureLocationLon = measureLocationLon;
    this.correctionAddress = correctionAddress;
    this.correctionLocationLat = correctionLocationLat;
    this.correctionLocationLon = correctionLocationLon;
    this.facilityName = facilityName;
    this.facilityAddress = facilityAddress;
    this.facilityLocationLat = facilityLocationLat;
    this.facilityLocationLon = facilityLocationLon;
    this.wifiKind = wifiKind;
    this.wifiSpot = wifiSpot;
    this.rsrp = rsrp;
    this.rsrq = rsrq;
    this.cellIdentity = cellIdentity;
    this.satisfactionStar = satisfactionStar;
    this.wifiLineType = wifiLineType;
    this.wifiLineKind = wifiLineKind;
    this.wifiCarrier = wifiCarrier;
    this.wifiProvider = wifiProvider;
  }
  
  /**
   * Same fields without an id, which is left at 0. The insert does not write ID, so the stored row
   * receives its own key.
   */
  public MeasureRecord(String lineType, String date, int downSpeed, int upSpeed, int signal, int signalType, int ping, String measureAddress, String measureLocationLat, String measureLocationLon, String correctionAddress, String correctionLocationLat, String correctionLocationLon, String facilityName, String facilityAddress, String facilityLocationLat, String facilityLocationLon, String wifiKind, String wifiSpot, int rsrp, int rsrq, int cellIdentity, int satisfactionStar, String wifiLineType, String wifiLineKind, String wifiCarrier, String wifiProvider)
  {
    this.id = 0;
    this.lineType = lineType;
    this.date = date;
    this.downSpeed = downSpeed;
    this.upSpeed = upSpeed;
    this.signal = signal;
    this.signalType = signalType;
    this.ping = ping;
    this.measureAddress = measureAddress;
    this.measureLocationLat = measureLocationLat;
    this.measureLocationLon = measureLocationLon;
    this.correctionAddress = correctionAddress;
    this.correctionLocationLat = correctionLocationLat;
    this.correctionLocationLon = correctionLocationLon;
    this.facilityName = facilityName;
    this.facilityAddress = facilityAddress;
    this.facilityLocationLat = facilityLocationLat;
    this.facilityLocationLon = facilityLocationLon;
    this.wifiKind = wifiKind;
    this.wifiSpot = wifiSpot;
    this.rsrp = rsrp;
    this.rsrq = rsrq;
    this.cellIdentity = cellIdentity;
    this.satisfactionStar = satisfactionStar;
    this.wifiLineType = wifiLineType;
    this.wifiLineKind = wifiLineKind;
    this.wifiCarrier = wifiCarrier;
    this.wifiProvider = wifiProvider;
  }
  
  public int getSignalType()
  {
    return this.signalType;
  }
  
  public int getUpSpeed()
  {
    return this.upSpeed;
  }
  
  /**
   * Divides the stored integer by one million and rounds to two decimals; for example, 12345678
   * gives "12.35". Locale.US keeps a dot as the decimal separator whatever the device locale.
   */
  public String formatDownSpeed()
  {
    return String.format(Locale.US, "%.02f", this.downSpeed / 1000000.0D);
  }
  
  public String formatUpSpeed()
  {
    return String.format(Locale.US, "%.02f", this.upSpeed / 1000000.0D);
  }
  
  /**
   * Maps wifiKind "2" and "3" to fixed labels and any other value to an empty string. wifiKind
   * must not be null, because equals is called on it.
   */
  public String getWifiKindLabel()
  {
    if (this.wifiKind.equals("2")) {
      return "自宅・職場";
    }
    if (this.wifiKind.equals("3")) {
      return "外出先";
    }
    return "";
  }
  
  public String getWifiCarrier()
  {
    return this.wifiCarrier;
  }
  
  public String getWifiKind()
  {
    return this.wifiKind;
  }
  
  public String getWifiLineKind()
  {
    return this.wifiLineKind;
  }
  
  public String getWifiLineType()
  {
    return this.wifiLineType;
  }
  
  public String getWifiProvider()
  {
    return this.wifiProvider;
  }
  
  public String getWifiSpot()
  {
    return this.wifiSpot;
  }
  
  /**
   * True only when both correction coordinates parse; 9999.0 is the value the parsers return for
   * missing or unparsable text.
   */
  public boolean hasLocation()
  {
    return (getCorrectionLatitude() != 9999.0D) && (getCorrectionLongitude() != 9999.0D);
  }
  
  public boolean isSelected()
  {
    return this.selected;
  }
  
  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }
  
  public int getCellIdentity()
  {
    return this.cellIdentity;
  }
  
  public String getCorrectionAddress()
  {
    return this.correctionAddress;
  }
  
  /**
   * Parses the stored latitude text. Null or empty gives 9999.0, "35.5" gives 35.5, and text that
   * is not a number is logged and also gives 9999.0.
   */
  public double getCorrectionLatitude()
  {
    double d = 9999.0D;
    try
    {
      if ((this.correctionLocationLat != null) && (!this.correctionLocationLat.isEmpty())) {
        d = Double.parseDouble(this.correctionLocationLat);
      }
      return d;
    }
    catch (NumberFormatException e)
    {
      Log.e(getClass().getName(), e.toString());
    }
    return 9999.0D;
  }
  
  public String getCorrectionLatitudeText()
  {
    return this.correctionLocationLat;
  }
  
  public String getCorrectionLongitudeText()
  {
    return this.correctionLocationLon;
  }
  
  /**
   * Same parsing and 9999.0 fallback as getCorrectionLatitude, applied to the longitude text.
   */
  public double getCorrectionLongitude()
  {
    double d = 9999.0D;
    try
    {
      if ((this.correctionLocationLon != null) && (!this.correctionLocationLon.isEmpty())) {
        d = Double.parseDouble(this.correctionLocationLon);
      }
      return d;
    }
    catch (NumberFormatException e)
    {
      Log.e(getClass().getName(), e.toString());
    }
    return 9999.0D;
  }
  
  public String getDate()
  {
    return this.date;
  }
  
  public int getDownSpeed()
  {
    return this.downSpeed;
  }
  
  public String getFacilityAddress()
  {
    return this.facilityAddress;
  }
  
  public String getFacilityLocationLat()
  {
    return this.facilityLocationLat;
  }
  
  public String getFacilityLocationLon()
  {
    return this.facilityLocationLon;
  }
  
  public String getFacilityName()
  {
    return this.facilityName;
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public String getLineType()
  {
    return this.lineType;
  }
  
  /**
   * Maps numeric code strings to network names. Null, or any unlisted code such as "1", shows as a
   * dash.
   */
  public String getLineTypeLabel()
  {
    if (this.lineType == null) {
      return "―";
    }
    if (this.lineType.equals("5")) {
      return "3G";
    }
    if (this.lineType.equals("2")) {
      return "LTE";
    }
    if (this.lineType.equals("8")) {
      return "5G";
    }
    if (this.lineType.equals("9")) {
      return "5G(LTE)";
    }
    if (this.lineType.equals("6")) {
      return "Wi-Fi";
    }
    if (this.lineType.equals("3")) {
      return "WiMAX";
    }
    return "―";
  }
  
  public String getMeasureAddress()
  {
    return this.measureAddress;
  }
  
  public String getMeasureLocationLat()
  {
    return this.measureLocationLat;
  }
  
  public String getMeasureLocationLon()
  {
    return this.measureLocationLon;
  }
  
  public int getPing()
  {
    return this.ping;
  }
  
  /**
   * -1 is the PING column default for rows migrated from schema version 1; it shows as a dash
   * instead of a number.
   */
  public String getPingText()
  {
    if (this.ping == -1) {
      return "―";
    }
    return String.valueOf(this.ping);
  }
  
  public int getRsrp()
  {
    return this.rsrp;
  }
  
  public int getRsrq()
  {
    return this.rsrq;
  }
  
  public int getSatisfactionStar()
  {
    return this.satisfactionStar;
  }
  
  public int getSignal()
  {
    return this.signal;
  }
  
  /**
   * A signal of 99 is treated as no reading and shown as a dash; any other value, including
   * negatives, is printed as is.
   */
  public String getSignalText()
  {
    if (this.signal == 99) {
      return "―";
    }
    return String.valueOf(this.signal);
  }
}
