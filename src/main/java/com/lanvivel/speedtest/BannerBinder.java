/*
 * Puts a configured banner image on an ImageButton and opens the banner's link when asked.
 * bindBanner looks the banner up by pattern in the application's config, scales and caches its
 * image, and attaches the constructor's listener to the button. It also stores the link in the url
 * field, which openJumpUrl reads later, so bindBanner must run first. Only one url is kept, so the
 * most recent successful bindBanner decides where any bound button leads.
 */
package com.lanvivel.speedtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

public class BannerBinder {
    private Activity activity;
    private View.OnClickListener clickListener;
    /**
     * Link of the banner bound last; stays null until bindBanner finds a banner.
     */
    private String url;

    public BannerBinder(Activity activity, View.OnClickListener clickListener)
    {
        this.activity = activity;
        this.clickListener = clickListener;
    }

    public void bindBanner(ImageButton button, String pattern)
    {
        SpeedTestApplication app = (SpeedTestApplication)activity.getApplication();
        // An unknown pattern yields null and leaves both the button and url as they were.
        AppSettings.Banner banner = app.getConfig().banners.get(pattern);
        if(banner != null) {
            Bitmap bitmap = null;
            if (banner.icon != null) {
                NetworkProfile settings = app.getSettings();
                // Upscale banners that are narrower than the configured size
                if (banner.icon.getWidth() < settings.bannerWidth) {
                    Bitmap original = banner.icon;
                    // The scaled copy replaces the icon inside the shared config, so later binds
                    // of the same banner find it wide enough and skip scaling. Both sizes come
                    // from settings, so a 320-wide icon with a 640 by 100 setting becomes 640 by
                    // 100 whatever its aspect.
                    banner.icon = Bitmap.createScaledBitmap(original, settings.bannerWidth, settings.bannerHeight, true);
                    // The unscaled bitmap's pixels are released here, so it must not be drawn
                    // afterwards.
                    original.recycle();
                }
                bitmap = banner.icon;
            }
            if (bitmap == null) {
                // A banner without an icon, for example one whose download failed, shows the
                // built-in default image.
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_default_main, null);
            }
            button.setImageBitmap(bitmap);
            // A null or empty jump URL falls back to the app's jump_url string resource.
            url = ((banner.jumpUrl != null) && !banner.jumpUrl.isEmpty()) ? banner.jumpUrl : activity.getString(R.string.jump_url);
            button.setOnClickListener(clickListener);
        }
    }

    public void openJumpUrl(ImageButton imageButton) {
        // Uses the stored url rather than the button passed in, so it opens the link of the last
        // bound banner.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch(Exception ex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Internet");
            builder.setMessage(ex.getLocalizedMessage());
            builder.setCancelable(true);
            builder.create().show();
        }
    }
}
