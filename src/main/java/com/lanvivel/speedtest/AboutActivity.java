/*
 * Shows the about layout, with the application's version name filled into the about_version text.
 */
package com.lanvivel.speedtest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The About screen: the app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The cast requires the manifest's application class to be SpeedTestApplication.
        SpeedTestApplication app = (SpeedTestApplication) getApplication();
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, app.getVersionName()));
    }
}
