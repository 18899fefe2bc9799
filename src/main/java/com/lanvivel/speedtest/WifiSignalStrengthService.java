/*
 * Polls the current Wi-Fi RSSI about once a second on a background thread and broadcasts each
 * reading as a decimal string. onCreate builds the thread and, on Android 8.0 and later, enters
 * the foreground with notification id 2. onStartCommand sets running and starts the thread.
 * onDestroy clears running and waits briefly for the loop to end.
 */
package com.lanvivel.speedtest;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class WifiSignalStrengthService extends Service {
	private final int pollIntervalMillis = 1000;
	private Thread pollingThread;
	/**
	 * Written from the main thread and read by the polling thread, so volatile: the loop sees
	 * onDestroy's false on its next check.
	 */
	private volatile boolean running = false;

	public WifiSignalStrengthService()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(2, new NotificationCompat.Builder(this, createChannel("wifi_id", "Wifi Service")).setSmallIcon(R.drawable.ic_service_notification).setContentTitle("").setContentText("").build());
		}

		pollingThread = new Thread(new Runnable() {
			private void broadcastRssi(String message)
			{
				Intent intent = new Intent();
				// The reading goes in the "message" extra under action "MY_ACTION"; for example,
				// an RSSI of -58 becomes "-58".
				intent.putExtra("message", message);
				intent.setAction("MY_ACTION");
				getBaseContext().sendBroadcast(intent);
			}

			@Override
			public void run()
			{
				try {
					while (running) {
						WifiManager wifiManager =
								(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						WifiInfo info = wifiManager.getConnectionInfo();
						broadcastRssi("" + info.getRssi());
						Thread.sleep(pollIntervalMillis);
					}
				} catch (InterruptedException ex) {
					// An interrupt during the sleep ends the loop and clears running.
					running = false;
				}
			}
		});
	}

	public String createChannel(String channelId, String message)
	{
		NotificationChannel channel = new NotificationChannel(channelId, message,
				NotificationManager.IMPORTANCE_NONE);

		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(channel);
		return channelId;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		running = false;
		try {
			// Waits at most 1000 ms, one poll interval, then returns whether or not the loop has
			// seen running become false.
			pollingThread.join(1000);
		} catch (InterruptedException ex) {
			//do nothing
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null) {
			super.onStartCommand(intent, flags, startId);
		}
		running = true;
		// The isAlive check avoids calling start on a thread that is already running, which
		// Thread.start would reject with IllegalThreadStateException.
		if (!pollingThread.isAlive()) {
			pollingThread.start();
		}
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onTaskRemoved(Intent intent)
	{
		super.onTaskRemoved(intent);
		stopSelf();
	}
}
