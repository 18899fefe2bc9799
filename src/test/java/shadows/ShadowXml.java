package shadows;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Test host only: Robolectric has no native Expat, which android.util.Xml.parse uses on a device, so
 * the stream is parsed by the JDK's namespace-aware SAX parser instead (registered in
 * robolectric.properties).
 */
@Implements(Xml.class)
public class ShadowXml {
  @Implementation
  protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
      throws IOException, SAXException {
    InputSource source = new InputSource(in);
    source.setEncoding(encoding.name().replace('_', '-'));
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XMLReader reader = factory.newSAXParser().getXMLReader();
      reader.setContentHandler(contentHandler);
      reader.parse(source);
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
  }
}
