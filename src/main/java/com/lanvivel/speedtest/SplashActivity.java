/*
 * Splash screen that shows the app version while a background thread opens the zipcode database,
 * then opens the tabs screen. Handler messages coordinate this on the main thread. Message 0 marks
 * the database ready. Message 2, started 200 ms after each resume, opens the tabs screen when
 * ready and otherwise checks again every 10 ms.
 */
package com.lanvivel.speedtest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import app.history.ZipcodeDatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.Date;

public class SplashActivity extends Activity {
    /**
     * Written only from the handler on the main thread, so the worker thread and the message 2
     * checks never touch it at the same time.
     */
    private boolean databaseReady = false;
    private final SplashHandler handler = new SplashHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new local profile, separate from the one the application holds, has its Wi-Fi status
        // refreshed with the current time.
        NetworkProfile profile = new NetworkProfile();
        profile.refreshWifiStatus(this.getApplicationContext(), new java.util.Date());

        // When the launcher starts the app while this task already has other screens on top of its
        // root, the splash closes at once and the existing screen stays in front.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                //終了
                finish();
                return;
            }
        }

        // タイトルなし
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 自分のレイアウトファイルを使う
        setContentView(R.layout.activity_splash);

        final TextView versionText = findViewById(R.id.versionTextView);
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            // バージョン表示
            versionText.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // データベースを作成するスレッド
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // データベースインスタンス
                ZipcodeDatabaseHelper dbHelper = new ZipcodeDatabaseHelper(SplashActivity.this);
                // The database is opened for writing and closed again at once. Message 0 is sent
                // only afterwards, so "ready" means this open has finished.
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                database.close();
                handler.sendEmptyMessage(0);
            }
        });
        thread.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The resume starts message 2 again, so only one chain opens the tabs screen.
        handler.removeMessages(2);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        handler.sendEmptyMessageDelayed(2, 200);
    }

    static class SplashHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a finished activity alive; each case
         * stops once the activity has been collected.
         */
        private final WeakReference activityRef;

        public SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case 0:
                    SplashActivity activity = (SplashActivity) activityRef.get();
                    if (activity == null) {
                        break;
                    }
                    activity.databaseReady = true;
                    break;

                case 2:
                    activity = (SplashActivity) activityRef.get();
                    if (activity == null) {
                        break;
                    }
                    if (activity.databaseReady) {
                        Intent intent = new Intent(activity, TabsViewPagerFragmentActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // Not ready yet, so check again in 10 ms. The chain ends when finish is
                        // called after the tabs screen is started.
                        activity.handler.sendEmptyMessageDelayed(2,10);
                    }
                    break;
            }
        }
    }
}
