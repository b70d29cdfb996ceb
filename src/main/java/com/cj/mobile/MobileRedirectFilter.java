/*
 * Sends requests that Detector.isMobile accepts to a target read from the "host" init parameter,
 * and passes every other request down the chain. A target whose text before its first colon starts
 * with HTTP gets a client redirect; any other target is forwarded inside the servlet context. init
 * or setFilterConfig must store the config before doFilter, which reads it on each request.
 */
package com.cj.mobile;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MobileRedirectFilter implements Filter {
	private static final String HOST = "host";
	private static final String VERSION = "ver. 1.1";
	private static final String COPYRIGHT = "(c) Acme Widgets mailto:info@vendor.example ";
	private FilterConfig config;
	/**
	 * Static, so it is shared by all instances; setFilterConfig stores a config only while no
	 * instance has run init.
	 */
	private static boolean no_init = true;

	@Override
	public void init(FilterConfig config) throws ServletException {
		this.config = config;
		no_init = false;
		System.out.println("MobileRedirect filter " + COPYRIGHT + " " + VERSION);
	}

	@Override
	public void destroy() {
		config = null;
	}

	public FilterConfig getFilterConfig() {
		return config;
	}

	public void setFilterConfig(FilterConfig config) {
		if (no_init) {
			no_init = false;
			this.config = config;
			System.out.println("Redirect filter " + COPYRIGHT + " " + VERSION);
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		ServletContext ctx = config.getServletContext();
		// Read on every request; without this parameter the filter only passes requests on.
		String host = config.getInitParameter(HOST);
		if (host == null) {
			chain.doFilter(request, response);
		} else {
			if (!Detector.isMobile(req)) {
				chain.doFilter(request, response);
				return;
			}
			HttpServletResponse res = (HttpServletResponse) response;
			boolean redirect = getRedirect(host);
			if (redirect) {
				String query = req.getQueryString();
				// A target with no "?" and query "a=1" becomes target + "?a=1"; a "?" at index 0
				// does not block the append.
				if (host.indexOf("?") <= 0 && query != null && query.length() > 0)
					host += "?" + query;
				res.sendRedirect(host);
			} else
				ctx.getRequestDispatcher(host).forward(request, response);
		}
	}

	/** Tries to guess, whether host string contains protocol part, 
	 *  if yes, assumes redirection.
	 */
	private boolean getRedirect(String host) {
		int n = host.indexOf(":");
		if (n <= 0)
			return false;
		// Case-insensitive, so "https:" gives true; no colon or a leading colon gives false.
		return host.substring(0, n).toUpperCase().startsWith("HTTP");
	}

	/** Finds absolute path relative to servlet root
	 */
	private File lookupFile(ServletContext ctx, String fileName) {
		File f = new File(fileName);
		if (f.isAbsolute())
			return f;
		// Relative names resolve against the real path of the context root.
		return new File(ctx.getRealPath("/"), fileName);
	}
}
