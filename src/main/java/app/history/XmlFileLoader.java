package app.history;

import android.util.Log;

import com.lanvivel.speedtest.AppSettings;

import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads an XML file from the server into its cache file, and parses the new or the cached file
 * into the settings with its XmlSource. The enabled flag records that the data is loaded.
 */
public class XmlFileLoader {
	private static final int TIMEOUT_MS = 10000;

	protected String urlTemplate;
	private final AppSettings config;
	private final File cacheFile;
	private final XmlSource parser;
	private boolean enabled = false;
	/**
	 * Volatile so that abort, called from another thread, sees the connection that download has
	 * just opened.
	 */
	private volatile HttpURLConnection connection;

	/**
	 * @param target the data the parser fills; the parser writes into config itself, so it is not
	 *               used here
	 */
	public XmlFileLoader(AppSettings config, String urlTemplate, File cacheFile, XmlSource parser,
			Object target) {
		this.config = config;
		this.urlTemplate = urlTemplate;
		this.cacheFile = cacheFile;
		this.parser = parser;
	}

	/**
	 * Subclasses may override this to fill in the template; getHost and getPath still read the raw
	 * template.
	 */
	protected String buildUrl() {
		return urlTemplate;
	}

	protected boolean isEnabled() {
		return enabled;
	}

	protected void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns an empty string when the template is not a valid URL.
	 */
	public String getHost() {
		try {
			return new URL(urlTemplate).getHost();
		} catch (MalformedURLException e) {
			return "";
		}
	}

	public String getPath() {
		try {
			return new URL(urlTemplate).getPath();
		} catch (MalformedURLException e) {
			return "";
		}
	}

	/**
	 * Downloads the URL into the cache file. Returns true when a new file was written; on any
	 * failure the cache file is left as it was.
	 */
	public boolean download() {
		// The body is written to a temporary file first, so the cache file only ever holds a
		// complete download.
		File temp = new File(cacheFile.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(buildUrl()).openConnection();
			connection = conn;
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Any status other than 200 counts as a failure and leaves the cache file untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
				in.close();
			}
			// Returns false when the rename fails, and the old cache file then stays.
			return temp.renameTo(cacheFile);
		} catch (IOException e) {
			Log.e(getClass().getName(), "download failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			connection = null;
			// Runs on every path. After a successful rename the temporary file no longer exists,
			// so this only removes partial files.
			temp.delete();
		}
	}

	/**
	 * Stops a download in progress.
	 */
	public void abort() {
		// Disconnecting makes the blocked read in download throw, so download returns false.
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Parses the cache file when it was just downloaded or its data is not loaded yet. Returns
	 * true when the data is loaded; a file that cannot be read or parsed clears the data.
	 */
	public boolean load(boolean downloaded) {
		// Without a new download, data that is already loaded is not parsed again.
		if (!downloaded && isEnabled()) {
			return true;
		}
		try {
			parser.parse(config, cacheFile);
			setEnabled(true);
			return true;
		} catch (IOException | SAXException e) {
			Log.e(getClass().getName(), "parse failed: " + e);
			// Both the parser's data and the enabled flag are reset, so callers never see data
			// from a file that failed to parse.
			parser.clear(config);
			setEnabled(false);
			return false;
		}
	}
}
