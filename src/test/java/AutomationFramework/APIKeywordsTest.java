package AutomationFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import baseClass.BaseClass;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class APIKeywordsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer server;
	String received;
	String body = "{\"name\":\"demo\"}";
	String url;
	APIKeywords api;

	@Before
	public void setUp() throws Exception {
		// Answers 201 with body, and keeps the method, X-Test header and payload it received.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
					+ new String(exchange.getRequestBody().readAllBytes());
			exchange.sendResponseHeaders(201, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		BaseClass base = new BaseClass();
		base.suiteResultsDir = folder.getRoot().getPath();
		base.testData.put("Expected Status", "201");
		api = new APIKeywords(base);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void sendsRequest() {
		api.initiateCommand();
		api.setMethod("PUT");
		api.setHeader("X-Test: yes");
		api.setPayLoadData("hello");
		api.setURI(url);
		String output = api.executeCommand();
		assertEquals("PUT yes hello", received);
		assertTrue(output, output.contains("HTTP/1.1 201") && output.contains(body));
	}

}
