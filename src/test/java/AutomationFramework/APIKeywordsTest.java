/*
 * Runs APIKeywords against an in-process HTTP server on a loopback port, then checks both the
 * values returned and the lines written to Log.txt. Each test gets a fresh server, a temporary
 * results folder and a new APIKeywords built on a BaseClass whose expected status is 201. The
 * save() helper sends the request whose response later checks read back under the name "r".
 */
package AutomationFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import baseClass.BaseClass;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class APIKeywordsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer server;
	/**
	 * Written by the handler on each request as the method, X-Test value and payload, separated by
	 * spaces.
	 */
	String received;
	/**
	 * The handler reads this field on every request, so reassigning it changes the next response.
	 */
	String body = "{\"name\":\"demo\",\"n\":404,\"url\":\"http://a\",\"items\":[{\"x\":\"1\"},{\"id\":2}]}";
	String url;
	APIKeywords api;

	@Before
	public void setUp() throws Exception {
		// Answers 201 with body, and keeps the method, X-Test header and payload it received.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// getFirst gives null when the header is absent, so a request without X-Test records
			// the word null.
			received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
					+ new String(exchange.getRequestBody().readAllBytes());
			// The length is counted in chars, which equals the byte count only while body is
			// ASCII.
			exchange.sendResponseHeaders(201, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
		// Port 0 let the system choose a free port, and the real port is read back here.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		BaseClass base = new BaseClass();
		// Sends the log into this test's temporary folder, so log() sees only this test's lines.
		base.suiteResultsDir = folder.getRoot().getPath();
		base.testData.put("Expected Status", "201");
		api = new APIKeywords(base);
	}

	@After
	public void tearDown() {
		// Stops without delay, so the next test starts on a freshly bound server.
		server.stop(0);
	}

	// Sends a GET whose response is saved as "r".
	void save() {
		api.initiateCommand();
		api.setURI(url);
		api.setOutputFileName("r");
		api.executeCommand();
	}

	String log() throws IOException {
		return Files.readString(folder.getRoot().toPath().resolve("Log.txt"));
	}

	/**
	 * The timeout fails the test rather than letting it hang if a request never returns.
	 */
	@Test(timeout = 20000)
	public void sendsRequest() {
		api.initiateCommand();
		api.setMethod("PUT");
		api.setHeader("X-Test: yes");
		api.setPayLoadData("hello");
		api.setURI(url);
		String output = api.executeCommand();
		assertEquals("PUT yes hello", received);
		assertTrue(output, output.contains("HTTP/1.1 201") && output.contains(body));
		// With no new initiateCommand, the same request is sent again, now getting a body of over
		// 200000 chars, which shows that long output comes back whole.
		body = "{\"big\":\"" + "a".repeat(200000) + "\"}";
		assertTrue(api.executeCommand().length() > 200000);
	}

	@Test
	public void checksSavedStatus() throws IOException {
		save();
		api.validateStatus("r", "201");
		assertTrue(log().contains("PASS - The actual status matches the expected status: 201"));
		// Checked before the mismatching call, which is the one expected to add a FAIL line.
		assertFalse(log().contains("FAIL"));
		api.validateStatus("r", "404");
		// The logged number stays 201 although 404 was passed, the same 201 that the server sends
		// and that setUp stored.
		assertTrue(log().contains("FAIL - The actual status does not match the expected status: 201"));
	}

	@Test
	public void logsResponseHeader() throws IOException {
		save();
		api.printResponseHeader("r");
		String log = log();
		assertTrue(log, log.contains("INFO - Response Header") && log.contains("INFO - HTTP/1.1 201"));
		assertTrue(log, log.contains("INFO - Date: "));
		// The name value appears only in the body, so its absence shows that the body is not
		// logged with the header.
		assertFalse(log, log.contains("demo"));
	}

	@Test
	public void readsJSONResponse() throws IOException {
		save();
		JSONObject json = api.getJSONResponse("r");
		assertEquals("demo", api.getJSONObjectValue(json, "name"));
		api.validateJSONResponseObject(json, "name:demo");
		api.validateJSONResponseObject(json, "name:other");
		api.validateJSONResponseObject(json, "name");
		// The number 404 is compared in its text form.
		api.validateJSONResponseObject(json, "n:404");
		// The value itself holds a colon, so only the first colon separates the key from the
		// value.
		api.validateJSONResponseObject(json, "url:http://a");
		String log = log();
		assertTrue(log, log.contains("PASS - The actual response for 'name' matches the expected response: 'demo'"));
		assertTrue(log,
				log.contains("FAIL - The actual response for 'name' does not matches the expected response: 'demo'"));
		assertTrue(log, log.contains("FAIL - Invalid Key:Value format given: 'name'"));
		assertTrue(log, log.contains("PASS - The actual response for 'n' matches the expected response: '404'"));
		assertTrue(log, log.contains("PASS - The actual response for 'url' matches the expected response: 'http://a'"));
	}

	@Test
	public void searchesJSONArray() throws IOException {
		save();
		JSONArray items = api.getJSONArray(api.getJSONResponse("r"), "items");
		assertEquals(2, items.length());
		// The wanted value 2 is given as text and still matches the numeric id, while the element
		// without an id is passed over.
		assertEquals("{\"id\":2}", api.getJSONObjectContainsKeyValue(items, "id", "2").toString());
		assertNull(api.getJSONObjectContainsKeyValue(items, "id", "3"));
		assertTrue(log().contains("FAIL - The JSONObject with the requested Key: id and Value: 3 is not present"));
	}

	@Test
	public void validatesJSON() {
		assertTrue(api.isJSONValid("{\"a\":1}"));
		// A top-level array counts as valid, not only an object.
		assertTrue(api.isJSONValid("[1]"));
		assertFalse(api.isJSONValid("plain"));
	}

	@Test
	public void failsOnMissingJSONOrResponse() throws IOException {
		body = "plain";
		save();
		assertNull(api.getJSONResponse("r"));
		assertTrue(log().contains("FAIL - Response does not contains a valid JSON Element"));
		// A name that was never saved still gives a FAIL line rather than an exception.
		api.validateStatus("never", "HTTP/1.1 201");
		assertTrue(log().contains("FAIL - The actual status does not match the expected status: 201"));
		// No step in this test may pass.
		assertFalse(log().contains("PASS"));
	}

}
