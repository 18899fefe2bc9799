/*
 * Runs as a started Android service that keeps one or two location trackers running, stores each
 * fix in the application's NetworkProfile and then announces it with a "location_update"
 * broadcast. onCreate builds the trackers and, on Android 8.0 and later, puts the service in the
 * foreground. onStartCommand starts the trackers and onDestroy stops them, so both rely on
 * onCreate having run first. The optional tracker exists only when AvailabilityChecker.check
 * returns 0, which is why every use of secondaryTracker is null-checked.
 */
package com.lanvivel.speedtest;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import availability.AvailabilityChecker;
import location.DefaultLocationTracker;
import location.LocationTracker;
import location.OptionalLocationTracker;

public class LocationServiceManager extends Service {
	private LocationTracker primaryTracker;
	private LocationTracker secondaryTracker;

	public LocationServiceManager()
	{
		primaryTracker = null;
		secondaryTracker = null;
	}

	/**
	 * Throws ClassCastException if the application object is not a SpeedTestApplication.
	 */
	private NetworkProfile getApplicationCore()
	{
		return ((SpeedTestApplication)this.getApplication()).getSettings();
	}

	/**
	 * Uses title as the channel id and desc as the visible channel name. NotificationChannel needs
	 * API 26, so onCreate calls this only under its version check.
	 */
	public String createChannel(String title, String desc)
	{
		String channelId = title;
		NotificationChannel channel = new NotificationChannel(channelId, desc, NotificationManager.IMPORTANCE_NONE);
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(channel);
		return channelId;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(1, new NotificationCompat.Builder(this, createChannel("location_id", "Location Service")).setSmallIcon(R.drawable.ic_service_notification).setContentTitle("").setContentText("").build());
		}

		// the optional tracker is only used when the availability check reports success (0)
		if (AvailabilityChecker.check(this) == 0)
			secondaryTracker = new OptionalLocationTracker(this) {
				@Override
				public void onStatus(int status) { /** don't need to handle that*/ }

				@Override
				protected void onLocation(Location location)
				{
					// Unlike the primary tracker, this passes the location on without a null
					// check. A null fix therefore skips the profile update but still sends the
					// broadcast.
					handleLocationUpdate(location);
				}
			};

		primaryTracker = new DefaultLocationTracker(this) {
			@Override
			protected void onLocation(Location location)
			{
				if (location != null)
					handleLocationUpdate(location);
			}
		};
	}

	private void handleLocationUpdate(Location location)
	{
		NetworkProfile core = getApplicationCore();
		if (location != null)
			core.updateLocation(location);
		sendLocationUpdateBroadcast();
	}

	@Override
	public void onDestroy()
	{
		primaryTracker.stop();
		if (secondaryTracker != null)
			secondaryTracker.stop();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		primaryTracker.start();
		if (secondaryTracker != null)
			secondaryTracker.start();
		// If the system kills the service, it is restarted with the last intent redelivered.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onTaskRemoved(Intent intent)
	{
		super.onTaskRemoved(intent);
		stopSelf();
	}

	private void sendLocationUpdateBroadcast()
	{
		Intent intent = new Intent();
		intent.setAction("location_update");
		getBaseContext().sendBroadcast(intent);
	}
}
