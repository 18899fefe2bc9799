/*
 * Reads banner entries from a local XML file into the banners map of AppSettings, keyed by each
 * banner's pattern text, and downloads each banner's image while parsing. parse registers SAX
 * listeners on the path data/banners/banner, empties the map and then streams the file. The
 * listeners fill one scratch banner, and a copy of it is stored when the banner element closes.
 * Image downloads happen inside the image_url listener, so parsing waits on the network for each
 * banner that has one.
 */
package com.lanvivel.speedtest;

import app.history.XmlSource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.xml.sax.SAXException;

public class BannerParser implements XmlSource {

    /**
     * Package-visible entry for loading an image; returns null on an empty URL or on any I/O
     * failure.
     */
    static Bitmap loadBitmap(String imageUrl) {
        return fetchBitmap(imageUrl);
    }

    private static Bitmap fetchBitmap(String urlString) {
        // An empty URL leaves the banner without an icon, which leads BannerBinder to its built-in
        // default.
        if(urlString.isEmpty())
            return null;

        URL url;
        Bitmap bitmap = null;
        try {
            url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void parse(AppSettings appSettings, File xmlSysFile) throws IOException, SAXException {
        final Map<String, AppSettings.Banner> banners = appSettings.banners;

        // One scratch banner is reused for every element; the end listener stores a clone and then
        // resets it, so fields of one banner do not leak into the next.
        final AppSettings.Banner banner = new AppSettings.Banner();

        RootElement root = new RootElement("data");
        Element item = root.getChild("banners").getChild("banner");

        item.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Map.put means a later banner with the same pattern replaces an earlier one.
                banners.put(banner.name, (AppSettings.Banner)banner.clone());
                banner.clearFields();
            }
        });
        item.getChild("pattern").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String pattern) {
                banner.name = pattern;
            }
        });
        item.getChild("disp_char").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String dispChar) {
                banner.text = dispChar;
            }
        });
        item.getChild("jump_url").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String jumpUrl) {
                banner.jumpUrl = jumpUrl;
            }
        });
        item.getChild("image_url").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String imageUrl) {
                banner.imageUrl = imageUrl;
                // The image is fetched as soon as the image_url text ends, before the enclosing
                // banner closes.
                banner.icon = loadBitmap(imageUrl);
            }
        });

        // Emptying first makes the map hold only this file's banners; if parsing throws partway,
        // the banners already stored stay in place.
        clear(appSettings);
        try (FileInputStream input = new FileInputStream(xmlSysFile)) {
            Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
        }
    }

    @Override
    public void clear(AppSettings appSettings) {
        appSettings.banners.clear();
    }
}
