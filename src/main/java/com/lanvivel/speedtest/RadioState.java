package com.lanvivel.speedtest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 测速状态
 */
public class RadioState {

  public int pingResult;
  public int downloadResult;
  public int uploadResult;
  public int finalResult;
  public int state;
  public boolean running;
  public SampleStats pingSamples;
  public SampleStats downloadSamples;
  public SampleStats uploadSamples;
  public SampleStats finalSamples;
  /**
   * Samples are recorded only while this is true (see SampleStats.add).
   */
  private boolean done;
  private int minRtt;
  private int maxRtt;
  private int avgRtt;

  /**
   * 99 and Integer.MAX_VALUE mean "no value yet". The text getters and SampleStats treat them as
   * such.
   */
  public RadioState() {
    this.state = 0;
    this.pingResult = 99;
    this.uploadResult = 99;
    this.downloadResult = 99;
    this.finalResult = 99;
    this.done = false;
    this.running = false;
    this.minRtt = Integer.MAX_VALUE;
    this.maxRtt = Integer.MAX_VALUE;
    this.avgRtt = Integer.MAX_VALUE;
    this.pingSamples = new SampleStats();
    this.downloadSamples = new SampleStats();
    this.uploadSamples = new SampleStats();
    this.finalSamples = new SampleStats();
  }

  public synchronized int getMinRtt() {
    return minRtt;
  }

  public synchronized String getMinRttText() {
    // Values are shown only in state 4 and only once they have been set. Otherwise the text is
    // empty.
    if (this.state != 4 || this.minRtt == Integer.MAX_VALUE) {
      return "";
    }
    return String.valueOf(minRtt);
  }

  public synchronized boolean isDone() {
    return done;
  }

  public synchronized String getMaxRttText() {
    if (this.state != 4 || this.maxRtt == Integer.MAX_VALUE)
      return "";
    return String.valueOf(maxRtt);
  }

  public synchronized String getAvgRttText() {
    if (this.state != 4 || this.avgRtt == Integer.MAX_VALUE)
      return "";
    return String.valueOf(avgRtt);
  }

  /**
   * Maps states 1, 3 and 5 to 1, state 4 to 2, and every other state to 0.
   */
  public int toStateCode(int progressState) {
    switch (progressState) {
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
    this.pingResult = 99;
    this.downloadResult = 99;
    this.uploadResult = 99;
    this.finalResult = 99;
    this.running = false;
    this.state = 0;
    // Only minRtt goes back to its sentinel here. maxRtt, avgRtt and done keep their values.
    this.minRtt = Integer.MAX_VALUE;
    clearSamples();
  }

  public synchronized void clearSamples() {
    this.pingSamples.clear();
    this.downloadSamples.clear();
    this.uploadSamples.clear();
    this.finalSamples.clear();
  }

  public boolean isPingActive() {
    return this.running && this.state == 3;
  }

  /**
   * Download and upload both report active in state 4.
   */
  public boolean isDownloadActive() {
    return this.running && (this.state == 4);
  }

  public boolean isUploadActive() {
    return this.running && this.state == 4;
  }

  public boolean isTesting() {
    return (this.running) &&
        (this.state == 3
            || this.state == 1
            || this.state == 4
            || this.state == 5);
  }

  public boolean isFinalActive() {
    return this.running && this.state == 5;
  }

  /**
   * A call with local false is ignored.
   */
  synchronized void setMinRtt(int t, boolean local) {
    if (local) {
      this.minRtt = t;
    }
  }

  public synchronized void setDone(boolean done) {
    this.done = done;
  }

  synchronized void setMaxRtt(int t, boolean local) {
    if (local) {
      this.maxRtt = t;
    }
  }

  synchronized void setAvgRtt(int t, boolean local) {
    if (local) {
      this.avgRtt = t;
    }
  }

  /**
   * Holds samples in the order they were added.
   */
  public class SampleStats {
    private List values = new ArrayList();

    public void add(int value) {
      // Samples passed in while the owning RadioState is not done are dropped.
      if (!isDone()) {
        return;
      }
      // Sentinel values are never stored: 99, Integer.MAX_VALUE, -1 and Integer.MAX_VALUE - 1.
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
     * statType 0 gives the average, 1 the first sample and 2 the last sample. Any other type, or
     * an empty list, gives 99.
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
          // Integer division rounds down, so samples 10 and 11 average to 10. The int sum can
          // overflow for large samples.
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

    public String getStatText(int statType) {
      if (this.values.size() == 0) {
        return "";
      }
      return String.valueOf(getStat(statType));
    }
  }

  // added for speedtest
  public boolean signalValid;
}
