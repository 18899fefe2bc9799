/*
 * Checks XmlFileLoader against a local HTTP server. download stores the response in a cache file,
 * and load parses that file through ProviderParser into the list it is given. The first test shows
 * that when a later download fails, load still parses the file an earlier download left. The
 * second test shows that when a download succeeds but the file does not parse, the list is emptied
 * and isEnabled turns false.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvivel.speedtest.AppSettings;
import com.lanvivel.speedtest.ProviderParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class XmlFileLoaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	/**
	 * The handler reads body on each request, so a test can change it between downloads.
	 */
	private String body;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; url is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/xml/history.xml", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/xml/history.xml";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadsIntoTheCacheAndParsesTheCacheWhenTheServerFails() throws Exception {
		body = "<data><providers><provider><id>1</id><name>A</name></provider>"
				+ "<provider><id>2</id><name>B</name></provider></providers></data>";
		File cache = new File(folder.getRoot(), "history_cache.xml");
		AppSettings config = new AppSettings();
		// config.options is both the settings' own list and the list the parser fills, so the
		// results can be read back from config.
		XmlFileLoader task = new XmlFileLoader(config, url, cache, new ProviderParser(), config.options);

		assertTrue(task.download());
		assertTrue(cache.exists());
		// true passes on that the download succeeded; the data is then read from the cache file it
		// wrote.
		assertTrue(task.load(true));
		assertEquals(2, config.options.size());
		assertEquals("B", config.options.get(1).text);

		server.stop(0);
		AppSettings fresh = new AppSettings();
		// A new AppSettings starts with an empty list, so the "A" found below can only come from
		// the cache file left by the first download.
		XmlFileLoader offline = new XmlFileLoader(fresh, url, cache, new ProviderParser(), fresh.options);
		assertFalse(offline.download());
		// load(false) still parses the existing cache file after download returned false.
		assertTrue(offline.load(false));
		assertEquals("A", fresh.options.get(0).text);
	}

	@Test
	public void aBrokenFileClearsTheDataAndTheLoadedFlag() throws Exception {
		body = "<data><providers><provider><id>1</id><name>A</name></provider></providers></data>";
		AppSettings config = new AppSettings();
		XmlFileLoader task = new XmlFileLoader(config, url, new File(folder.getRoot(), "cache.xml"),
				new ProviderParser(), config.options);
		// The download result goes straight into load, the same way the two calls are used
		// elsewhere.
		assertTrue(task.load(task.download()));

		// The XML is cut off mid-element, so the download succeeds but parsing the cached copy
		// fails.
		body = "<data><providers><provider><id>2";
		assertTrue(task.download());
		assertFalse(task.load(true));
		// The provider parsed by the first load is gone, not kept alongside the failure.
		assertTrue(config.options.isEmpty());
		assertFalse(task.isEnabled());
	}
}
