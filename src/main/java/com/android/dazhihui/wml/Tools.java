package com.android.dazhihui.wml;

/**
 * Helpers for pages and WML text.
 */
public class Tools {

	/** The URL up to its last path '/', against which relative links resolve; null stays null. */
	public static String GetURLBase(String url) {
		if (url == null) {
			return null;
		}
		String u = url.replaceFirst("[?#].*$", "");
		int host = u.indexOf("://");
		int slash = u.lastIndexOf('/');
		return slash < (host < 0 ? 0 : host + 3) ? u + "/" : u.substring(0, slash + 1);
	}

	/** Replaces the XML entities (&amp; &lt; &gt; &quot; &apos; &nbsp; &#n; &#xn;). */
	static String decode(String s) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			int amp = s.indexOf('&', i);
			int semi = amp < 0 ? -1 : s.indexOf(';', amp);
			if (semi < 0) {
				out.append(s, i, s.length());
				break;
			}
			out.append(s, i, amp);
			String e = s.substring(amp + 1, semi);
			String r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">"
					: e.equals("quot") ? "\"" : e.equals("apos") ? "'" : e.equals("nbsp") ? " " : null;
			try {
				if (r == null && e.startsWith("#")) {
					int c = e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
					r = new String(Character.toChars(c));
				}
			} catch (IllegalArgumentException ex) {
				r = null;
			}
			out.append(r == null ? "&" + e + ";" : r);
			i = semi + 1;
		}
		return out.toString();
	}
}
