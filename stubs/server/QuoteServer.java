/*
 * Stand-in for the quote server, which can't be had. It loads a small market from
 * stubs/quote-data.txt (format at the top of that file) and answers the app's quote socket on
 * 127.0.0.1 (package framing in http.StructRequest), every answer computed from that data and
 * from the request.
 * Run: java stubs/server/QuoteServer.java [port (9101)] [data file (stubs/quote-data.txt)]
 * Tests: QuoteServer.start(port, dataFile) ... QuoteServer.stop(); QuoteServer.clock fixes the time.
 *
 * Struct parts (kind 0), one reply part per asked type, bodies little-endian (In/Out below):
 *   0x0b80 server info   string user, string phone -> string bulletin, string newest version,
 *                        string update url, int limits (no billing here: no paid bit is ever set).
 *                        The client's address is then known as that user (for 0x0b89).
 *   0x0b8b quotes        short, short, string[] codes -> short, short, short total, short count
 *                        (at most PAGE), then per instrument the row of row()
 *   0x0b93 server time   -> short 0, byte state (1 trading), byte 0, byte hour, minute, second
 *   0x0b8a risk text     short, short -> short 1, string WML card
 *   0x0b89 SMS alerts    int choice (bits 1,2,4) -> int sign: 0 saved for the user, 1 unknown
 *                        user, 2 no mobile number, 3 bad choice
 *   2310 fund value      string code -> string net value, string rate, byte state, byte decimals
 *   2311 fund series     string code -> short n, n x (int yyyymmdd, int value x 10^decimals)
 *   2315 fund profile    string code -> string text
 *   0x0b8c named list    string name, string arg, short first, short count -> as 0x0b8b (list())
 *   0x0b8d index ticker  -> as 0x0b8b, the A-share indices
 *   2316 fund text       string code, short screen (2613 holdings, 2614 shares, 2615 assets) -> string
 * QuotePack 1902 (kind 1), watchlist per mobile account: string mobile, string password, byte mode
 *   (0 merge, 1 upload, 2 download), string[] codes -> boolean ok, string[] the server's list.
 * To add a request type: a case in answer() that calls one method (In request, Out reply).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class QuoteServer {
	public static final int PAGE = 50;
	/** The server's time of day; null is the machine's clock. */
	public static volatile LocalTime clock;
	private static QuoteServer running;

	/** An instrument; prices are integers scaled by 10^dec. */
	public static class Instrument {
		public String code, name, market, kind;
		public int dec;
		public int prevClose, latest;
		public long volume, amount;
	}

	/** A fund: net values (x 10^dec) by date, oldest first. */
	public static class Fund {
		public String code, name, kind, profile;
		public int dec;
		public int[] dates = new int[0], values = new int[0];
	}

	public final Map<String, Instrument> instruments = new LinkedHashMap<String, Instrument>();
	public final Map<String, Fund> funds = new LinkedHashMap<String, Fund>();
	/** Data lines of other tags, by tag, for the request types that read them. */
	public final Map<String, List<String[]>> other = new HashMap<String, List<String[]>>();
	String bulletin = "", version = "", updateUrl = "", riskTitle = "";
	List<String> risk = new ArrayList<String>();
	final Map<String, String> passwords = new HashMap<String, String>();
	final Map<String, List<String>> watchlists = new HashMap<String, List<String>>();
	final Map<String, Integer> smsChoice = new HashMap<String, Integer>();
	final Map<InetAddress, String[]> clients = new HashMap<InetAddress, String[]>();

	private ServerSocket server;
	private final List<Socket> sockets = new Vector<Socket>();

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 9101, args.length > 1 ? args[1] : "stubs/quote-data.txt");
		System.out.println("quote stand-in on 127.0.0.1:" + running.server.getLocalPort());
		Thread.currentThread().join();
	}

	public static synchronized QuoteServer start(int port, String dataFile) throws IOException {
		stop();
		final QuoteServer s = new QuoteServer();
		s.load(Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8));
		s.server = new ServerSocket();
		s.server.setReuseAddress(true);
		s.server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		running = s;
		daemon(new Runnable() {
			public void run() {
				s.accept();
			}
		});
		return s;
	}

	/** Stops the running server and drops its connections. */
	public static synchronized void stop() {
		if (running != null) {
			try {
				running.server.close();
			} catch (IOException e) {
			}
			for (Socket c : running.sockets.toArray(new Socket[0])) {
				try {
					c.close();
				} catch (IOException e) {
				}
			}
			running = null;
		}
	}

	// ---- data
	void load(List<String> lines) {
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("info")) {
				bulletin = f[1];
				version = f[2];
				updateUrl = f[3];
			} else if (f[0].equals("clock")) {
				clock = f[1].isEmpty() ? null : LocalTime.parse(f[1]);
			} else if (f[0].equals("risk")) {
				riskTitle = f[1];
				risk = Arrays.asList(f).subList(2, f.length);
			} else if (f[0].equals("I")) {
				Instrument i = new Instrument();
				i.code = f[1];
				i.name = f[2];
				i.market = f[3];
				i.kind = f[4];
				i.dec = Integer.parseInt(f[5]);
				i.prevClose = scaled(f[6], i.dec);
				i.latest = scaled(f[7], i.dec);
				i.volume = Long.parseLong(f[8]);
				i.amount = Long.parseLong(f[9]);
				instruments.put(i.code, i);
			} else if (f[0].equals("F")) {
				Fund d = new Fund();
				d.code = f[1];
				d.name = f[2];
				d.kind = f[3];
				d.dec = Integer.parseInt(f[4]);
				d.profile = f[5];
				funds.put(d.code, d);
			} else if (f[0].equals("NV")) {
				Fund d = funds.get(f[1]);
				String[] points = f[2].split(",");
				d.dates = new int[points.length];
				d.values = new int[points.length];
				for (int k = 0; k < points.length; k++) {
					String[] p = points[k].split(":");
					d.dates[k] = Integer.parseInt(p[0]);
					d.values[k] = scaled(p[1], d.dec);
				}
			} else if (f[0].equals("W")) {
				passwords.put(f[1], f[2]);
				watchlists.put(f[1], codes(f[3]));
			} else {
				if (!other.containsKey(f[0])) {
					other.put(f[0], new ArrayList<String[]>());
				}
				other.get(f[0]).add(f);
			}
		}
	}

	static int scaled(String v, int dec) {
		return new BigDecimal(v).movePointRight(dec).intValueExact();
	}

	static List<String> codes(String s) {
		List<String> v = new ArrayList<String>();
		for (String c : s.split(",")) {
			if (!c.isEmpty()) {
				v.add(c);
			}
		}
		return v;
	}

	public static LocalTime now() {
		LocalTime t = clock;
		return t != null ? t : LocalTime.now();
	}

	// ---- connections
	void accept() {
		while (true) {
			final Socket c;
			try {
				c = server.accept();
			} catch (IOException e) {
				return;
			}
			sockets.add(c);
			daemon(new Runnable() {
				public void run() {
					serve(c);
				}
			});
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** Reads packages and writes one reply each, echoing commId, screenId and request id. */
	void serve(Socket c) {
		try {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			byte[] h = new byte[18];
			while (true) {
				in.readFully(h);
				In head = new In(h);
				int marker = head.u8(), kind = head.u8();
				int comm = head.i32(), screen = head.i32(), id = head.i32(), n = head.i32();
				if (marker != 0xFD || n < 0 || n > 1 << 24) {
					break;
				}
				byte[] body = new byte[n];
				in.readFully(body);
				In parts = new In(body);
				Out reply = new Out();
				while (parts.left() > 0) {
					int type = parts.i32();
					In req = new In(parts.raw(parts.i32()));
					Out a = new Out();
					boolean known;
					synchronized (this) {
						known = kind == 1 ? pack(type, req, a) : kind == 0 && answer(type, req, a, c.getInetAddress());
					}
					if (known) {
						reply.i32(type).i32(a.size()).raw(a.bytes());
					}
				}
				Out p = new Out().u8(0xFD).u8(kind).i32(comm).i32(screen).i32(id).i32(reply.size()).raw(reply.bytes());
				out.write(p.bytes());
				out.flush();
			}
		} catch (IOException e) {
		} finally {
			sockets.remove(c);
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	// ---- dispatch
	/** Struct part: false for a type this server does not know (the reply then lacks it). */
	boolean answer(int type, In in, Out out, InetAddress client) {
		switch (type) {
		case 0x0b80:
			serverInfo(in, out, client);
			return true;
		case 0x0b8b:
			quotes(in, out);
			return true;
		case 0x0b93:
			time(out);
			return true;
		case 0x0b8a:
			riskText(out);
			return true;
		case 0x0b89:
			smsAlerts(in, out, client);
			return true;
		case 2310:
			fundValue(in, out);
			return true;
		case 2311:
			fundSeries(in, out);
			return true;
		case 2315:
			fundProfile(in, out);
			return true;
		case 0x0b8c: return namedList(in, out);
		case 0x0b8d: return page(list("index", ""), 0, PAGE, out);
		case 2316: return fundText(in, out);
		default:
			return false;
		}
	}

	boolean pack(int type, In in, Out out) {
		if (type != 1902) {
			return false;
		}
		syncWatchlist(in, out);
		return true;
	}

	// ---- answers
	void serverInfo(In in, Out out, InetAddress client) {
		clients.put(client, new String[] { in.str(), in.str() });
		out.str(bulletin).str(version).str(updateUrl).i32(0);
	}

	void quotes(In in, Out out) {
		int a = in.u16(), b = in.u16();
		List<Instrument> found = new ArrayList<Instrument>();
		for (String code : in.strs()) {
			if (instruments.containsKey(code)) {
				found.add(instruments.get(code));
			}
		}
		List<Instrument> page = found.subList(0, Math.min(PAGE, found.size()));
		out.u16(a).u16(b).u16(found.size()).u16(page.size());
		for (Instrument i : page) {
			row(i, out);
		}
	}

	/** One instrument in the 0x0b8b row layout that MainMenuScreen reads. */
	public static void row(Instrument i, Out out) {
		out.str(i.code).str(i.name).u8(i.dec).u8(0);
		out.i32(i.prevClose).i32(i.latest).i32(i.latest).i32(i.latest);
		out.i32(i.latest).i32(i.latest).u16((int) Math.min(i.volume, 0xFFFF)).i32((int) i.amount);
		out.u16(0).u16(0).u16(0).u16(0).u8(i.kind.equals("index") ? 1 : 0).i32(0).i32(0);
	}

	void time(Out out) {
		LocalTime t = now();
		int m = t.getHour() * 60 + t.getMinute();
		boolean trading = m >= 9 * 60 + 30 && m < 11 * 60 + 30 || m >= 13 * 60 && m < 15 * 60;
		out.u16(0).u8(trading ? 1 : 0).u8(0).u8(t.getHour()).u8(t.getMinute()).u8(t.getSecond());
	}

	void riskText(Out out) {
		StringBuilder wml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><wml><card id=\"risk\" title=\"");
		wml.append(xml(riskTitle)).append("\">");
		for (String p : risk) {
			wml.append("<p>").append(xml(p)).append("</p>");
		}
		out.u16(1).str(wml.append("</card></wml>").toString());
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	void smsAlerts(In in, Out out, InetAddress client) {
		int choice = in.i32();
		String[] user = clients.get(client);
		int sign = 0;
		if (choice < 0 || choice > 7) {
			sign = 3;
		} else if (user == null || user[0].isEmpty()) {
			sign = 1;
		} else if (user[1].isEmpty()) {
			sign = 2;
		} else {
			smsChoice.put(user[0], choice);
		}
		out.i32(sign);
	}

	void fundValue(In in, Out out) {
		Fund f = funds.get(in.str());
		if (f == null || f.values.length == 0) {
			out.str("").str("").u8(1).u8(0);
			return;
		}
		int n = f.values.length, last = f.values[n - 1], prev = n > 1 ? f.values[n - 2] : last;
		BigDecimal rate = BigDecimal.valueOf((last - prev) * 10000L / prev, 2);
		out.str(new BigDecimal(last).movePointLeft(f.dec).toPlainString()).str(rate.toPlainString() + "%");
		out.u8(0).u8(f.dec);
	}

	void fundSeries(In in, Out out) {
		Fund f = funds.get(in.str());
		int n = f == null ? 0 : f.values.length;
		out.u16(n);
		for (int k = 0; k < n; k++) {
			out.i32(f.dates[k]).i32(f.values[k]);
		}
	}

	void fundProfile(In in, Out out) {
		Fund f = funds.get(in.str());
		out.str(f == null ? "" : f.name + "(" + f.code + ")\r\n" + f.profile);
	}

	/** Mode 0 and 2 send the account's list; 1 stores the sent one first. A new account is made. */
	void syncWatchlist(In in, Out out) {
		String mobile = in.str(), password = in.str();
		int mode = in.u8();
		List<String> sent = in.strs();
		if (!passwords.containsKey(mobile) && !mobile.isEmpty()) {
			passwords.put(mobile, password);
			watchlists.put(mobile, new ArrayList<String>());
		}
		boolean ok = password.equals(passwords.get(mobile)) && mode >= 0 && mode <= 2;
		if (ok && mode == 1) {
			watchlists.put(mobile, sent);
		}
		out.u8(ok ? 1 : 0).strs(ok ? watchlists.get(mobile) : new ArrayList<String>());
	}

	// ---- market lists and fund texts (the market screens)
	/**
	 * 0x0b8c named list: string name, string arg, short first row, short count -> short 0, short
	 * first, short length of the list, short count, rows as 0x0b8b's. 0x0b8d: the index list.
	 */
	boolean namedList(In in, Out out) {
		String name = in.str(), arg = in.str();
		int first = in.u16();
		return page(list(name, arg), first, in.u16(), out);
	}

	boolean page(List<Instrument> v, int first, int count, Out out) {
		List<Instrument> page = v.subList(Math.min(first, v.size()), Math.min(first + Math.min(count, PAGE), v.size()));
		out.u16(0).u16(first).u16(v.size()).u16(page.size());
		for (Instrument i : page) {
			row(i, out);
		}
		return true;
	}

	/**
	 * index: the A-share indices; rank: A-share stocks by change; sector: "S" lines, each the sum
	 * of its members' quotes; period: change from the "D" close; five: change over the last five
	 * minutes of the "T" prices; fund: the funds' last two net values; search: code or name
	 * holding arg; else the instruments of that market.
	 */
	List<Instrument> list(String name, String arg) {
		List<Instrument> v = new ArrayList<Instrument>();
		if (name.equals("sector")) {
			for (String[] s : lines("S")) {
				Instrument x = derived(s[1], s[2], 0, 0, 0);
				for (String code : codes(s[3])) {
					Instrument m = instruments.get(code);
					x.dec = m.dec;
					x.prevClose += m.prevClose;
					x.latest += m.latest;
					x.amount += m.amount;
				}
				v.add(x);
			}
		} else if (name.equals("fund")) {
			for (Fund f : funds.values()) {
				int n = f.values.length;
				if (n > 0) {
					v.add(derived(f.code, f.name, f.dec, f.values[Math.max(n - 2, 0)], f.values[n - 1]));
				}
			}
		} else if (name.equals("period") || name.equals("five")) {
			int m = now().getHour() * 60 + now().getMinute();
			boolean period = name.equals("period");
			for (String[] h : lines(period ? "D" : "T")) {
				Instrument i = instruments.get(h[1]);
				v.add(period ? derived(i.code, i.name, i.dec, scaled(h[2].split("=")[1], i.dec), i.latest)
						: derived(i.code, i.name, i.dec, at(h, i.dec, m - 5), at(h, i.dec, m)));
			}
		} else {
			for (Instrument i : instruments.values()) {
				boolean a = i.market.equals("SH") || i.market.equals("SZ");
				if (name.equals("index") ? a && i.kind.equals("index") : name.equals("rank") ? a && i.kind.equals("stock")
						: name.equals("search") ? !arg.isEmpty() && (i.code.contains(arg.toUpperCase()) || i.name.contains(arg))
						: i.market.equals(name)) {
					v.add(i);
				}
			}
		}
		if (Arrays.asList("rank", "sector", "period", "five").contains(name)) {
			v.sort(new java.util.Comparator<Instrument>() {
				public int compare(Instrument x, Instrument y) {
					return Long.compare(change(y), change(x));
				}
			});
		}
		return v;
	}

	static long change(Instrument i) {
		return (i.latest - i.prevClose) * 1000000L / i.prevClose;
	}

	List<String[]> lines(String tag) {
		return other.containsKey(tag) ? other.get(tag) : new ArrayList<String[]>();
	}

	static Instrument derived(String code, String name, int dec, int prevClose, int latest) {
		Instrument x = new Instrument();
		x.code = code;
		x.name = name;
		x.market = x.kind = "";
		x.dec = dec;
		x.prevClose = prevClose;
		x.latest = latest;
		return x;
	}

	/** The price at minute m of the day from a "T" line (HHmm=price, in time order), straight between points. */
	static int at(String[] t, int dec, int m) {
		int pm = -1, pp = 0;
		for (String s : t[2].split(",")) {
			String[] p = s.split("=");
			int tm = Integer.parseInt(p[0]) / 100 * 60 + Integer.parseInt(p[0]) % 100, tp = scaled(p[1], dec);
			if (tm >= m) {
				return pm < 0 ? tp : pp + (int) ((long) (tp - pp) * (m - pm) / (tm - pm));
			}
			pm = tm;
			pp = tp;
		}
		return pp;
	}

	/**
	 * 2316 fund text: string code, short screen -> string text: 2613 the "FH" holdings (10k shares,
	 * valued at the latest price), 2614 the "FS" shares by date with their change, 2615 the "FA"
	 * asset structure (100m yuan); holdings and assets with their part of the whole.
	 */
	boolean fundText(In in, Out out) {
		String code = in.str();
		int screen = in.u16();
		StringBuilder t = new StringBuilder();
		for (String[] f : lines(screen == 2613 ? "FH" : screen == 2614 ? "FS" : "FA")) {
			if (!f[1].equals(code)) {
				continue;
			}
			String[] items = f[2].split(",");
			BigDecimal[] value = new BigDecimal[items.length];
			BigDecimal sum = BigDecimal.ZERO;
			for (int k = 0; k < items.length; k++) {
				String[] p = items[k].split("=");
				value[k] = new BigDecimal(p[1]);
				if (screen == 2613) {
					Instrument i = instruments.get(p[0]);
					value[k] = value[k].multiply(BigDecimal.valueOf(i.latest, i.dec));
					items[k] = i.name + "(" + p[0] + ")  " + p[1] + "万股  市值" + value[k].setScale(2, RoundingMode.HALF_UP) + "万元";
				} else if (screen == 2614) {
					items[k] = p[0] + "  " + p[1] + "亿份  变动" + (k == 0 ? "-" : value[k].subtract(value[k - 1]).toPlainString());
				} else {
					items[k] = p[0] + "  " + p[1] + "亿元";
				}
				sum = sum.add(value[k]);
			}
			for (int k = 0; k < items.length; k++) {
				t.append(items[k]);
				if (screen != 2614) {
					t.append("  占").append(value[k].movePointRight(2).divide(sum, 2, RoundingMode.HALF_UP)).append('%');
				}
				t.append("\r\n");
			}
		}
		out.str(t.toString());
		return true;
	}

	// ---- body primitives (little-endian; string = u16 byte count + UTF-8)
	public static class In {
		private final byte[] b;
		private int p;

		public In(byte[] b) {
			this.b = b;
		}

		public int left() {
			return b.length - p;
		}

		public int u8() {
			return b[p++] & 0xFF;
		}

		public int u16() {
			return u8() | u8() << 8;
		}

		public int i32() {
			return u16() | u16() << 16;
		}

		public byte[] raw(int n) {
			p += n;
			return Arrays.copyOfRange(b, p - n, p);
		}

		public String str() {
			return new String(raw(u16()), StandardCharsets.UTF_8);
		}

		/** A string vector; an empty request body counts as none. */
		public List<String> strs() {
			List<String> v = new ArrayList<String>();
			for (int n = left() > 0 ? u16() : 0; n > 0; n--) {
				v.add(str());
			}
			return v;
		}
	}

	public static class Out {
		private final ByteArrayOutputStream o = new ByteArrayOutputStream();

		public Out u8(int v) {
			o.write(v);
			return this;
		}

		public Out u16(int v) {
			return u8(v).u8(v >> 8);
		}

		public Out i32(int v) {
			return u16(v).u16(v >> 16);
		}

		public Out raw(byte[] v) {
			o.write(v, 0, v.length);
			return this;
		}

		public Out str(String s) {
			byte[] v = s.getBytes(StandardCharsets.UTF_8);
			return u16(v.length).raw(v);
		}

		public Out strs(List<String> v) {
			u16(v.size());
			for (String s : v) {
				str(s);
			}
			return this;
		}

		public int size() {
			return o.size();
		}

		public byte[] bytes() {
			return o.toByteArray();
		}
	}
}
