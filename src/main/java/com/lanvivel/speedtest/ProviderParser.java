/*
 * Reads provider id and name pairs from a local XML file into AppSettings.options, emptying that
 * list first. The text listeners under data/providers/provider fill one scratch item, which is
 * cloned into the list each time a provider element closes.
 */
package com.lanvivel.speedtest;

import app.history.XmlSource;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Fills AppSettings.options with one id and name item per provider element.
 */
public class ProviderParser implements XmlSource {
    @Override
    public void parse(AppSettings appSettings, File xmlSysFile) throws IOException, SAXException {
        // Reused for every provider and reset after each clone, so a provider missing its id or
        // name does not inherit the previous provider's value.
        final AppSettings.NamedItem provider = new AppSettings.NamedItem();
        final List<AppSettings.NamedItem> providers = appSettings.options;
        RootElement root = new RootElement("data");
        Element item = root.getChild("providers").getChild("provider");

        item.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Clone before reset: the list keeps a snapshot while the scratch object returns
                // to its cleared state.
                providers.add((AppSettings.NamedItem)provider.clone());
                provider.clearFields();
            }
        });
        item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String id) {
               provider.name = id;
            }
        });

        item.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String name) {
                provider.text = name;
            }
        });

        // Parsing starts from an empty options list, so repeated calls do not pile up duplicates;
        // items read before a parse error remain.
        clear(appSettings);
        try (FileInputStream input = new FileInputStream(xmlSysFile)) {
            Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
        }
    }

    @Override
    public void clear(AppSettings appSettings) {
        appSettings.options.clear();
    }
}
