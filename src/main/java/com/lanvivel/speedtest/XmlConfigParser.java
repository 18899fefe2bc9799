/*
 * Reads server definitions, ping, timeout and measurement parameters, and SNS entries from an XML
 * file into an AppSettings, using android.sax listeners bound to element paths under
 * data/parameter. Listeners fill single scratch objects (a ServerEntry, an InterfaceEntry, an
 * SnsConfig and an SnsDetail), then clone each into its parent as its element closes and reset the
 * scratch copy. Servers are appended, so clear runs before the XML is read; the numeric fields and
 * snsConfig are overwritten only when their elements appear and otherwise keep their old values.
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

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlConfigParser implements XmlSource {
  @Override
  public void clear(AppSettings settings) {
    settings.servers.clear();
  }

  @Override
  public void parse(final AppSettings settings, File file) throws IOException, SAXException {
    // Scratch objects shared by the listeners below and reused for each element; the cloned
    // copies, not these, go into the settings.
    final AppSettings.ServerEntry serverEntry = new AppSettings.ServerEntry();
    final AppSettings.ServerEntry.InterfaceEntry interfaceEntry = new AppSettings.ServerEntry.InterfaceEntry();
    RootElement root = new RootElement("data");
    Element parameter = root.getChild("parameter");
    Element servers = parameter.getChild("servers");
    Element server = servers.getChild("server");
    // When a server element closes, a shallow copy holding the current interfaces list is stored,
    // and the scratch entry then gets a new empty list, so the next server starts with no
    // interfaces.
    server.setEndElementListener(new EndElementListener() {
      public void end() {
        settings.servers.add((AppSettings.ServerEntry) serverEntry.clone());
        serverEntry.clearInterfaces();
      }
    });
    Element interfaces = server.getChild("interfaces");
    Element interface_ = interfaces.getChild("interface");
    interface_.setStartElementListener(new StartElementListener() {
      // Every attribute must be present: a missing ip_version, port or max_measurement gives
      // Integer.parseInt a null, and the NumberFormatException ends the parse.
      public void start(Attributes attributes) {
        interfaceEntry.id = attributes.getValue("id");
        interfaceEntry.hostName = attributes.getValue("host_name");
        interfaceEntry.ipVersion = Integer.parseInt(attributes.getValue("ip_version"));
        interfaceEntry.ipAddress = attributes.getValue("ip_address");
        interfaceEntry.port = Integer.parseInt(attributes.getValue("port"));
        interfaceEntry.maxMeasurement = Integer.parseInt(attributes
            .getValue("max_measurement"));
      }
    });
    // Interface elements close before their server does, so each InterfaceEntry copy lands in the
    // right server's list before that server is cloned.
    interface_.setEndElementListener(new EndElementListener() {
      public void end() {
        serverEntry.interfaces.add((AppSettings.ServerEntry.InterfaceEntry) interfaceEntry.clone());
        interfaceEntry.reset();
      }
    });
    Element delay = parameter.getChild("delay");
    Element count = delay.getChild("count");
    // Element text goes straight to Integer.parseInt, so surrounding whitespace or a non-numeric
    // value throws NumberFormatException out of parse; the same holds for each numeric element
    // below.
    count.setEndTextElementListener(new EndTextElementListener() {
      public void end(String count) {
        settings.pingCount = Integer.parseInt(count);
      }
    });
    Element interval = delay.getChild("interval");
    interval.setEndTextElementListener(new EndTextElementListener() {
      public void end(String interval) {
        settings.pingInterval = Integer.parseInt(interval);
      }
    });
    Element timeout = parameter.getChild("timeout");
    Element response = timeout.getChild("response");
    response.setEndTextElementListener(new EndTextElementListener() {
      public void end(String response) {
        settings.responseTimeout = Integer.parseInt(response);
      }
    });
    Element notice = timeout.getChild("notice");
    notice.setEndTextElementListener(new EndTextElementListener() {
      public void end(String notice) {
        settings.noticeTimeout = Integer.parseInt(notice);
      }
    });
    Element measurement = parameter.getChild("measurement");
    Element time_d = measurement.getChild("time_down");
    time_d.setEndTextElementListener(new EndTextElementListener() {
      public void end(String time_d) {
        settings.timeDown = Integer.parseInt(time_d);
      }
    });
    Element time_u = measurement.getChild("time_up");
    time_u.setEndTextElementListener(new EndTextElementListener() {
      public void end(String time_u) {
        settings.timeUp = Integer.parseInt(time_u);
      }
    });
    Element size_s = measurement.getChild("sz_send");
    size_s.setEndTextElementListener(new EndTextElementListener() {
      public void end(String size_s) {
        settings.sendSize = Integer.parseInt(size_s);
      }
    });
    Element size_r = measurement.getChild("sz_recv");
    size_r.setEndTextElementListener(new EndTextElementListener() {
      public void end(String size_r) {
        settings.recvSize = Integer.parseInt(size_r);
      }
    });
    Element invalid = measurement.getChild("invalid");
    invalid.setEndTextElementListener(new EndTextElementListener() {
      public void end(String invalid) {
        settings.invalidCount = Integer.parseInt(invalid);
      }
    });
    Element display = measurement.getChild("display");
    display.setEndTextElementListener(new EndTextElementListener() {
      public void end(String display) {
        settings.displayMode = Integer.parseInt(display);
      }
    });
    Element through_time = measurement.getChild("through_time");
    through_time.setEndTextElementListener(new EndTextElementListener() {
      public void end(String through_time) {
        settings.throughTime = Integer.parseInt(through_time);
      }
    });
    Element through_range = measurement.getChild("through_range");
    through_range.setEndTextElementListener(new EndTextElementListener() {
      public void end(String through_range) {
        settings.throughRange = Integer.parseInt(through_range);
      }
    });
    Element up_range = measurement.getChild("up_range");
    up_range.setEndTextElementListener(new EndTextElementListener() {
      public void end(String up_range) {
        settings.upRange = Integer.parseInt(up_range);
      }
    });
    Element down_range = measurement.getChild("down_range");
    down_range.setEndTextElementListener(new EndTextElementListener() {
      public void end(String down_range) {
        settings.downRange = Integer.parseInt(down_range);
      }
    });
    final AppSettings.SnsConfig snsConfig = new AppSettings.SnsConfig();
    final AppSettings.SnsConfig.SnsDetail snsDetail = new AppSettings.SnsConfig.SnsDetail();
    Element sns = parameter.getChild("sns");
    // settings.snsConfig is replaced only when an sns element is present; the scratch config then
    // gets a fresh list, since its clone shares the old one.
    sns.setEndElementListener(new EndElementListener() {
      public void end() {
        settings.snsConfig = (AppSettings.SnsConfig) snsConfig.clone();
        snsConfig.clearDetails();
      }
    });
    Element sns_detail = sns.getChild("snsdetail");
    // A detail with an empty ssid has its hashtag cleared, and findDetail returns a copy of such
    // an entry when no ssid matches exactly. Children missing from an snsdetail stay null after
    // the previous reset.
    sns_detail.setEndElementListener(new EndElementListener() {
      public void end() {
        AppSettings.SnsConfig.SnsDetail detail = (AppSettings.SnsConfig.SnsDetail) snsDetail.clone();
        if ("".equals(detail.ssid)) {
          detail.hashtag = "";
        }
        snsConfig.snsDetails.add(detail);
        snsDetail.reset();
      }
    });
    Element ssid = sns_detail.getChild("ssid");
    ssid.setEndTextElementListener(new EndTextElementListener() {
      public void end(String ssid) {
        snsDetail.ssid = ssid;
      }
    });
    Element sns_ = sns_detail.getChild("sns");
    sns_.setEndTextElementListener(new EndTextElementListener() {
      public void end(String sns) {
        snsDetail.snsName = sns;
      }
    });
    Element hashtag = sns_detail.getChild("hashtag");
    hashtag.setEndTextElementListener(new EndTextElementListener() {
      public void end(String hashtag) {
        snsDetail.hashtag = hashtag;
      }
    });

    // Runs before the file is opened, so if opening or parsing fails, the server list is left
    // empty or holding only the servers read so far.
    clear(settings);
    // try-with-resources closes the stream whether parsing ends normally or with an exception.
    try (FileInputStream input = new FileInputStream(file)) {
      Xml.parse(input,
          Xml.Encoding.UTF_8, root.getContentHandler());
    }
  }
}
