/*
 * Reads a nested tree of mobile line kinds from a local XML file into AppSettings.mobileLineKinds,
 * then derives the preferredLineKinds list from it. The tree runs from mobile_linekind to
 * wifi_kind to line_type, and under each line_type sit both line_kind, with its ssids, and
 * carrier. Each level has one scratch object and, below the top, a staging list. Closing a child
 * element clones its scratch into the staging list and resets it, and closing the container
 * element moves the staged children into the parent's scratch. SAX end events fire innermost
 * first, so every parent holds all its children before it is cloned.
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
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class MobileLineKindParser implements XmlSource {
    @Override
    public void parse(AppSettings appSettings, File xmlSysFile) throws IOException, SAXException {
        final List<AppSettings.MobileLineKind> mobileLineKinds = appSettings.mobileLineKinds;

        RootElement root = new RootElement("data");
        Element item = root.getChild("mobile_linekinds").getChild("mobile_linekind");

        // These scratch objects and staging lists are shared by all listeners for the whole file;
        // each staging list is emptied once its contents move to the parent.
        final AppSettings.MobileLineKind mobileLineKind = new AppSettings.MobileLineKind();
        final AppSettings.WifiKind wifiKind = new AppSettings.WifiKind();
        final List<AppSettings.WifiKind> wifiKindList = new ArrayList<AppSettings.WifiKind>();
        final AppSettings.LineType lineType = new AppSettings.LineType();
        final List<AppSettings.LineType> lineTypeList = new ArrayList<AppSettings.LineType>();
        final AppSettings.LineKind lineKind = new AppSettings.LineKind();
        final List<AppSettings.LineKind> lineKindList = new ArrayList<AppSettings.LineKind>();
        final AppSettings.NamedItem ssid = new AppSettings.NamedItem();
        final List<AppSettings.NamedItem> ssidList = new ArrayList<AppSettings.NamedItem>();
        final AppSettings.NamedItem carrier = new AppSettings.NamedItem();
        final List<AppSettings.NamedItem> carrierList = new ArrayList<AppSettings.NamedItem>();

        item.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // The clone is taken before clearFields so the stored item keeps the values read,
                // while the next mobile_linekind starts from a reset scratch.
                mobileLineKinds.add((AppSettings.MobileLineKind)mobileLineKind.clone());
                mobileLineKind.clearFields();
            }
        });
        item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String id) {
                mobileLineKind.name = id;
            }
        });
        item.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String name) {
                mobileLineKind.text = name;
            }
        });

        Element wifiKinds = item.getChild("wifi_kinds");
        // Fires once per wifi_kinds block, after every wifi_kind inside it has been staged.
        wifiKinds.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                for(AppSettings.WifiKind kind: wifiKindList)
                    mobileLineKind.wifiKinds.add(kind);
                // Clearing the staging list keeps the next wifi_kinds block from receiving this
                // block's items again.
                wifiKindList.clear();
            }
        });
        Element wifiKindItem = wifiKinds.getChild("wifi_kind");
        wifiKindItem.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                wifiKindList.add((AppSettings.WifiKind) wifiKind.clone());
                wifiKind.clearFields();
            }
        });
        wifiKindItem.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String id) {
                wifiKind.name = id;
            }
        });
        wifiKindItem.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String name) {
                wifiKind.text = name;
            }
        });

        Element lineTypes = wifiKindItem.getChild("line_types");
        lineTypes.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Only the first line type may have an empty id
                boolean first = true;
                // For staged ids "", "a", "" the first empty id is kept because first is still
                // true, "a" is kept, and the last one is skipped, giving "", "a"; for "a", "" only
                // "a" remains.
                for(AppSettings.LineType kind: lineTypeList) {
                    if ("".equals(kind.name) && !first)
                        continue;
                    wifiKind.lineTypes.add(kind);
                    first = false;
                }
                lineTypeList.clear();
            }
        });

        Element lineTypeItem = lineTypes.getChild("line_type");
        lineTypeItem.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                lineTypeList.add((AppSettings.LineType) lineType.clone());
                lineType.clearFields();
            }
        });
        lineTypeItem.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String id) {
                lineType.name = id;
            }
        });
        lineTypeItem.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String name) {
                lineType.text = name;
            }
        });

        Element lineKinds = lineTypeItem.getChild("line_kinds");
        // line_kinds and carriers are siblings under line_type; each is staged separately and
        // moved into the current lineType before that line type is cloned.
        lineKinds.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                for(AppSettings.LineKind kind: lineKindList)
                    lineType.lineKinds.add(kind);
                lineKindList.clear();
            }
        });

        Element lineKindItem = lineKinds.getChild("line_kind");
        lineKindItem.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                lineKindList.add((AppSettings.LineKind) lineKind.clone());
                lineKind.clearFields();
            }
        });
        lineKindItem.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String id) {
                lineKind.name = id;
            }
        });
        lineKindItem.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String name) {
                lineKind.text = name;
            }
        });

        Element ssids = lineKindItem.getChild("ssids");
        // ssids sit one level deeper, under line_kind, so they are moved into lineKind before that
        // line kind is cloned into lineKindList.
        ssids.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                for(AppSettings.NamedItem namedItem: ssidList)
                    lineKind.ssids.add(namedItem);
                ssidList.clear();
            }
        });

        Element ssidItem = ssids.getChild("ssid");
        ssidItem.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                ssidList.add((AppSettings.NamedItem)ssid.clone());
                ssid.clearFields();
            }
        });
        ssidItem.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String id) {
                ssid.name = id;
            }
        });
        ssidItem.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String name) {
                ssid.text = name;
            }
        });

        Element carriers = lineTypeItem.getChild("carriers");
        // Moves the staged carriers into the current lineType, as line_kinds does for its items.
        carriers.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                for(AppSettings.NamedItem namedItem: carrierList)
                    lineType.carriers.add(namedItem);
                carrierList.clear();
            }
        });

        Element carrierItem = carriers.getChild("carrier");
        carrierItem.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                carrierList.add((AppSettings.NamedItem)carrier.clone());
                carrier.clearFields();
            }
        });
        carrierItem.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String id) {
                carrier.name = id;
            }
        });
        carrierItem.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String name) {
                carrier.text = name;
            }
        });

        // Only mobileLineKinds is emptied here; preferredLineKinds is rebuilt below only after a
        // parse that does not throw.
        clear(appSettings);
        try (FileInputStream input = new FileInputStream(xmlSysFile)) {
            Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
        }

        appSettings.preferredLineKinds.clear();
        // preferredLineKinds is filled in the fixed order of ids 5, 2 and then 8, looked up among
        // the mobile line kinds just parsed.
        AppSettings.NamedItem preferredLineKindItem = AppSettings.NamedItem.findByName(appSettings.mobileLineKinds, "5");
        // Items for the first two ids are added even if findByName finds nothing, which may add a
        // null entry.
        appSettings.preferredLineKinds.add(preferredLineKindItem);
        preferredLineKindItem = AppSettings.NamedItem.findByName(appSettings.mobileLineKinds, "2");
        appSettings.preferredLineKinds.add(preferredLineKindItem);
        // The third id is added only when found, so the list ends with two or three entries.
        preferredLineKindItem = AppSettings.NamedItem.findByName(appSettings.mobileLineKinds, "8");
        if(preferredLineKindItem != null)
            appSettings.preferredLineKinds.add(preferredLineKindItem);
    }

    @Override
    public void clear(AppSettings appSettings) {
        appSettings.mobileLineKinds.clear();
    }
}
