/*
 * Shows the result settings screen from an XML preference layout and binds its short-packet
 * checkbox to the NetworkProfile held by the application. A tap on the checkbox changes and saves
 * that shared profile straight away.
 */
package com.lanvivel.speedtest;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Window;

public class ResultPreference extends PreferenceActivity {

    CheckBoxPreference shortPacketCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // タイトルなし
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // xmlからPreferenceのレイアウトを読み込んで配置
        addPreferencesFromResource(R.xml.preference_result);
        final NetworkProfile profile = ((SpeedTestApplication) getApplication()).getSettings();

        // イベントハンドラ
        shortPacketCheckBox = (CheckBoxPreference) findPreference(getString(R.string.pref_dcm_short_packet_key));
        // The checked state is taken from the shared profile rather than from any value the
        // preference framework kept, so the box matches what other code reads.
        shortPacketCheckBox.setChecked(profile.isDcmShortPacket());
        shortPacketCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Boolean val = (Boolean) o;
                // The framework passes the new checkbox value as a Boolean. Saving it here means
                // no separate save step is needed when the screen closes.
                profile.setDcmShortPacketAndSave(ResultPreference.this, val);
                // Returning true lets the checkbox accept and show the new state.
                return true;
            }
        });

        final PreferenceScreen pingSettingButton = (PreferenceScreen) findPreference(getString(R.string.setting_ping_key));
        pingSettingButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
