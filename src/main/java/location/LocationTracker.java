package location;

/**
 * A source of location fixes that runs between start and stop.
 */
public interface LocationTracker {
  /**
   * Both trackers here accept stop without a prior start.
   */
  void start();

  void stop();
}
