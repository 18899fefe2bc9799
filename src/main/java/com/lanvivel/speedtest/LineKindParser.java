/*
 * Collects every line_kind under any carrier in a local XML file into the flat lineCandidates list
 * of AppSettings, as id and name pairs. The id and name listeners fill one shared scratch item,
 * and the end listener of each line_kind stores a clone of it. The list is cleared before the file
 * is read.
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

public class LineKindParser  implements XmlSource {
    @Override
    public void parse(AppSettings appSettings, File xmlSysFile) throws IOException, SAXException {
        final List<AppSettings.NamedItem> lineKinds = appSettings.lineCandidates;

        final AppSettings.NamedItem lineKind = new AppSettings.NamedItem();
        RootElement root = new RootElement("data");
        // Line kinds from all carriers are flattened into one list, so an id appearing under two
        // carriers is added twice.
        Element item = root.getChild("carriers").getChild("carrier").getChild("line_kinds").getChild("line_kind");

        item.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Cloning stores a snapshot; adding the scratch object itself would make every
                // entry the same object holding the last values.
                lineKinds.add((AppSettings.NamedItem) lineKind.clone());
            }
        });
        item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String id) {
                lineKind.name = id;
            }
        });

        item.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String name) {
                lineKind.text = name;
            }
        });

        // Because clearing comes before parsing, a failed parse leaves only the entries read up to
        // the failure.
        clear(appSettings);
        try (FileInputStream input = new FileInputStream(xmlSysFile)) {
            Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
        }
    }

    @Override
    public void clear(AppSettings appSettings) {
        appSettings.lineCandidates.clear();
    }
}
