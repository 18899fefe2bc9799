/*
 * Parses the version XML with android.sax listeners into a fresh UpdateInfo, and puts it on the
 * settings only after the whole file has been read.
 */
package app.history;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.lanvivel.speedtest.AppSettings;

import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import model.UpdateInfo;

/**
 * Reads the version file (data/version/flag, title, message, url) into the settings' update
 * information.
 */
public class VersionParser implements XmlSource {
	@Override
	public void parse(AppSettings appSettings, File xmlFile) throws IOException, SAXException {
		// The listeners below fill this as each element under data/version ends; a missing element
		// leaves that field untouched.
		final UpdateInfo info = new UpdateInfo();
		RootElement root = new RootElement("data");
		Element version = root.getChild("version");
		version.getChild("flag").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String flag) {
				info.setFlag(flag);
			}
		});
		version.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String title) {
				info.setTitle(title);
			}
		});
		version.getChild("message").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String message) {
				info.setMessage(message);
			}
		});
		version.getChild("url").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String url) {
				info.setUrl(url);
			}
		});

		// Clearing first means that a read or parse failure leaves an empty UpdateInfo on the
		// settings, not the previous one.
		clear(appSettings);
		InputStream in = new FileInputStream(xmlFile);
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} finally {
			// Closed in finally so the file is released even when Xml.parse throws.
			in.close();
		}
		appSettings.updateInfo = info;
	}

	@Override
	public void clear(AppSettings appSettings) {
		// XmlFileLoader also calls this when loading the cache file fails.
		appSettings.updateInfo = new UpdateInfo();
	}
}
