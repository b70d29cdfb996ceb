/*
 * Classifies a servlet request as mobile by substring-matching its User-Agent header against fixed
 * lowercase tokens.
 */
package com.cj.mobile;

import javax.servlet.http.HttpServletRequest;

public class Detector {
	private static final String[] TOKENS = { "mobi", "android", "iphone", "ipod",
			"blackberry", "opera mini", "windows ce", "symbian", "midp", "palm" };

	public static boolean isMobile(HttpServletRequest req) {
		String agent = req.getHeader("User-Agent");
		if (agent == null)
			return false;
		// Tokens are lowercase, so matching ignores case, e.g. ANDROID.
		agent = agent.toLowerCase();
		for (String token : TOKENS)
			if (agent.indexOf(token) >= 0)
				return true;
		return false;
	}
}
