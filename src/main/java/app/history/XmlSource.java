package app.history;

import com.lanvivel.speedtest.AppSettings;

import java.io.File;
import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * A parser for one downloaded XML file: parse fills AppSettings from the file, clear empties what
 * it fills.
 */
public interface XmlSource {
  void parse(AppSettings settings, File file) throws IOException, SAXException;

  /**
   * Called after a failed parse, so it must empty everything parse could have written.
   */
  void clear(AppSettings settings);
}
