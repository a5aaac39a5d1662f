/*
 * Drives HttpClient against a JDK HttpServer started on a free local port for each test. The
 * server's handler records the last request's method, query, content type, body and Authorization
 * header and counts hits, then answers with JSON naming the path asked for. TestClient supplies
 * the API table, fixed basic-auth credentials and a map in place of the response cache, which lets
 * a test see when the network is skipped.
 */
package com.l99.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientTest {
	private HttpServer server;
	/**
	 * Overwritten by every request, so these fields only describe the latest one.
	 */
	private String method, query, contentType, body, authorization;
	private int hits;

	/** Api 1 is a GET, 2 a POST, 3 a GET with basic auth. */
	class TestClient extends HttpClient {
		/**
		 * Keyed by the full URL with its encoded query, as getCache receives it.
		 */
		final Map<String, IgnitedHttpResponse> cache = new HashMap<String, IgnitedHttpResponse>();

		@Override
		protected IApi getApi() {
			return new IApi() {
				public String url(int api) {
					// Reads the port the server was actually given, since it is bound to port 0.
					return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/" + api;
				}
				public int type(int api) {
					return api == 2 ? 2 : 1;
				}
				public int auth(int api) {
					return api == 3 ? 2 : 1;
				}
				public String host() {
					return "127.0.0.1";
				}
				public int port() {
					return server.getAddress().getPort();
				}
			};
		}

		@Override
		protected void basicAuth(AbstractHttpClient httpClient, HttpRequest httpRequest, String host, int port) {
			// The header these fixed credentials produce is what basicAuthOnlyWhenTheApiAsksForIt
			// compares against.
			httpRequest.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("alice", "secret"), "UTF-8", false));
		}

		@Override
		protected IgnitedHttpResponse getCache(String url, int method) {
			return cache.get(url);
		}
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so tests don't collide on a fixed one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits++;
			method = exchange.getRequestMethod();
			query = exchange.getRequestURI().getRawQuery();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			authorization = exchange.getRequestHeaders().getFirst("Authorization");
			// The body is read before the reply is sent, so POST forms and multipart uploads can
			// be checked.
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = ("{\"path\":\"" + exchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private List<ApiParam<?>> params() {
		return new ArrayList<ApiParam<?>>(Arrays.asList(new ApiParam<Integer>("a", 1), new ApiParam<String>("b", "x y")));
	}

	@Test
	public void getEncodesParamsAndACacheHitNeverReachesTheNetwork() throws Exception {
		TestClient client = new TestClient();
		IgnitedHttpResponse response = client.request(1, params(), false, null);
		assertEquals("GET", method);
		// Parameters are URL-encoded in the order given, with the space in "x y" encoded as +.
		assertEquals("a=1&b=x+y", query);
		assertEquals("{\"path\":\"/api/1\"}", response.getResponseBodyAsString());

		IgnitedHttpResponse cached = new IgnitedHttpResponse(200, "{}".getBytes());
		// The key is the API URL plus "?" and the same encoded query, so the next request finds it
		// and gets this very object back.
		client.cache.put(client.getApi().url(1) + "?a=1&b=x+y", cached);
		assertSame(cached, client.request(1, params(), false, null));
		// Still 1: the cached answer meant the server was never asked again.
		assertEquals(1, hits);
		// the public request skips the cache
		client.request(1, params());
		assertEquals(2, hits);
	}

	@Test
	public void postSendsAForm() throws Exception {
		IgnitedHttpResponse response = new TestClient().request(2, params());
		assertEquals("POST", method);
		// A POST carries its parameters as a form body rather than in the query.
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
		assertEquals("a=1&b=x+y", body);
		assertEquals(200, response.getStatusCode());
		assertNull(authorization);
	}

	@Test
	public void uploadsOneAndTwoFilesWithTheirFields() throws Exception {
		File photo = file("photo.jpg", "JPEGDATA"), voice = file("voice.amr", "AMRDATA");
		// A multipart upload sends the file under its field name with its file name, alongside the
		// plain parameters.
		new TestClient().upload(2, params(), "photo", photo.getPath());
		assertTrue(contentType.startsWith("multipart/form-data"));
		assertTrue(body.contains("name=\"photo\"; filename=\"photo.jpg\"") && body.contains("JPEGDATA"));
		assertTrue(body.contains("name=\"b\"") && body.contains("x y"));

		new TestClient().upload(2, params(), "photo", photo.getPath(), "voice", voice.getPath());
		assertTrue(body.contains("JPEGDATA") && body.contains("name=\"voice\"; filename=\"voice.amr\"") && body.contains("AMRDATA"));
		assertTrue(body.contains("name=\"a\""));
	}

	@Test
	public void basicAuthOnlyWhenTheApiAsksForIt() throws Exception {
		// With null parameters no query is sent, and API 3 adds the Basic header built from the
		// credentials in basicAuth.
		new TestClient().request(3, null);
		assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("alice:secret".getBytes()), authorization);
		assertNull(query);
		new TestClient().request(1, null);
		assertNull(authorization);
	}

	private File file(String name, String content) throws Exception {
		// Fixed names in the temp folder, so each run overwrites the previous files.
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes());
		}
		return file;
	}
}
