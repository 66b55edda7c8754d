/*
 * Stands in for the app's own server (R.string.ip, http://127.0.0.1:8086/): a small working
 * replacement on the JDK's com.sun.net.httpserver. It answers the app's AMAPI/, CAPool/, AFU2012/
 * and xml/version.xml requests in the wire format of DESIGN.md, computing every answer from the
 * files under server-data/ (see PowerData) and from what the app sent, which it keeps in memory
 * for the run. Start: java -cp <classes and the folder holding server-data/> localserver.AppServer [port]
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.PowerData.Alarm;
import localserver.PowerData.Band;
import localserver.PowerData.Line;
import localserver.PowerData.Source;

public final class AppServer {

	private static final DateTimeFormatter TM = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/M/d");

	/** A refusal: answered as a result with this code and msg. */
	private static final class Refused extends RuntimeException {
		final String code;

		Refused(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** An upload lock handed out by AFU2012/PostFilesTS.aspx. */
	private static final class Lock {
		String licence, file;
		boolean used;
	}

	private final HttpServer http;
	private final PowerData data = new PowerData();
	private String dev = data.settings.getProperty("dev"), mindev = data.settings.getProperty("mindev");

	// What the app sent, kept for the run (guarded by this).
	private final Map<String, String> tokenUser = new HashMap<>();
	private final Map<String, String> newestToken = new HashMap<>();
	private final Map<String, Map<String, String>> profiles = new LinkedHashMap<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final List<Map<String, String>> outbox = new ArrayList<>();
	private final List<Map<String, String>> registrations = new ArrayList<>();
	private final List<Map<String, String>> heartbeats = new ArrayList<>();
	private final Map<String, Lock> locks = new HashMap<>();
	private final Map<String, byte[]> uploads = new LinkedHashMap<>();
	/** Alarm ids already told to each customer by a heartbeat. */
	private final Map<String, Set<String>> told = new HashMap<>();

	private AppServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", x -> {
			try {
				handle(x);
			} catch (Throwable e) {
				e.printStackTrace();
				send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				x.close();
			}
		});
	}

	public static AppServer start(int port) throws IOException {
		AppServer s = new AppServer(port);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
		start(port);
		System.out.println("App server stand-in on http://127.0.0.1:" + port + "/");
	}

	// ---- read-only views for tests ----

	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<>(feedback);
	}

	public synchronized List<Map<String, String>> outbox() {
		return new ArrayList<>(outbox);
	}

	public synchronized List<Map<String, String>> registrations() {
		return new ArrayList<>(registrations);
	}

	/** Profiles stored by POST CAPool/UpdClienter.aspx, by user name. */
	public synchronized Map<String, Map<String, String>> profiles() {
		return new LinkedHashMap<>(profiles);
	}

	public synchronized List<Map<String, String>> heartbeats() {
		return new ArrayList<>(heartbeats);
	}

	/** Uploaded files by their SFilePath. */
	public synchronized Map<String, byte[]> uploads() {
		return new LinkedHashMap<>(uploads);
	}

	/** Sets the version that xml/version.xml offers (the app itself is 1.0). */
	public synchronized void setVersion(String dev, String mindev) {
		this.dev = dev;
		this.mindev = mindev;
	}

	// ---- requests ----

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().replaceFirst("^/+", "");
		boolean post = "POST".equalsIgnoreCase(x.getRequestMethod());
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = x.getRequestBody().readAllBytes();
		Map<String, String> q = form(x.getRequestURI().getRawQuery());
		List<Part> files = new ArrayList<>();
		if (type.startsWith("multipart/form-data")) {
			for (Part p : multipart(body, type)) {
				if (p.filename != null) files.add(p);
				else q.put(p.name, new String(p.data, StandardCharsets.UTF_8));
			}
		} else if (post) {
			q.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		if (path.equals("download/app.apk")) {
			send(x, 200, "application/vnd.android.package-archive", apk());
			return;
		}
		if (path.equals("CAPool/ComHtmlPage.aspx") && "AboutUS".equals(q.get("pagename"))) {
			send(x, 200, "text/plain; charset=utf-8", data.about.getBytes(StandardCharsets.UTF_8));
			return;
		}
		Xml reply;
		try {
			reply = route(path, post, q, files, x.getRequestHeaders().getFirst("Host"));
		} catch (Refused r) {
			reply = new Xml().add("result", null, "code", r.code, "msg", r.getMessage());
		}
		if (reply == null) {
			send(x, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(x, 200, "text/xml; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized Xml route(String path, boolean post, Map<String, String> q, List<Part> files, String host) {
		LocalDateTime now = LocalDateTime.now();
		switch (path) {
		case "xml/version.xml": return version(host);
		case "AMAPI/getUserSource.aspx": return userSource(q);
		case "AMAPI/useLineInfo.aspx": return lineInfo(source(q), now);
		case "AMAPI/Electricity.aspx": return electricity(source(q), q, now);
		case "AMAPI/LoadCurve.aspx": return loadCurve(source(q), now);
		case "AMAPI/MDCurve.aspx": return mdCurve(source(q), now);
		case "AMAPI/FactorCurve.aspx": return factorCurve(source(q), now);
		case "AMAPI/AlarmList.aspx": return alarmList(source(q), now);
		case "AMAPI/SystemList.aspx": return systemList();
		case "AMAPI/DGJClientLogin.aspx": return login(q);
		case "CAPool/UpdClienter.aspx": return post ? profile(q) : tokenCheck(q);
		case "CAPool/KeepHeart.aspx": return heartbeat(q, now);
		case "CAPool/PostCGMessage.aspx": return message(q);
		case "CAPool/MailSender.aspx": return mail(q);
		case "AFU2012/PostFilesTS.aspx": return post ? upload(q, files) : lock(q);
		case "CAPool/ClientRegister.aspx": return register(q);
		default: return null;
		}
	}

	private Xml version(String host) {
		String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + "/";
		Xml xml = Xml.ok().add("item", base + "download/app.apk", "title", "Android", "dev", dev, "mindev", mindev);
		for (String title : new String[] { "SexStatus", "opcategory", "workcate" }) {
			StringBuilder json = new StringBuilder("{\"ListObjs\":[");
			for (String[] o : data.options.get(title)) {
				json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
						.append("{\"sid\":\"").append(o[0]).append("\",\"tag\":\"").append(o[1]).append("\"}");
			}
			xml.add("item", json.append("]}").toString(), "title", title);
		}
		return xml;
	}

	/** A stand-in apk: fixed generated bytes. */
	private static byte[] apk() {
		byte[] b = new byte[32 * 1024];
		for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + 7);
		b[0] = 'P';
		b[1] = 'K';
		return b;
	}

	private Xml userSource(Map<String, String> q) {
		List<Source> list = data.sourcesOf(String.valueOf(q.get("customid")));
		if (list.isEmpty()) throw new Refused("404", "用户不存在");
		Xml xml = Xml.ok();
		for (Source s : list) xml.add("source", null, "sourceno", s.no, "name", s.name);
		return xml;
	}

	/** The source that customid and dyno pick, or a refusal. */
	private Source source(Map<String, String> q) {
		Source s = data.sources.get(String.valueOf(q.get("dyno")));
		if (s == null || !s.customid.equals(q.get("customid"))) throw new Refused("404", "电源编号不存在");
		return s;
	}

	private Xml lineInfo(Source s, LocalDateTime now) {
		LocalDate today = now.toLocalDate();
		return Xml.ok().add("lineinfo", null, "no", s.inline,
				"md", num(PowerData.maxDemand(s.lines, today, now)),
				"factor", num(PowerData.factor(s.lines, today)),
				"todayep", num(PowerData.energy(s.lines, today, today, null, now)),
				"monthep", num(PowerData.energy(s.lines, today.withDayOfMonth(1), today, null, now)),
				"t", num(PowerData.temperature(today, now.getHour())),
				"s", num(PowerData.humidity(today, now.getHour())));
	}

	/** Energy and charge per band, this month so far or (isthismonth=2) all of last month. */
	private Xml electricity(Source s, Map<String, String> q, LocalDateTime now) {
		LocalDate from = now.toLocalDate().withDayOfMonth(1), to = now.toLocalDate();
		if (!"1".equals(q.get("isthismonth")) && !"2".equals(q.get("isthismonth"))) throw new Refused("400", "参数错误");
		if ("2".equals(q.get("isthismonth"))) {
			from = from.minusMonths(1);
			to = from.withDayOfMonth(from.lengthOfMonth());
		}
		Xml xml = Xml.ok();
		if (!"2".equals(q.get("details"))) {
			xml.add("item", null, "name", s.name);
			bands(xml, s, s.lines, from, to, now);
			return xml;
		}
		String words = q.getOrDefault("kWords", "");
		for (Line l : s.lines) {
			if (!l.name.contains(words)) continue;
			xml.open("item", "name", l.name, "no", l.no);
			bands(xml, s, List.of(l), from, to, now);
			xml.close("item");
		}
		return xml;
	}

	private static void bands(Xml xml, Source s, List<Line> ls, LocalDate from, LocalDate to, LocalDateTime now) {
		for (Band b : s.bands) {
			double dl = PowerData.energy(ls, from, to, b, now);
			xml.add("fpginfo", null, "name", b.name, "DL", num(dl), "DF", num(dl * b.price));
		}
	}

	private Xml loadCurve(Source s, LocalDateTime now) {
		Xml xml = Xml.ok();
		LocalDate today = now.toLocalDate();
		for (int h = 0; h < PowerData.hoursOn(today, now); h++) {
			xml.add("item", null, "tm", TM.format(today.atTime(h, 0)), "psum", num(PowerData.load(s.lines, today, h)));
		}
		return xml;
	}

	private Xml mdCurve(Source s, LocalDateTime now) {
		Xml xml = Xml.ok();
		double nowmd = 0, nextmd = 0;
		for (Line l : s.lines) {
			nowmd += l.mdNow;
			nextmd += l.mdNext;
		}
		for (LocalDate d = now.toLocalDate().withDayOfMonth(1); !d.isAfter(now.toLocalDate()); d = d.plusDays(1)) {
			xml.add("item", null, "day", DAY.format(d), "md", num(PowerData.maxDemand(s.lines, d, now)));
		}
		return xml.add("mdinfo", null, "nowmd", num(nowmd), "nextmd", num(nextmd));
	}

	private Xml factorCurve(Source s, LocalDateTime now) {
		Xml items = new Xml();
		double sum = 0;
		int days = 0;
		for (LocalDate d = now.toLocalDate().withDayOfMonth(1); !d.isAfter(now.toLocalDate()); d = d.plusDays(1), days++) {
			double f = PowerData.factor(s.lines, d);
			sum += f;
			items.add("item", null, "day", DAY.format(d), "factor", num(f));
		}
		return Xml.ok().add("check", null, "lfactor", num(sum / days), "ck", num(data.ck)).append(items);
	}

	private Xml alarmList(Source s, LocalDateTime now) {
		Xml xml = Xml.ok();
		for (Alarm a : data.alarms(s, now)) {
			xml.add("item", null, "lname", a.lname, "atime", a.atime, "alevel", a.alevel, "acontent", a.acontent, "presult", "未处理");
		}
		return xml;
	}

	private Xml systemList() {
		double capacity = 0;
		for (Line l : data.lines) capacity += l.capacity;
		return Xml.ok().add("item", null, "cnum", String.valueOf(registrations.size()), "snum", String.valueOf(data.accounts.size()),
				"linenum", String.valueOf(data.lines.size()), "capacity", num(capacity));
	}

	// ---- accounts and tokens ----

	private String newToken(String user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokenUser.put(token, user);
		newestToken.put(user, token);
		return token;
	}

	/** The user whose newest login the token is, or a refusal. */
	private String user(String token) {
		String user = tokenUser.get(token);
		if (user == null) throw new Refused("401", "您的账号验证已过期，请重新登录");
		if (!token.equals(newestToken.get(user))) throw new Refused("402", "您的账号在其他设备登录");
		return user;
	}

	private Xml login(Map<String, String> q) {
		PowerData.Account a = data.account(q.get("username"));
		if (a == null || !a.pwd.equals(q.get("password"))) throw new Refused("401", "用户名或密码错误");
		return Xml.ok().add("userinfo", null, "customid", a.customid, "name", a.name, "username", a.user, "token", newToken(a.user));
	}

	private Xml tokenCheck(Map<String, String> q) {
		user(String.valueOf(q.get("token")));
		return Xml.ok();
	}

	private Xml profile(Map<String, String> q) {
		Map<String, String> p = profiles.computeIfAbsent(user(String.valueOf(q.get("token"))), k -> new LinkedHashMap<>());
		q.forEach((k, v) -> {
			if (k.startsWith("field_")) p.put(k, v);
		});
		return Xml.ok();
	}

	/** Counts the customer's alarms not yet told and gives the newest; they are then told. */
	private Xml heartbeat(Map<String, String> q, LocalDateTime now) {
		Map<String, String> beat = json(q.get("data"));
		String user = user(String.valueOf(beat.get("tok")));
		heartbeats.add(beat);
		PowerData.Account a = data.account(user);
		List<Alarm> fresh = new ArrayList<>();
		if (a != null) {
			Set<String> done = told.computeIfAbsent(a.customid, k -> new HashSet<>());
			for (Source s : data.sourcesOf(a.customid)) {
				for (Alarm al : data.alarms(s, now)) if (done.add(al.id)) fresh.add(al);
			}
			fresh.sort((x, y) -> y.atime.compareTo(x.atime));
		}
		Xml xml = Xml.ok().add("list", null, "SumRecord", String.valueOf(fresh.size()));
		if (!fresh.isEmpty()) {
			Alarm n = fresh.get(0);
			xml.add("item", n.sourceName + " " + n.lname + "：" + n.acontent, "type", "1", "atime", n.atime);
		}
		return xml;
	}

	// ---- feedback and mail ----

	private Xml message(Map<String, String> q) {
		String msg = q.getOrDefault("message", "");
		if (msg.isEmpty()) throw new Refused("400", "请输入反馈内容");
		for (Map<String, String> f : feedback) {
			if (f.get("message").equals(msg) && f.get("userid").equals(q.get("userid"))) throw new Refused("400", "该反馈已提交过，请勿重复提交");
		}
		feedback.add(pick(q, "userid", "dtoken", "message"));
		return Xml.ok();
	}

	private Xml mail(Map<String, String> q) {
		if (q.getOrDefault("mailto", "").isEmpty()) throw new Refused("400", "缺少收件人");
		outbox.add(pick(q, "mailto", "subject", "msgbody"));
		return Xml.ok().add("inf", "邮件已发送", "id", String.valueOf(outbox.size()), "mailto", q.get("mailto"));
	}

	private static Map<String, String> pick(Map<String, String> q, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys) m.put(k, q.getOrDefault(k, ""));
		return m;
	}

	// ---- registration: lock, upload, register ----

	private Xml lock(Map<String, String> q) {
		if (q.getOrDefault("DeviceToken", "").isEmpty()) throw new Refused("400", "缺少设备标识");
		Lock l = new Lock();
		l.licence = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		String id = UUID.randomUUID().toString();
		locks.put(id, l);
		return new Xml().add("result", l.licence, "code", "200", "msg", "成功", "AppLockID", id);
	}

	private Xml upload(Map<String, String> q, List<Part> files) {
		Lock l = locks.get(q.get("AppLockID"));
		if (l == null || !l.licence.equals(q.get("LicenseID")) || files.isEmpty() || files.get(0).data.length == 0) {
			throw new Refused("400", "上传凭证不匹配");
		}
		Part f = files.get(0);
		l.file = "upload/" + q.get("AppLockID") + "/" + f.filename.replaceAll(".*[/\\\\]", "");
		uploads.put(l.file, f.data);
		return Xml.ok().add("item", null, "SFilePath", l.file);
	}

	private Xml register(Map<String, String> q) {
		Map<String, String> d = json(q.get("data"));
		Lock l = locks.get(d.get("sid"));
		if (l == null || l.file == null || l.used) throw new Refused("400", "注册凭证无效，请重新上传证件");
		String uid = d.getOrDefault("uid", "");
		if (uid.isEmpty() || newestToken.containsKey(uid) || data.account(uid) != null) throw new Refused("400", "用户名已存在");
		for (Map<String, String> r : registrations) if (r.get("uid").equals(uid)) throw new Refused("400", "用户名已存在");
		l.used = true;
		d.put("file", l.file);
		registrations.add(d);
		return Xml.ok().add("userinf", null, "uid", uid, "token", newToken(uid));
	}

	// ---- wire helpers ----

	/** Numbers as the app shows them: at most 2 decimals (3 below 1), no trailing zeros. */
	static String num(double v) {
		return BigDecimal.valueOf(v).setScale(Math.abs(v) < 1 ? 3 : 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	/** A query or x-www-form-urlencoded body (UTF-8). */
	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null) return m;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

	/** A flat JSON object such as the app's `data` field, values as strings. */
	static Map<String, String> json(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null) return m;
		for (Matcher x = PAIR.matcher(s); x.find();) m.put(unescape(x.group(1)), x.group(2) != null ? unescape(x.group(2)) : x.group(3));
		return m;
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (c == 'n') c = '\n';
				else if (c == 't') c = '\t';
				else if (c == 'r') c = '\r';
			}
			b.append(c);
		}
		return b.toString();
	}

	/** One part of a multipart/form-data body. */
	private static final class Part {
		String name, filename;
		byte[] data;
	}

	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static List<Part> multipart(byte[] body, String type) {
		String boundary = "--" + type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so bytes survive
		List<Part> parts = new ArrayList<>();
		for (String chunk : all.split(Pattern.quote(boundary))) {
			int sep = chunk.indexOf("\r\n\r\n");
			if (sep < 0) continue;
			String head = new String(chunk.substring(0, sep).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			String value = chunk.substring(sep + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
			Part p = new Part();
			p.name = n.find() ? n.group(1) : "";
			p.filename = f.find() ? f.group(1) : null;
			p.data = value.getBytes(StandardCharsets.ISO_8859_1);
			parts.add(p);
		}
		return parts;
	}

	/** A reply: records as elements (fields as attributes, field text as element text) in one root. */
	private static final class Xml {
		private final StringBuilder b = new StringBuilder();

		static Xml ok() {
			return new Xml().add("result", null, "code", "200", "msg", "成功");
		}

		Xml open(String tag, String... kv) {
			return element(tag, kv).append(">");
		}

		Xml close(String tag) {
			return append("</" + tag + ">");
		}

		/** A record; text null means an empty element. */
		Xml add(String tag, String text, String... kv) {
			element(tag, kv);
			return text == null ? append("/>") : append(">").append(escape(text, false)).close(tag);
		}

		private Xml element(String tag, String... kv) {
			b.append('<').append(tag);
			for (int i = 0; i < kv.length; i += 2) b.append(' ').append(kv[i]).append("=\"").append(escape(kv[i + 1], true)).append('"');
			return this;
		}

		Xml append(Object more) {
			b.append(more instanceof Xml ? ((Xml) more).b : more);
			return this;
		}

		private static String escape(String s, boolean attr) {
			StringBuilder e = new StringBuilder();
			for (char c : String.valueOf(s).toCharArray()) {
				if (c == '&') e.append("&amp;");
				else if (c == '<') e.append("&lt;");
				else if (c == '>') e.append("&gt;");
				else if (attr && c == '"') e.append("&quot;");
				else if (attr && c < ' ') e.append("&#").append((int) c).append(';');
				else e.append(c);
			}
			return e.toString();
		}

		@Override
		public String toString() {
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>" + b + "</root>";
		}
	}
}
