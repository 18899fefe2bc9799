package app.history;

/**
 * Progress of a speed test, from before the server parameters are loaded to the measurement.
 */
public enum MeasureState {
  /**
   * Listed in the order a test goes through; NOT_PREPARED lasts until the server parameters are
   * loaded.
   */
  NOT_PREPARED,
  PARAMETER_DOWNLOADING,
  PREPARED,
  SEARCHING,
  WAITING,
  MEASURING
}
