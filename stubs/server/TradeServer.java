/*
 * Stand-in for the broker's trade server, which can't be had. It keeps a small broker in memory,
 * loaded from stubs/trade-data.txt (format at the top of that file), and answers the app's trade
 * socket on 127.0.0.1 (package framing as http/StructRequest.java describes): the type-13 handshake, then
 * DataHolder functions, every answer computed from its records and the request.
 * Run: java stubs/server/TradeServer.java [port (9102)] [data file (stubs/trade-data.txt)]
 * Tests: TradeServer.start(port, dataFile) ... TradeServer.stop().
 *
 * To add a function: a case in call() that calls one method (Session s, Map q request fields,
 * Holder r reply); use rows()/find()/add() on the store, table() for a paged reply, and
 * throw fail(message) for an error reply.
 */
package server;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TradeServer {
	/** The records: table name → rows of field id → value. */
	static final Map<String, List<Map<String, String>>> store = new LinkedHashMap<String, List<Map<String, String>>>();
	private static ServerSocket server;
	private static final List<Socket> clients = new ArrayList<Socket>();
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 9102, args.length > 1 ? args[1] : "stubs/trade-data.txt");
		System.out.println("TradeServer on 127.0.0.1:" + port);
	}

	/** Loads the data file and listens on the port (0: any free one); returns the port. */
	public static synchronized int start(int port, String dataFile) throws IOException {
		load(dataFile);
		final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		server = ss;
		new Thread() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket c = ss.accept();
						synchronized (clients) {
							clients.add(c);
						}
						new Thread() {
							public void run() {
								serve(c);
							}
						}.start();
					} catch (IOException e) {
					}
				}
			}
		}.start();
		return ss.getLocalPort();
	}

	/** Closes the listening socket and every open connection. */
	public static synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
			server = null;
		}
		synchronized (clients) {
			for (Socket c : clients) {
				c.close();
			}
			clients.clear();
		}
	}

	// ---- data file and store ----

	static void load(String dataFile) throws IOException {
		synchronized (store) {
			store.clear();
			List<Map<String, String>> table = null;
			String[] keys = null;
			for (String line : Files.readAllLines(new File(dataFile).toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[")) {
					int end = line.indexOf(']');
					table = new ArrayList<Map<String, String>>();
					store.put(line.substring(1, end), table);
					keys = line.substring(end + 1).trim().split("\\|");
					continue;
				}
				String[] v = line.split("\\|", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < keys.length; i++) {
					row.put(keys[i], i < v.length ? v[i].trim() : "");
				}
				table.add(row);
			}
		}
	}

	/** The rows of a table whose fields equal the given key, value pairs (a live list if none given). */
	static List<Map<String, String>> rows(String table, String... kv) {
		List<Map<String, String>> all = store.get(table);
		if (all == null) {
			store.put(table, all = new ArrayList<Map<String, String>>());
		}
		if (kv.length == 0) {
			return all;
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : all) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2) {
				ok &= kv[i + 1] != null && kv[i + 1].equals(row.get(kv[i]));
			}
			if (ok) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first such row, or null. */
	static Map<String, String> find(String table, String... kv) {
		List<Map<String, String>> l = rows(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Appends a record of key, value pairs to a table and returns it. */
	static Map<String, String> add(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		rows(table).add(row);
		return row;
	}

	/** The rows whose date field lies within the request's 1022..1023 (yyyyMMdd). */
	static List<Map<String, String>> within(List<Map<String, String>> l, String dateKey, Map<String, String> q) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : l) {
			String d = row.get(dateKey);
			if (d != null && d.compareTo(str(q, "1022")) >= 0 && (str(q, "1023").length() == 0 || d.compareTo(str(q, "1023")) <= 0)) {
				out.add(row);
			}
		}
		return out;
	}

	static String str(Map<String, String> m, String key) {
		String v = m.get(key);
		return v == null ? "" : v;
	}

	static int num(Map<String, String> m, String key) {
		try {
			return Integer.parseInt(str(m, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double amount(Map<String, String> m, String key) {
		try {
			return Double.parseDouble(str(m, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("HHmmss").format(new Date());
	}

	static IllegalStateException fail(String message) {
		return new IllegalStateException(message);
	}

	// ---- replies ----

	/** A reply DataHolder: header fields and rows. */
	static class Holder {
		final Map<String, String> head = new LinkedHashMap<String, String>();
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		Holder(String func) {
			head.put("21000", func);
		}

		Map<String, String> row() {
			Map<String, String> r = new LinkedHashMap<String, String>();
			rows.add(r);
			return r;
		}

		byte[] bytes() {
			StringBuilder sb = new StringBuilder();
			fields(sb, head);
			for (Map<String, String> r : rows) {
				fields(sb.append('\n'), r);
			}
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}

		private static void fields(StringBuilder sb, Map<String, String> m) {
			for (Map.Entry<String, String> e : m.entrySet()) {
				sb.append('\u0001').append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
			}
		}
	}

	/** A paged table reply: 1289 the total, rows from 1206, at most 1277 of them (all if 1277 is 0). */
	static void table(Holder r, Map<String, String> q, List<Map<String, String>> l) {
		r.head.put("1289", String.valueOf(l.size()));
		int begin = Math.max(num(q, "1206"), 0), n = num(q, "1277");
		int end = n <= 0 ? l.size() : Math.min(l.size(), begin + n);
		for (int i = begin; i < end; i++) {
			r.rows.add(l.get(i));
		}
	}

	// ---- connection ----

	/** One connection's state: the handshake's mobile and key, and the logged-in capital account. */
	static class Session {
		String mobile;
		byte[] key;
		int seqId;
		String sessionId;
		Map<String, String> account;
	}

	static void serve(Socket c) {
		Session s = new Session();
		try {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			while (true) {
				byte[] h = new byte[18];
				in.readFully(h);
				ByteBuffer hb = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
				byte[] parts = new byte[hb.getInt(14)];
				in.readFully(parts);
				ByteBuffer pb = ByteBuffer.wrap(parts).order(ByteOrder.LITTLE_ENDIAN);
				int type = pb.getInt();
				byte[] body = new byte[pb.getInt()];
				pb.get(body);
				int replyType = 0;
				byte[] reply;
				if (type == 13) {
					replyType = 13;
					reply = handshake(s, body);
				} else {
					byte[] text = type == 1 ? open(s, body) : body;
					if (text == null) {
						reply = error("0", "会话无效，请重新登录");
					} else {
						synchronized (store) {
							reply = call(s, fieldsOf(text)).bytes();
						}
						if (s.key != null) {
							replyType = 1;
							reply = seal(s, reply);
						}
					}
				}
				ByteBuffer o = ByteBuffer.allocate(26 + reply.length).order(ByteOrder.LITTLE_ENDIAN);
				o.put((byte) 0xFD).put((byte) 2).putInt(hb.getInt(2)).putInt(hb.getInt(6)).putInt(hb.getInt(10));
				o.putInt(8 + reply.length).putInt(replyType).putInt(reply.length).put(reply);
				out.write(o.array());
				out.flush();
			}
		} catch (Exception e) {
			try {
				c.close();
			} catch (IOException e2) {
			}
		}
	}

	/** The request's header fields. */
	static Map<String, String> fieldsOf(byte[] text) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String f : new String(text, StandardCharsets.UTF_8).split("\n")[0].split("\u0001")) {
			int eq = f.indexOf('=');
			if (eq > 0) {
				q.put(f.substring(0, eq), f.substring(eq + 1));
			}
		}
		return q;
	}

	static byte[] error(String func, String message) {
		Holder r = new Holder(func);
		r.head.put("21008", "-1");
		r.head.put("21009", message);
		return r.bytes();
	}

	static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"));
		return c.doFinal(data);
	}

	/** Type 13: broker[20] i32 mobile[20] clientRandom[16] i32 → ok serverRandom[16] enc[16] seqId. */
	static byte[] handshake(Session s, byte[] body) throws Exception {
		String mobile = new String(body, 24, 20, StandardCharsets.UTF_8).replace("\0", "");
		byte[] clientRandom = Arrays.copyOfRange(body, 44, 60);
		ByteBuffer o = ByteBuffer.allocate(37).order(ByteOrder.LITTLE_ENDIAN);
		Map<String, String> m;
		synchronized (store) {
			m = find("mobile", "2002", mobile);
		}
		s.key = null;
		s.account = null;
		if (m != null) {
			byte[] serverRandom = new byte[16];
			RANDOM.nextBytes(serverRandom);
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(serverRandom);
			md.update(str(m, "2007").getBytes(StandardCharsets.UTF_8));
			md.update(clientRandom);
			s.mobile = mobile;
			s.key = md.digest();
			s.seqId = RANDOM.nextInt();
			o.put((byte) 1).put(serverRandom).put(aes(Cipher.ENCRYPT_MODE, s.key, serverRandom)).putInt(s.seqId);
		}
		return o.array();
	}

	/** A type-1 body: AES(key, seqId ‖ m ‖ m bytes), null if it does not open with this session's key. */
	static byte[] open(Session s, byte[] body) {
		try {
			ByteBuffer b = ByteBuffer.wrap(aes(Cipher.DECRYPT_MODE, s.key, body)).order(ByteOrder.LITTLE_ENDIAN);
			if (b.getInt() != s.seqId) {
				return null;
			}
			byte[] text = new byte[b.getInt()];
			b.get(text);
			return text;
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] seal(Session s, byte[] text) throws Exception {
		ByteBuffer b = ByteBuffer.allocate((8 + text.length + 15) / 16 * 16).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(s.seqId).putInt(text.length).put(text);
		return aes(Cipher.ENCRYPT_MODE, s.key, b.array());
	}

	// ---- functions ----

	static Holder call(Session s, Map<String, String> q) {
		String f = str(q, "21000");
		Holder r = new Holder(f);
		try {
			if (!f.equals("11100") && !f.equals("13006") && !f.equals("13008") && (s.account == null || !str(q, "21010").equals(s.sessionId))) {
				throw fail("尚未登录或会话已过期，请重新登录");
			}
			switch (Integer.parseInt(f)) {
			case 10000: // heartbeat
				break;
			case 11100:
				login(s, q, r);
				break;
			case 13006:
				confirmLogin(s, q, r);
				break;
			case 13008:
				issueSmsPassword(q, r);
				break;
			case 12064:
				dictionary(q, r);
				break;
			case 11154:
				table(r, q, rows("holder", "1016", str(s.account, "1016")));
				break;
			case 12072:
				order(s, q, r, num(q, "1026") % 2 == 0);
				break;
			case 11116: // 委托买卖 (EntrustNew): 1026 "0" buy, "1" sell
				order(s, q, r, num(q, "1026") % 2 == 0);
				break;
			case 11114: // 撤单
				cancel(s, q, r);
				break;
			case 11102:
				price(q, r);
				break;
			case 11110:
				canBuy(s, q, r);
				break;
			case 11146:
				table(r, q, mine(s, "stock", q));
				break;
			case 11104: // cash, columns 11105
				table(r, q, rows("money", "1016", str(s.account, "1016")));
				break;
			case 11132: // orders that can be cancelled, columns 11133
				table(r, q, rows("order", "1016", str(s.account, "1016"), "1022", today(), "1043", "已报"));
				break;
			case 11134:
				table(r, q, rows("order", "1016", str(s.account, "1016"), "1022", today()));
				break;
			case 11140: // today's deals, columns 11141
				table(r, q, rows("deal", "1016", str(s.account, "1016"), "1022", today()));
				break;
			case 11136:
				history(s, q, r, "order");
				break;
			case 11142:
				history(s, q, r, "deal");
				break;
			case 11148:
				history(s, q, r, "ballot");
				break;
			case 11150:
				history(s, q, r, "flow");
				break;
			case 12024:
				history(s, q, r, "lucky");
				break;
			case 11108:
				password(s, q, r);
				break;
			case 12020:
				exercise(s, q, r);
				break;
			case 12092:
				bankAccounts(s, q, r);
				break;
			case 12080:
			case 12082:
			case 12084:
				bankTransfer(s, q, r, f);
				break;
			case 12086:
				table(r, q, within(rows("transfer", "1016", str(s.account, "1016")), "1022", q));
				break;
			case 12094:
				allocateBetween(s, q, r);
				break;
			case 12096:
				table(r, q, rows("alloc", "1016", str(s.account, "1016"), "1022", today()));
				break;
			case 12098:
				table(r, q, within(rows("alloc", "1016", str(s.account, "1016")), "1022", q));
				break;
			case 12100:
				merge(s, q, r);
				break;
			case 11904:
				fundOrder(s, q, r);
				break;
			case 11906:
				fundHoldings(s, q, r);
				break;
			case 11908:
				table(r, q, within(rows("fundorder", "1016", str(s.account, "1016")), "1022", q));
				break;
			case 12076:
			case 12184:
				questions(q, r);
				break;
			case 12078:
				table(r, q, rows("level"));
				break;
			case 12068:
				riskTest(s, q, r);
				break;
			case 12186:
				riskTest2(s, q, r);
				break;
			default:
				throw fail("不支持的功能号 " + f);
			}
		} catch (RuntimeException e) {
			r = new Holder(f);
			r.head.put("21008", "-1");
			r.head.put("21009", String.valueOf(e.getMessage()));
		}
		return r;
	}

	/** The dictionary version: a digest of the dictionary rows. */
	static String dictVersion() {
		return Integer.toHexString(rows("dict").toString().hashCode());
	}

	/** The dictionary rows among the ids of a 1325 list ("count,id,id,...,"). */
	static List<Map<String, String>> dictRows(Map<String, String> q) {
		List<String> ids = Arrays.asList(str(q, "1325").split(","));
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> d : rows("dict")) {
			if (ids.indexOf(str(d, "1326").split(",")[0]) > 0) {
				out.add(d);
			}
		}
		return out;
	}

	/**
	 * 11100: checks the mobile, capital account, branch and trade password, opens the session.
	 * Row 0 holds the login fields and 21000 = the shareholder account count, the accounts follow.
	 * 1331: "00" the client's saved dictionary (its 1329) is current; "01" it has none, and the
	 * dictionary rows follow the accounts; "" its dictionary is out of date: it asks 12064.
	 */
	static void login(Session s, Map<String, String> q, Holder r) {
		Map<String, String> a = find("capital", "1016", str(q, "1016"));
		if (!str(q, "1203").equals(s.mobile) || a == null) {
			throw fail("帐号不存在");
		}
		if (str(q, "1021").length() > 0 && !str(q, "1021").equals(a.get("1021"))) {
			throw fail("帐号类型不符");
		}
		if (str(q, "1005").length() > 0 && !str(q, "1005").equals(a.get("1005"))) {
			throw fail("营业部与帐号不符");
		}
		if (!str(q, "1030").equals(a.get("1030"))) {
			throw fail("交易密码错误");
		}
		s.account = a;
		s.sessionId = Long.toHexString(RANDOM.nextLong());
		List<Map<String, String>> holders = rows("holder", "1016", a.get("1016"));
		String version = dictVersion(), flag = str(q, "1329").equals(version) ? "00" : str(q, "1329").length() == 0 ? "01" : "";
		Map<String, String> row = r.row();
		row.put("21010", s.sessionId);
		for (String k : new String[] { "1207", "1005", "1016", "1249", "1350", "1671", "1336", "1322", "1393", "1563", "1562" }) {
			row.put(k, a.get(k));
		}
		row.put("1215", today());
		row.put("1216", now());
		if (flag.length() > 0) {
			row.put("1329", version);
		}
		row.put("1331", flag);
		row.put("21000", String.valueOf(holders.size()));
		r.rows.addAll(holders);
		if (flag.equals("01")) {
			r.rows.addAll(dictRows(q));
		}
	}

	/**
	 * 13008: issues a new six-digit SMS password for the mobile number 2002 and keeps it as that
	 * mobile account's password. The SMS itself can't be sent here: the reply carries it (2007).
	 */
	static void issueSmsPassword(Map<String, String> q, Holder r) {
		String mobile = str(q, "2002");
		if (!mobile.matches("1\\d{10}")) {
			throw fail("手机号码无效");
		}
		String password = String.valueOf(100000 + RANDOM.nextInt(900000));
		Map<String, String> m = find("mobile", "2002", mobile);
		if (m == null) {
			add("mobile", "2002", mobile, "2007", password);
		} else {
			m.put("2007", password);
		}
		r.row().put("2007", password);
	}

	/** 13006: confirms the login of the session's account with the mobile account and password. */
	static void confirmLogin(Session s, Map<String, String> q, Holder r) {
		Map<String, String> m = find("mobile", "2002", str(q, "2002"));
		if (s.account == null || !str(q, "2002").equals(s.mobile) || m == null || !str(q, "2007").equals(m.get("2007"))) {
			throw fail("手机号或密码错误，请重新登录");
		}
		if (!str(q, "1016").equals(s.account.get("1016"))) {
			throw fail("帐号不存在");
		}
		r.row().put("1016", s.account.get("1016"));
	}

	/** 12064: the dictionary rows that the request's 1325 names. */
	static void dictionary(Map<String, String> q, Holder r) {
		r.rows.addAll(dictRows(q));
	}

	/**
	 * Books an order of the session's account: 1019 shareholder account, 1036 code, 1041 price,
	 * 1040 quantity, 1026 kind. A buy freezes cash, a sell freezes shares; it deals at once when
	 * the price reaches the latest price (buy at or above, sell at or below), else it stays 已报.
	 * Answers 1042, the contract number.
	 */
	static void order(Session s, Map<String, String> q, Holder r, boolean buy) {
		String acct = s.account.get("1016");
		Map<String, String> sec = find("security", "1036", str(q, "1036"));
		if (find("holder", "1016", acct, "1019", str(q, "1019")) == null) {
			throw fail("股东帐号不存在");
		}
		if (sec == null) {
			throw fail("证券代码不存在");
		}
		double price = amount(q, "1041");
		int qty = num(q, "1040");
		if (price <= 0 || qty <= 0) {
			throw fail("委托价格或数量无效");
		}
		if (price > amount(sec, "1172") || price < amount(sec, "1173")) {
			throw fail("委托价格超出涨跌停范围");
		}
		Map<String, String> cash = find("money", "1016", acct, "1028", "0");
		Map<String, String> hold = find("stock", "1016", acct, "1019", str(q, "1019"), "1036", str(q, "1036"));
		double cost = price * qty;
		if (buy && (cash == null || amount(cash, "1078") < cost)) {
			throw fail("可用资金不足");
		}
		if (!buy && (hold == null || num(hold, "1061") < qty)) {
			throw fail("可用股份不足");
		}
		String contract = serial("order", 1000), name = buy ? "买入" : "卖出";
		Map<String, String> o = add("order", "1016", acct, "1042", contract, "1022", today(), "1039", now(), "1019", str(q, "1019"),
				"1036", str(q, "1036"), "1037", sec.get("1037"), "1026", str(q, "1026"), "1027", name, "1041", money(price),
				"1040", String.valueOf(qty), "1047", "0", "1048", "0.00", "1043", "已报");
		if (buy) {
			cash.put("1078", money(amount(cash, "1078") - cost));
		} else {
			hold.put("1061", String.valueOf(num(hold, "1061") - qty));
		}
		if (buy ? price >= amount(sec, "1181") : price <= amount(sec, "1181")) {
			o.put("1047", String.valueOf(qty));
			o.put("1048", money(price));
			o.put("1043", "已成");
			add("deal", "1016", acct, "1042", contract, "1022", today(), "1039", now(), "1019", str(q, "1019"), "1036", str(q, "1036"),
					"1037", sec.get("1037"), "1027", name, "1048", money(price), "1047", String.valueOf(qty), "1049", money(cost));
			if (cash == null) {
				cash = add("money", "1016", acct, "1028", "0", "1077", "0.00", "1078", "0.00", "1079", "0.00");
			}
			double balance = amount(cash, "1077") + (buy ? -cost : cost);
			cash.put("1077", money(balance));
			if (buy) {
				cash.put("1079", money(Math.min(amount(cash, "1079"), amount(cash, "1078"))));
				if (hold == null) {
					hold = add("stock", "1016", acct, "1019", str(q, "1019"), "1036", str(q, "1036"), "1037", sec.get("1037"),
							"1060", "0", "1061", "0", "1062", "0.00");
				}
				int shares = num(hold, "1060");
				hold.put("1062", money((amount(hold, "1062") * shares + cost) / (shares + qty)));
				hold.put("1060", String.valueOf(shares + qty));
			} else {
				cash.put("1078", money(amount(cash, "1078") + cost));
				hold.put("1060", String.valueOf(num(hold, "1060") - qty));
				if (num(hold, "1060") == 0) {
					rows("stock").remove(hold);
				}
			}
			add("flow", "1016", acct, "1022", today(), "1039", now(), "1080", "证券" + name, "1081", money(buy ? -cost : cost), "1077", money(balance));
		}
		r.row().put("1042", contract);
	}

	// ---- bank transfers, allocations, funds and risk tests ----

	/** The client's capital account named by the request field key, with its bank link. */
	static Map<String, String> bank(Session s, Map<String, String> q, String key) {
		Map<String, String> b = find("bank", "1016", str(s.account, "1016"), "1017", str(q, key));
		if (b == null) {
			throw fail("资金帐号不存在");
		}
		return b;
	}

	/** The cash of a capital account in a currency; a zero record when it has none. */
	static Map<String, String> cash(Map<String, String> b) {
		Map<String, String> m = find("money", "1016", b.get("1017"), "1028", b.get("1028"));
		return m != null ? m : add("money", "1016", b.get("1017"), "1028", b.get("1028"), "1077", "0.00", "1078", "0.00", "1079", "0.00");
	}

	/** Adds v to the balance, available and withdrawable cash, none below 0. */
	static void credit(Map<String, String> m, double v) {
		for (String k : new String[] { "1077", "1078", "1079" }) {
			m.put(k, money(Math.max(0, amount(m, k) + v)));
		}
	}

	/** What may move out of an account: withdrawable (1079), or available (1078) when the client's 1562 is 1. */
	static double movable(Session s, Map<String, String> b) {
		return amount(cash(b), num(s.account, "1562") == 1 ? "1078" : "1079");
	}

	/** 12092: the client's capital accounts, each with its bank, flags and cash. */
	static void bankAccounts(Session s, Map<String, String> q, Holder r) {
		for (Map<String, String> b : rows("bank", "1016", str(s.account, "1016"))) {
			Map<String, String> row = r.row();
			for (String k : new String[] { "1017", "1186", "1187", "1028", "1413", "1415", "1303", "1339", "1340" }) {
				row.put(k, b.get(k));
			}
			for (String k : new String[] { "1077", "1078", "1079" }) {
				row.put(k, cash(b).get(k));
			}
		}
		r.head.put("1289", String.valueOf(r.rows.size()));
	}

	/**
	 * 12080 bank to securities, 12082 securities to bank (1192 amount, at most the bank balance or
	 * the withdrawable cash), 12084 the bank balance; 1017 the capital account, 1031 the bank
	 * password when the account's flag (1303, 1339, 1340) is 1. A transfer is booked in [transfer].
	 */
	static void bankTransfer(Session s, Map<String, String> q, Holder r, String f) {
		Map<String, String> b = bank(s, q, "1017"), m = cash(b);
		if (str(b, f.equals("12080") ? "1303" : f.equals("12082") ? "1339" : "1340").equals("1") && !str(q, "1031").equals(b.get("1031"))) {
			throw fail("银行密码错误");
		}
		double v = amount(q, "1192"), atBank = amount(b, "1315");
		if (f.equals("12084")) {
			r.row().put("1208", b.get("1187") + "余额：" + money(atBank));
			return;
		}
		boolean in = f.equals("12080");
		if (v <= 0) {
			throw fail("转账金额无效");
		}
		if (v > (in ? atBank : amount(m, "1079"))) {
			throw fail(in ? "银行余额不足" : "可取资金不足");
		}
		b.put("1315", money(atBank + (in ? -v : v)));
		credit(m, in ? v : -v);
		String no = serial("transfer", 3000), name = in ? "银行转证券" : "证券转银行";
		add("transfer", "1016", str(s.account, "1016"), "1042", no, "1022", today(), "1039", now(), "1080", name, "1187", b.get("1187"), "1192", money(v));
		add("flow", "1016", b.get("1017"), "1022", today(), "1039", now(), "1080", name, "1081", money(in ? v : -v), "1077", m.get("1077"));
		r.row().put("1208", name + "成功，流水号" + no);
	}

	/** The next number after the largest 1042 of a table (at least from + 1). */
	static String serial(String table, int from) {
		for (Map<String, String> o : rows(table)) {
			from = Math.max(from, num(o, "1042"));
		}
		return String.valueOf(from + 1);
	}

	/** 12100 and 12094 ask the client's fund password (1031) when its 1563 is 1. */
	static void fundPassword(Session s, Map<String, String> q) {
		if (num(s.account, "1563") == 1 && !str(q, "1031").equals(s.account.get("1031"))) {
			throw fail("资金密码错误");
		}
	}

	/** Moves v from one capital account to another and books it in [alloc]. */
	static void allocate(Session s, Map<String, String> from, Map<String, String> to, double v) {
		credit(cash(from), -v);
		credit(cash(to), v);
		add("alloc", "1016", str(s.account, "1016"), "1022", today(), "1039", now(), "1405", from.get("1017"), "1406", to.get("1017"),
				"1192", money(v), "1028", new String[] { "人民币", "美元", "港币" }[num(from, "1028") % 3]);
	}

	/** 12094: moves 1192 of currency 1028 from account 1405 to another account 1406 of that currency. */
	static void allocateBetween(Session s, Map<String, String> q, Holder r) {
		fundPassword(s, q);
		Map<String, String> from = bank(s, q, "1405"), to = bank(s, q, "1406");
		double v = amount(q, "1192");
		if (from == to || !str(q, "1028").equals(from.get("1028")) || !str(q, "1028").equals(to.get("1028"))) {
			throw fail("转出、转入帐号须为同一币种的两个帐号");
		}
		if (v <= 0 || v > movable(s, from)) {
			throw fail("可转金额不足");
		}
		allocate(s, from, to, v);
		r.row().put("1208", "资金调拨成功：" + money(v));
	}

	/** 12100: moves what may move out of every other account of currency 1028 into the master account 1406. */
	static void merge(Session s, Map<String, String> q, Holder r) {
		fundPassword(s, q);
		Map<String, String> master = bank(s, q, "1406");
		if (!str(master, "1415").equals("1") || !str(q, "1028").equals(master.get("1028"))) {
			throw fail("没有该币种的主资金帐号");
		}
		double total = 0;
		for (Map<String, String> b : rows("bank", "1016", str(s.account, "1016"), "1028", str(q, "1028"))) {
			double v = movable(s, b);
			if (b != master && v > 0) {
				allocate(s, b, master, v);
				total += v;
			}
		}
		if (total <= 0) {
			throw fail("没有可归集的资金");
		}
		r.row().put("1208", "资金归集成功：" + money(total));
	}

	/** 11906: the client's fund shares, with the fund's name and state and their value at its net value. */
	static void fundHoldings(Session s, Map<String, String> q, Holder r) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : rows("fundhold", "1016", str(s.account, "1016"))) {
			Map<String, String> fund = find("fund", "1090", h.get("1090")), row = new LinkedHashMap<String, String>(h);
			row.put("1091", str(fund, "1091"));
			row.put("1123", str(fund, "1123"));
			row.put("1065", money(amount(h, "1092") * amount(fund, "1094")));
			l.add(row);
		}
		table(r, q, l);
	}

	/**
	 * 11904: 1026 0 subscribes (认购) or 1 buys (申购) fund 1090 for 1093 of the available cash, 2
	 * redeems (赎回) 1111 of its available shares; booked in [fundorder] at the net value, answers 1042.
	 */
	static void fundOrder(Session s, Map<String, String> q, Holder r) {
		String acct = str(s.account, "1016");
		Map<String, String> fund = find("fund", "1090", str(q, "1090"));
		int kind = num(q, "1026");
		double v = amount(q, kind == 2 ? "1111" : "1093");
		if (fund == null) {
			throw fail("基金代码不存在");
		}
		if (v <= 0 || kind < 0 || kind > 2) {
			throw fail(kind == 2 ? "赎回份额无效" : "委托金额无效");
		}
		if (kind == 2) {
			Map<String, String> h = find("fundhold", "1016", acct, "1090", str(q, "1090"));
			if (h == null || amount(h, "1098") < v) {
				throw fail("可用份额不足");
			}
			h.put("1098", money(amount(h, "1098") - v));
		} else {
			Map<String, String> m = find("money", "1016", acct, "1028", "0");
			if (m == null || amount(m, "1078") < v) {
				throw fail("可用资金不足");
			}
			m.put("1077", money(amount(m, "1077") - v));
			m.put("1078", money(amount(m, "1078") - v));
			m.put("1079", money(Math.min(amount(m, "1079"), amount(m, "1078"))));
		}
		double nav = amount(fund, "1094");
		String no = serial("fundorder", 2000);
		add("fundorder", "1016", acct, "1042", no, "1022", today(), "1038", now(), "1090", str(q, "1090"), "1091", fund.get("1091"),
				"1283", new String[] { "认购", "申购", "赎回" }[kind], "1093", money(kind == 2 ? v * nav : v), "1111", money(kind == 2 ? v : v / nav), "1043", "已报");
		r.row().put("1042", no);
	}

	/** 12076 and 12184: the risk questions from 1352, at most 1353 of them. */
	static void questions(Map<String, String> q, Holder r) {
		q.put("1206", str(q, "1352"));
		q.put("1277", str(q, "1353"));
		table(r, q, rows("question"));
	}

	/** 12068: risk test v1, 1333 "n,A(g);B(g);,score,flag," scored by the questions' own grades; a flag other than A (cancelled) gives the lowest level. */
	static void riskTest(Session s, Map<String, String> q, Holder r) {
		String[] a = str(q, "1333").split(",");
		String[] picks = a.length > 1 ? a[1].split(";") : new String[0];
		List<Map<String, String>> qs = rows("question");
		int score = 0;
		for (int i = 0; i < picks.length && i < qs.size(); i++) {
			if (picks[i].length() > 0) {
				score += num(qs.get(i), String.valueOf(1371 + picks[i].charAt(0) - 'A'));
			}
		}
		riskLevel(s, r, score, a.length > 3 && a[3].equals("A"));
	}

	/** 12186: risk test v2, 1333 "k,;k,;..." one option (from 1) for every question. */
	static void riskTest2(Session s, Map<String, String> q, Holder r) {
		String[] picks = str(q, "1333").split(";");
		List<Map<String, String>> qs = rows("question");
		if (qs.isEmpty() || picks.length != qs.size()) {
			throw fail("请回答全部题目");
		}
		int score = 0;
		for (int i = 0; i < picks.length; i++) {
			score += num(qs.get(i), String.valueOf(1370 + Integer.parseInt(picks[i].replace(",", "").trim())));
		}
		riskLevel(s, r, score, true);
	}

	/** Keeps as the client's risk type, level and score the last level (in file order) whose 1354 minimum the score reaches, the first if not counted. */
	static void riskLevel(Session s, Holder r, int score, boolean counted) {
		Map<String, String> level = null;
		for (Map<String, String> l : rows("level")) {
			if (level == null || counted && score >= num(l, "1354")) {
				level = l;
			}
		}
		s.account.put("1336", level.get("1336"));
		s.account.put("1322", level.get("1322"));
		s.account.put("1393", String.valueOf(score));
		Map<String, String> row = r.row();
		row.put("1208", "测评得分" + score + "，风险类型：" + level.get("1336"));
		row.put("1322", level.get("1322"));
		row.put("1336", level.get("1336"));
	}

	// ---- trade screens: quotes, orders, cancels, queries, password, exercise ----

	/** The session account's records of a table, only those of the request's 1019 and 1036 when given. */
	static List<Map<String, String>> mine(Session s, String table, Map<String, String> q) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table, "1016", str(s.account, "1016"))) {
			if ((str(q, "1019").length() == 0 || str(q, "1019").equals(row.get("1019")))
					&& (str(q, "1036").length() == 0 || str(q, "1036").equals(row.get("1036")))) {
				out.add(row);
			}
		}
		return out;
	}

	/** 11102: the quote of 1036, its market (1003) and shareholder account type (1021). */
	static void price(Map<String, String> q, Holder r) {
		Map<String, String> sec = find("security", "1036", str(q, "1036"));
		if (sec == null) {
			throw fail("证券代码不存在");
		}
		r.rows.add(sec);
	}

	/** 11110: 1061, the whole lots of 100 that the available cash buys at 1041 (or the latest price). */
	static void canBuy(Session s, Map<String, String> q, Holder r) {
		Map<String, String> sec = find("security", "1036", str(q, "1036"));
		if (sec == null) {
			throw fail("证券代码不存在");
		}
		double price = amount(q, "1041") > 0 ? amount(q, "1041") : amount(sec, "1181");
		Map<String, String> cash = find("money", "1016", str(s.account, "1016"), "1028", "0");
		r.row().put("1061", String.valueOf(cash == null ? 0 : (int) (amount(cash, "1078") / price / 100) * 100));
	}

	/** 11114: cancels the account's order 1042 while it is 已报; a buy frees its cash, a sell its shares. */
	static void cancel(Session s, Map<String, String> q, Holder r) {
		String acct = str(s.account, "1016");
		Map<String, String> o = find("order", "1016", acct, "1042", str(q, "1042"));
		if (o == null) {
			throw fail("委托不存在");
		}
		if (!"已报".equals(o.get("1043"))) {
			throw fail("该委托" + o.get("1043") + "，不能撤单");
		}
		o.put("1043", "已撤");
		if (num(o, "1026") % 2 == 0) {
			Map<String, String> cash = find("money", "1016", acct, "1028", "0");
			cash.put("1078", money(amount(cash, "1078") + amount(o, "1041") * num(o, "1040")));
		} else {
			Map<String, String> hold = find("stock", "1016", acct, "1019", o.get("1019"), "1036", o.get("1036"));
			hold.put("1061", String.valueOf(num(hold, "1061") + num(o, "1040")));
		}
		r.row().put("1042", o.get("1042"));
	}

	/** History of a table over 1022..1023: both whole dates (yyyyMMdd), the start not after the end. */
	static void history(Session s, Map<String, String> q, Holder r, String table) {
		if (!str(q, "1022").matches("\\d{8}") || !str(q, "1023").matches("\\d{8}")) {
			throw fail("起始日期、结束日期未填写完整");
		}
		if (str(q, "1022").compareTo(str(q, "1023")) > 0) {
			throw fail("起始日期不能比结束日期晚");
		}
		table(r, q, within(rows(table, "1016", str(s.account, "1016")), "1022", q));
	}

	/** 11108: changes the fund password (1349 "1", else the trade password) from 1031 to 1033. */
	static void password(Session s, Map<String, String> q, Holder r) {
		String key = str(q, "1349").equals("1") ? "1031" : "1030";
		if (!str(q, "1031").equals(s.account.get(key))) {
			throw fail("原密码错误");
		}
		if (str(q, "1033").length() == 0) {
			throw fail("新密码不能为空");
		}
		s.account.put(key, str(q, "1033"));
		r.row().put("1208", "密码修改成功");
	}

	/**
	 * 12020: exercises 1040 of the warrant 1036 held in 1019. The warrants are frozen and the
	 * exercise is booked as an order 行权 (1026 "1": a cancel frees them as it does a sell's shares).
	 */
	static void exercise(Session s, Map<String, String> q, Holder r) {
		String acct = str(s.account, "1016");
		Map<String, String> hold = find("stock", "1016", acct, "1019", str(q, "1019"), "1036", str(q, "1036"));
		int qty = num(q, "1040");
		if (qty <= 0) {
			throw fail("行权数量无效");
		}
		if (hold == null || num(hold, "1061") < qty) {
			throw fail("可行权数量不足");
		}
		hold.put("1061", String.valueOf(num(hold, "1061") - qty));
		String no = serial("order", 1000);
		add("order", "1016", acct, "1042", no, "1022", today(), "1039", now(), "1019", str(q, "1019"),
				"1036", str(q, "1036"), "1037", hold.get("1037"), "1026", "1", "1027", "行权", "1041", str(q, "1041"),
				"1040", String.valueOf(qty), "1047", "0", "1048", "0.00", "1043", "已报");
		r.row().put("1042", no);
	}
}
