/*
 * Holds the latest radio readings (signal strength, EVDO dBm, RSRP, RSRQ), the radio type, cell
 * identifiers and one sample list per reading. The value 99 marks a reading as unset and
 * Integer.MAX_VALUE marks a cell identifier as unset; the text getters show identifiers only for
 * radio type 4. Each SampleStats list accepts values only while the owning RadioState is
 * recording, and reset returns readings and samples to the unset state. The cell identifier and
 * recording accessors are synchronized on the RadioState.
 */
package com.lanvivel.speedtest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 测速状态
 */
public class RadioState {

  public int signalStrength;
  public int evdoDbm;
  public int rsrp;
  public int rsrq;
  public int radioType;
  public boolean running;
  public SampleStats signalSamples;
  public SampleStats evdoSamples;
  public SampleStats rsrpSamples;
  public SampleStats rsrqSamples;
  private boolean recording;
  private int cellId;
  private int lac;
  private int psc;

  public RadioState() {
    this.radioType = 0;
    // 99 marks a reading as unset; getStat returns the same value for an empty sample list.
    this.signalStrength = 99;
    this.rsrp = 99;
    this.evdoDbm = 99;
    this.rsrq = 99;
    this.recording = false;
    this.running = false;
    // Integer.MAX_VALUE marks the cell identifiers as unset, and the text getters turn it into an
    // empty string.
    this.cellId = Integer.MAX_VALUE;
    this.lac = Integer.MAX_VALUE;
    this.psc = Integer.MAX_VALUE;
    this.signalSamples = new SampleStats();
    this.evdoSamples = new SampleStats();
    this.rsrpSamples = new SampleStats();
    this.rsrqSamples = new SampleStats();
  }

  public synchronized int getCellId() {
    return cellId;
  }

  public synchronized String getCellIdText() {
    // Values are shown only in radio type 4 and only once they have been set. Otherwise the text is
    // empty.
    if (this.radioType != 4 || this.cellId == Integer.MAX_VALUE) {
      return "";
    }
    return String.valueOf(cellId);
  }

  public synchronized boolean isRecording() {
    return recording;
  }

  public synchronized String getLacText() {
    if (this.radioType != 4 || this.lac == Integer.MAX_VALUE)
      return "";
    return String.valueOf(lac);
  }

  public synchronized String getPscText() {
    if (this.radioType != 4 || this.psc == Integer.MAX_VALUE)
      return "";
    return String.valueOf(psc);
  }

  /**
   * Maps radio types 1, 3 and 5 to 1, type 4 to 2, and every other type to 0.
   */
  public int toSignalCategory(int radioType) {
    switch (radioType) {
      case 1:
      case 3:
        return 1;
      case 4:
        return 2;
      case 5:
        return 1;
      default:
        return 0;
    }
  }

  public synchronized void reset() {
    this.signalStrength = 99;
    this.evdoDbm = 99;
    this.rsrp = 99;
    this.rsrq = 99;
    this.running = false;
    this.radioType = 0;
    // Only cellId goes back to its sentinel here. lac, psc and recording keep their values.
    this.cellId = Integer.MAX_VALUE;
    clearSamples();
  }

  public synchronized void clearSamples() {
    this.signalSamples.clear();
    this.evdoSamples.clear();
    this.rsrpSamples.clear();
    this.rsrqSamples.clear();
  }

  public boolean hasEvdo() {
    return this.running && this.radioType == 3;
  }

  /**
   * RSRP and RSRQ are both reported in radio type 4.
   */
  public boolean hasRsrp() {
    return this.running && (this.radioType == 4);
  }

  public boolean hasRsrq() {
    return this.running && this.radioType == 4;
  }

  public boolean hasSignalStrength() {
    return (this.running) &&
        (this.radioType == 3
            || this.radioType == 1
            || this.radioType == 4
            || this.radioType == 5);
  }

  public boolean isWifi() {
    return this.running && this.radioType == 5;
  }

  /**
   * A call with idle false is ignored.
   */
  synchronized void setCellId(int t, boolean idle) {
    if (idle) {
      this.cellId = t;
    }
  }

  public synchronized void setRecording(boolean recording) {
    this.recording = recording;
  }

  /**
   * Same rule as setCellId: the value is stored only when idle is true.
   */
  synchronized void setLac(int t, boolean idle) {
    if (idle) {
      this.lac = t;
    }
  }

  synchronized void setPsc(int t, boolean idle) {
    if (idle) {
      this.psc = t;
    }
  }

  /**
   * Inner class: add checks the enclosing RadioState's recording flag, so each sample list is tied
   * to one RadioState.
   */
  public class SampleStats {
    private List values = new ArrayList();

    public void add(int value) {
      // Samples passed in while the owning RadioState is not recording are dropped.
      if (!isRecording()) {
        return;
      }
      // Values equal to 99, Integer.MAX_VALUE, -1 or Integer.MAX_VALUE - 1 are skipped, so the
      // unset markers used above never enter the statistics.
      switch (value) {
        case 99:
        case 2147483647:
        case -1:
        case 2147483646:
          return;
      }
      this.values.add(Integer.valueOf(value));
    }

    public void clear() {
      this.values.clear();
    }

    /**
     * statType 0 gives the mean, 1 the first sample, 2 the latest; any other type, or no samples,
     * gives 99.
     */
    public int getStat(int statType) {
      if (this.values.size() == 0) {
        return 99;
      }
      int r = 99;
      switch (statType) {
        case 0:
          int totalValue = 0;
          int totalCount = this.values.size();
          for (Iterator it = this.values.iterator(); it.hasNext(); ) {
            int x = ((Integer) it.next()).intValue();
            totalValue += x;
          }
          // Integer division truncates toward zero: samples -100 and -101 sum to -201, so the mean
          // is -100.
          r = totalValue / totalCount;
          break;
        case 1:
          if (this.values.size() > 0) {
            r = ((Integer) this.values.get(0)).intValue();
          }
          break;
        case 2:
          if (this.values.size() > 0) {
            r = ((Integer) this.values.get(this.values.size() - 1)).intValue();
          }
          break;
      }
      return r;
    }

    /**
     * An empty string rather than 99 when there are no samples.
     */
    public String getStatText(int statType) {
      if (this.values.size() == 0) {
        return "";
      }
      return String.valueOf(getStat(statType));
    }
  }

  public boolean signalValid;
}
