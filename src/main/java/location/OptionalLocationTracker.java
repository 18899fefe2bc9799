/*
 * A main-thread Handler drives a poll that reschedules itself. start cancels any earlier run,
 * makes a fresh cancellation token and posts poll at once. Each run asks the fused client for one
 * current fix, accepting a cached fix up to INTERVAL_MS old, then posts itself again INTERVAL_MS
 * later. stop removes the pending poll and cancels outstanding requests through the token.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;

/**
 * Fixes from the fused location provider, asked for once per interval while started. onStatus
 * gets STATUS_OK after each answer and STATUS_FAILED when a request fails.
 */
public abstract class OptionalLocationTracker implements LocationTracker {
  public static final int STATUS_OK = 0;
  public static final int STATUS_FAILED = 1;
  private static final long INTERVAL_MS = 5000;
  private static final int PRIORITY_HIGH_ACCURACY = 100;

  private final FusedLocationProviderClient client;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private CancellationTokenSource cancellation;

  private final Runnable poll = new Runnable() {
    @Override
    public void run() {
      CurrentLocationRequest request = new CurrentLocationRequest.Builder()
          .setMaxUpdateAgeMillis(INTERVAL_MS).setPriority(PRIORITY_HIGH_ACCURACY).build();
      // The token is non-null here because poll is only posted by start, after the token is set,
      // and stop removes poll before clearing the token.
      client.getCurrentLocation(request, cancellation.getToken())
          .addOnSuccessListener(location -> {
            onStatus(STATUS_OK);
            onLocation(location);
          })
          .addOnFailureListener(e -> onStatus(STATUS_FAILED));
      // The next poll is posted without waiting for this answer, so a request starts every 5 s
      // even while earlier ones are pending; only stop breaks the chain.
      handler.postDelayed(this, INTERVAL_MS);
    }
  };

  public OptionalLocationTracker(Context context) {
    client = LocationServices.getFusedLocationProviderClient(context);
  }

  public abstract void onStatus(int status);

  protected abstract void onLocation(Location location);

  @Override
  public void start() {
    // Calling stop first keeps a second start from leaving two poll chains running or an old token
    // uncancelled.
    stop();
    cancellation = new CancellationTokenSource();
    handler.post(poll);
  }

  @Override
  public void stop() {
    handler.removeCallbacks(poll);
    if (cancellation != null) {
      cancellation.cancel();
      cancellation = null;
    }
  }
}
