/*
 * Builds the carriers list of AppSettings from a local XML file, with each carrier's id, name and
 * the line kinds nested under it. Start listeners create a fresh carrier or line kind whenever
 * that element opens, and text listeners fill the current object. End listeners then attach the
 * object to its parent, so no copying is needed. The one-element arrays hold the current objects
 * because the anonymous listeners can only capture effectively final locals.
 */
package com.lanvivel.speedtest;

import app.history.XmlSource;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CarrierListParser implements XmlSource {
    @Override
    public void parse(AppSettings appSettings, File xmlSysFile) throws IOException, SAXException {
        final List<AppSettings.NamedItem> carriers = appSettings.carriers;

        RootElement root = new RootElement("data");
        Element item = root.getChild("carriers").getChild("carrier");

        // Current carrier; it is replaced at each carrier start, so items appended earlier are not
        // touched by later text.
        final AppSettings.NamedItem[] carrier = new AppSettings.NamedItem[1];
        // Current line kind; it is replaced at each line_kind start and belongs to the carrier
        // held in carrier[0].
        final AppSettings.LineKind[] lineKind = new AppSettings.LineKind[1];

        item.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                carrier[0] = new AppSettings.NamedItem();
            }
        });

        item.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Appended when the element closes, after its id, name and line_kind children have
                // all been set.
                carriers.add(carrier[0]);
            }
        });

        // android.sax matches by full path, so this id under carrier is handled apart from the id
        // under line_kind below.
        item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String carrierId) {
                carrier[0].name = carrierId;
            }
        });

        item.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String carrierName) {
                carrier[0].text = carrierName;
            }
        });

        Element lineKinds = item.getChild("line_kinds");
        Element lineKindItem = lineKinds.getChild("line_kind");

        lineKindItem.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                lineKind[0] = new AppSettings.LineKind();
            }
        });

        lineKindItem.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Line kinds go into childrenA of the enclosing carrier; a line_kind outside a
                // carrier never matches this path.
                carrier[0].childrenA.add(lineKind[0]);
            }
        });

        lineKindItem.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String lineKindId) {
                lineKind[0].name = lineKindId;
            }
        });

        lineKindItem.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String lineKindName) {
                lineKind[0].text = lineKindName;
            }
        });

        // CarrierParser fills the same carriers list, so whichever parser runs last decides its
        // contents.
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
