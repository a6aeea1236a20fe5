package com.android.dazhihui.wml;

import android.content.Context;

/**
 * WML renderer: turns a deck's first card into plain text. The card's title comes first, then
 * its text; each paragraph and each br starts a new line.
 */
public class Browser {
	private String title = "";
	private final StringBuilder sb = new StringBuilder();

	public Browser(Context context) {
	}

	/** Renders a WML document given as UTF-8 bytes. */
	public void executeData(byte[] wml) {
		String s = new String(wml, java.nio.charset.Charset.forName("UTF-8"));
		StringBuilder body = new StringBuilder();
		boolean inCard = s.indexOf("<card") < 0;
		int i = 0;
		while (i < s.length()) {
			int lt = s.indexOf('<', i);
			int end = lt < 0 ? s.length() : lt;
			if (inCard) {
				text(body, s.substring(i, end));
			}
			if (lt < 0) {
				break;
			}
			int gt = s.indexOf('>', lt);
			if (gt < 0) {
				break;
			}
			String tag = s.substring(lt + 1, gt).trim();
			String name = tag.replaceFirst("^(/?[A-Za-z0-9]*).*$", "$1").toLowerCase();
			if (name.equals("card")) {
				inCard = true;
				title = Tools.decode(tag.replaceFirst("(?s)^.*\\btitle\\s*=\\s*[\"']([^\"']*)[\"'].*$", "$1"));
				if (title.equals(tag)) {
					title = "";
				}
			} else if (name.equals("/card")) {
				break;
			} else if (inCard && (name.equals("br") || name.equals("/p")
					|| name.equals("p") && body.length() > 0 && body.charAt(body.length() - 1) != '\n')) {
				body.append('\n');
			}
			i = gt + 1;
		}
		sb.setLength(0);
		sb.append(title).append(body.toString().replaceAll("\\n+$", ""));
	}

	/** Adds text with runs of white space made one space, none at a line's start. */
	private static void text(StringBuilder body, String raw) {
		String t = raw.replaceAll("\\s+", " ");
		if (body.length() == 0 || body.charAt(body.length() - 1) == '\n') {
			t = t.replaceFirst("^ ", "");
		}
		body.append(Tools.decode(t));
	}

	/** The title followed by the card's text. */
	public String getWapRenderSB() {
		return sb.toString();
	}

	public String getWapRenderUITitle() {
		return title;
	}
}
