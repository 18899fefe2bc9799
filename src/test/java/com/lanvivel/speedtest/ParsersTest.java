/*
 * Runs each XmlSource parser over a small XML document of the shape it expects, then checks the
 * AppSettings fields it fills. A helper wraps each body in a declaration and a data root and
 * writes it to one file in the files directory. It then hands that file to the parser. Several
 * tests parse twice into the same settings to show which lists a later parse replaces and which
 * values it keeps. The last two tests show that a malformed number and a missing file end the
 * parse with an exception.
 */
package com.lanvivel.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.history.XmlSource;
import replacement.ReplacementServer;

/** Each parser on a small file of the shape it reads, filling AppSettings as its callers read it. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
  /**
   * JUnit creates a new test instance per test method, so each test starts from fresh settings and
   * only its own parses accumulate.
   */
  private final AppSettings settings = new AppSettings();

  /**
   * Overwrites the same test.xml on every call, so a second parse in a test sees only its own
   * body.
   */
  private void parse(XmlSource parser, String body) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "test.xml");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>" + body + "</data>").getBytes(StandardCharsets.UTF_8));
    }
    parser.parse(settings, file);
  }

  @Test
  public void serverParameters() throws Exception {
    // Fills every parameter section once: two servers, delay, timeout, measurement and two SNS
    // entries, the second with an empty SSID.
    parse(new XmlConfigParser(), "<parameter><servers>"
        + "<server><interfaces><interface id=\"1\" host_name=\"a\" ip_version=\"4\" ip_address=\"127.0.0.1\" port=\"18081\" max_measurement=\"3\"/>"
        + "<interface id=\"2\" host_name=\"b\" ip_version=\"4\" ip_address=\"127.0.0.2\" port=\"18082\" max_measurement=\"4\"/></interfaces></server>"
        + "<server><interfaces><interface id=\"3\" host_name=\"c\" ip_version=\"6\" ip_address=\"::1\" port=\"5905\" max_measurement=\"5\"/></interfaces></server>"
        + "</servers><delay><count>5</count><interval>200</interval></delay><timeout><response>10</response><notice>30</notice></timeout>"
        + "<measurement><time_down>8</time_down><time_up>7</time_up><sz_send>1024</sz_send><sz_recv>2048</sz_recv><invalid>100</invalid>"
        + "<display>1</display><through_time>250</through_time><through_range>6</through_range><up_range>10</up_range><down_range>20</down_range></measurement>"
        + "<sns><snsdetail><ssid>cafe</ssid><sns>at the cafe</sns><hashtag>#cafe</hashtag></snsdetail>"
        + "<snsdetail><ssid></ssid><sns>anywhere</sns><hashtag>#x</hashtag></snsdetail></sns></parameter>");
    // Contains only servers: one with a single interface and one with an empty interfaces element.
    parse(new XmlConfigParser(), "<parameter><servers><server><interfaces>"
        + "<interface id=\"9\" host_name=\"z\" ip_version=\"4\" ip_address=\"127.0.0.1\" port=\"18081\" max_measurement=\"1\"/>"
        + "</interfaces></server><server><interfaces/></server></servers></parameter>");
    // a second parse replaces the servers and keeps the other values
    assertEquals(2, settings.servers.size());
    assertEquals("9", settings.servers.get(0).interfaces.get(0).id);
    // An empty interfaces element still yields a server entry, just with no interfaces.
    assertEquals(0, settings.servers.get(1).interfaces.size());
    // Delay count and interval map to pingCount and pingInterval. Timeout response and notice map
    // to responseTimeout and noticeTimeout.
    assertEquals(5, settings.pingCount);
    assertEquals(200, settings.pingInterval);
    assertEquals(10, settings.responseTimeout);
    assertEquals(30, settings.noticeTimeout);
    assertEquals(8, settings.timeDown);
    assertEquals(7, settings.timeUp);
    assertEquals(1024, settings.sendSize);
    assertEquals(2048, settings.recvSize);
    // The measurement element "invalid" lands in invalidCount and "display" in displayMode.
    assertEquals(100, settings.invalidCount);
    assertEquals(1, settings.displayMode);
    assertEquals(250, settings.throughTime);
    assertEquals(6, settings.throughRange);
    assertEquals(10, settings.upRange);
    assertEquals(20, settings.downRange);
    // An exact SSID match picks that detail.
    assertEquals("at the cafe", settings.snsConfig.findDetail("cafe").snsName);
    // An SSID with no entry falls back to the detail whose SSID was empty.
    AppSettings.SnsConfig.SnsDetail fallback = settings.snsConfig.findDetail("elsewhere");
    assertEquals("anywhere", fallback.snsName);
    // The fallback keeps its SNS text, but its hashtag reads back as an empty string although the
    // element held "#x".
    assertEquals("", fallback.hashtag);
  }

  @Test
  public void firstParseKeepsServersWithTheirOwnInterfaces() throws Exception {
    // A single parse, so the result shows how interfaces are grouped under each server.
    parse(new XmlConfigParser(), "<parameter><servers>"
        + "<server><interfaces><interface id=\"1\" host_name=\"a\" ip_version=\"4\" ip_address=\"127.0.0.1\" port=\"18081\" max_measurement=\"3\"/>"
        + "<interface id=\"2\" host_name=\"b\" ip_version=\"4\" ip_address=\"127.0.0.2\" port=\"18082\" max_measurement=\"4\"/></interfaces></server>"
        + "<server><interfaces><interface id=\"3\" host_name=\"c\" ip_version=\"6\" ip_address=\"::1\" port=\"5905\" max_measurement=\"5\"/></interfaces></server>"
        + "</servers></parameter>");
    assertEquals(2, settings.servers.size());
    // Attributes map to fields: host_name to hostName, ip_address to ipAddress, max_measurement to
    // maxMeasurement.
    AppSettings.ServerEntry.InterfaceEntry second = settings.servers.get(0).interfaces.get(1);
    assertEquals("b", second.hostName);
    assertEquals("127.0.0.2", second.ipAddress);
    // The port attribute is read as an integer.
    assertEquals(18082, second.port);
    assertEquals(4, second.maxMeasurement);
    // The second server holds only its own single interface, with none carried over from the
    // first.
    assertEquals(1, settings.servers.get(1).interfaces.size());
    assertEquals(6, settings.servers.get(1).interfaces.get(0).ipVersion);
  }

  @Test
  public void bannersByPatternWithTheirImages() throws Exception {
    // The banner parse fetches each image URL while parsing, so the local server only needs to run
    // around the parse.
    ReplacementServer.start();
    try {
      parse(new BannerParser(), "<banners>"
          + "<banner><pattern>A-A</pattern><disp_char>Hello</disp_char><jump_url>http://127.0.0.1/a</jump_url>"
          + "<image_url>http://127.0.0.1:18080/img/banner_a_a.png</image_url></banner>"
          + "<banner><pattern>A-C</pattern><disp_char>World</disp_char><image_url></image_url></banner></banners>");
    } finally {
      // Runs in finally so that a failing parse still stops the server.
      ReplacementServer.stop();
    }
    assertEquals(2, settings.banners.size());
    // Banners are keyed by their pattern string.
    AppSettings.Banner a = settings.banners.get("A-A");
    assertEquals("Hello", a.text);
    assertEquals("http://127.0.0.1/a", a.jumpUrl);
    // A positive width shows that the image was downloaded and decoded into a bitmap.
    assertTrue(a.icon.getWidth() > 0);
    // fields of one banner do not carry into the next
    AppSettings.Banner c = settings.banners.get("A-C");
    // With no jump_url element, the field stays null rather than empty.
    assertNull(c.jumpUrl);
    // An empty image_url leaves no icon.
    assertNull(c.icon);
  }

  @Test
  public void providerLists() throws Exception {
    // The second carrier has no line_kinds element.
    parse(new CarrierListParser(), "<carriers>"
        + "<carrier><id>10</id><name>Fiber Co</name><line_kinds><line_kind><id>3</id><name>Home</name></line_kind>"
        + "<line_kind><id>12</id><name>Office</name></line_kind></line_kinds></carrier>"
        + "<carrier><id>11</id><name>Cable Co</name></carrier></carriers>");
    assertEquals(2, settings.carriers.size());
    // For NamedItem, name holds the id element and text holds the name element.
    AppSettings.NamedItem first = settings.carriers.get(0);
    assertEquals("10", first.name);
    assertEquals("Fiber Co", first.text);
    assertEquals(2, first.childrenA.size());
    // The child list holds LineKind objects in document order.
    assertEquals("Office", ((AppSettings.LineKind) first.childrenA.get(1)).text);
    // A carrier without line kinds gets an empty child list, not null.
    assertEquals(0, settings.carriers.get(1).childrenA.size());

    // This parser reads bare id elements into the same carriers list.
    parse(new CarrierParser(), "<carriers><id>21</id><id>22</id></carriers>");
    // The size stays 2 rather than growing to 4, so this parse replaces the list instead of
    // appending.
    assertEquals(2, settings.carriers.size());
    assertEquals("22", settings.carriers.get(1).name);

    // Line kinds nested under different carriers are collected into one flat list.
    parse(new LineKindParser(), "<carriers><carrier><line_kinds><line_kind><id>1</id><name>One</name></line_kind></line_kinds></carrier>"
        + "<carrier><line_kinds><line_kind><id>2</id><name>Two</name></line_kind></line_kinds></carrier></carriers>");
    assertEquals(2, settings.lineCandidates.size());
    assertEquals("2", settings.lineCandidates.get(1).name);
    assertEquals("Two", settings.lineCandidates.get(1).text);

    parse(new ProviderParser(), "<providers><provider><id>p1</id><name>Provider 1</name></provider>"
        + "<provider><id>p2</id></provider></providers>");
    assertEquals(2, settings.options.size());
    assertEquals("Provider 1", settings.options.get(0).text);
    assertEquals("p2", settings.options.get(1).name);
    // A provider without a name element has null text.
    assertNull(settings.options.get(1).text);
  }

  @Test
  public void mobileLineKindTree() throws Exception {
    // Builds a tree several levels deep. Its leading line type has an empty id, a later one also
    // has an empty id, and several nodes have no children.
    parse(new MobileLineKindParser(), "<mobile_linekinds>"
        + "<mobile_linekind><id>2</id><name>LTE</name></mobile_linekind>"
        + "<mobile_linekind><id>6</id><name>Wi-Fi</name><wifi_kinds>"
        + "<wifi_kind><id>2</id><name>Home</name><line_types>"
        + "<line_type><id></id><name>Choose</name></line_type>"
        + "<line_type><id>6</id><name>Fiber</name><line_kinds>"
        + "<line_kind><id>61</id><name>Plan A</name><ssids><ssid><id>s1</id><name>home-ap</name></ssid></ssids></line_kind>"
        + "<line_kind><id>62</id><name>Plan B</name></line_kind></line_kinds>"
        + "<carriers><carrier><id>c1</id><name>Carrier 1</name></carrier></carriers></line_type>"
        + "<line_type><id></id><name>Skipped</name></line_type>"
        + "</line_types></wifi_kind>"
        + "<wifi_kind><id>3</id><name>Public</name></wifi_kind></wifi_kinds></mobile_linekind>"
        + "<mobile_linekind><id>5</id><name>3G</name></mobile_linekind></mobile_linekinds>");
    assertEquals(3, settings.mobileLineKinds.size());
    AppSettings.MobileLineKind wifi = settings.mobileLineKinds.get(1);
    // A mobile line kind without wifi_kinds gets an empty list.
    assertEquals(0, settings.mobileLineKinds.get(0).wifiKinds.size());
    assertEquals(2, wifi.wifiKinds.size());
    AppSettings.WifiKind home = wifi.wifiKinds.get(0);
    assertEquals("Home", home.text);
    // only the leading line type may have an empty id
    assertEquals(2, home.lineTypes.size());
    // Index 1, because the leading entry with an empty id is kept at index 0.
    AppSettings.LineType fiber = home.lineTypes.get(1);
    assertEquals("6", fiber.name);
    assertEquals(2, fiber.lineKinds.size());
    assertEquals("home-ap", fiber.lineKinds.get(0).ssids.get(0).text);
    // A line kind without ssids gets an empty list.
    assertEquals(0, fiber.lineKinds.get(1).ssids.size());
    assertEquals("Carrier 1", fiber.carriers.get(0).text);
    // A Wi-Fi kind without line_types gets an empty list.
    assertEquals(0, wifi.wifiKinds.get(1).lineTypes.size());
    // preferred kinds: "5" then "2", "8" only when present
    assertEquals(2, settings.preferredLineKinds.size());
    // assertSame shows that the preferred list holds the same objects as mobileLineKinds, not
    // copies. Here id "5" sits at index 2.
    assertSame(settings.mobileLineKinds.get(2), settings.preferredLineKinds.get(0));
    // Id "2" is the entry at index 0.
    assertSame(settings.mobileLineKinds.get(0), settings.preferredLineKinds.get(1));
  }

  /**
   * The NumberFormatException from "many" is not caught inside the parser and reaches the caller.
   */
  @Test(expected = NumberFormatException.class)
  public void nonNumericParameterEndsTheParse() throws Exception {
    parse(new XmlConfigParser(), "<parameter><delay><count>many</count></delay></parameter>");
  }

  /**
   * A path that cannot be opened fails with IOException before any settings change is checked.
   */
  @Test(expected = IOException.class)
  public void missingFile() throws Exception {
    new ProviderParser().parse(settings, new File("/nonexistent/file.xml"));
  }
}
