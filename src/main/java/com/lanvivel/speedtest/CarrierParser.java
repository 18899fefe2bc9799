/*
 * Fills the carriers list of AppSettings with one item per id text found directly under
 * data/carriers in a local XML file. Each item gets only its name from that text, and the list is
 * emptied before reading.
 */
package com.lanvivel.speedtest;

import app.history.XmlSource;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

public class CarrierParser implements XmlSource {
    public CarrierParser() {
    }

    @Override
    public void parse(AppSettings appSettings, File xmlSysFile) throws IOException, SAXException {
        final List<AppSettings.NamedItem> carriers = appSettings.carriers;

        RootElement root = new RootElement("data");
        Element item = root.getChild("carriers").getChild("id");

        item.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String carrier) {
                // A new object per id, so no scratch copy or reset is needed; text keeps whatever
                // value a new NamedItem starts with.
                AppSettings.NamedItem namedItem = new AppSettings.NamedItem();
                namedItem.name = carrier;
                carriers.add(namedItem);
            }
        });

        clear(appSettings);
        try (FileInputStream input = new FileInputStream(xmlSysFile)) {
            Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
        }
    }

    @Override
    public void clear(AppSettings appSettings) {
        appSettings.carriers.clear();
    }
}
