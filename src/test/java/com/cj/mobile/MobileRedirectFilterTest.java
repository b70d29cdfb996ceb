/*
 * Exercises MobileRedirectFilter through an embedded Jetty server whose context maps the filter
 * and an echoing Page servlet to every path, sending raw HTTP text through a LocalConnector. The
 * assertions expect unconfigured or desktop requests to reach the original URI, a path host to
 * forward, and an absolute URL host to yield a 302 whose Location keeps the target's own query or
 * else takes the request's.
 */
package com.cj.mobile;

import static org.junit.Assert.*;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Test;

public class MobileRedirectFilterTest {
	private static final String PHONE = "Mozilla/5.0 (iPhone)";
	private Server server;

	public static class Page extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
			res.getWriter().print("page " + req.getRequestURI());
		}
	}

	/**
	 * Starts a new server on each call and stores it in the field, so a test calling this twice
	 * must stop the first server in between; a null host leaves the init parameter unset, and a
	 * null agent omits the header.
	 */
	private String get(String host, String path, String agent) throws Exception {
		server = new Server();
		LocalConnector connector = new LocalConnector(server);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		FilterHolder filter = context.addFilter(MobileRedirectFilter.class, "/*", null);
		if (host != null)
			filter.setInitParameter("host", host);
		context.addServlet(Page.class, "/*");
		server.setHandler(context);
		server.start();
		return connector.getResponse("GET " + path + " HTTP/1.1\r\nHost: t\r\n"
				+ (agent == null ? "" : "User-Agent: " + agent + "\r\n") + "\r\n");
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void withoutHostAllPasses() throws Exception {
		assertTrue(get(null, "/a", PHONE).contains("page /a"));
	}

	@Test
	public void desktopPasses() throws Exception {
		assertTrue(get("/m", "/a", "Mozilla/5.0 (Windows NT 10.0)").contains("page /a"));
	}

	@Test
	public void mobileIsForwarded() throws Exception {
		// The (?s) flag lets .* span lines; status 200 with body "page /m" means a forward, not a
		// redirect.
		assertTrue(get("/m", "/a", PHONE).matches("(?s)HTTP/1.1 200.*page /m"));
	}

	@Test
	public void mobileIsRedirectedWithQuery() throws Exception {
		assertTrue(get("http://m.example.com/", "/a?x=1", PHONE)
				.matches("(?s)HTTP/1.1 302.*Location: http://m.example.com/\\?x=1\r\n.*"));
		stop();
		assertTrue(get("http://m.example.com/?y=2", "/a?x=1", PHONE)
				.contains("Location: http://m.example.com/?y=2\r\n"));
	}

	@Test
	public void detectionIgnoresCaseAndMissingAgent() throws Exception {
		assertTrue(get("/m", "/a", "ANDROID").contains("page /m"));
		stop();
		assertTrue(get("/m", "/a", null).contains("page /a"));
	}
}
