/*
 * Stands in for the database behind the app's own server: it loads the plain files under
 * server-data/ and derives every reading from them by fixed formulas.
 */
package localserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class PowerData {

	static final class Account {
		String user, pwd, customid, name;
	}

	static final class Band {
		String name;
		double price;
		final boolean[] hours = new boolean[24];
	}

	static final class Source {
		String customid, no, name, inline;
		List<Band> bands;
		final List<Line> lines = new ArrayList<>();
	}

	static final class Line {
		Source src;
		String no, name;
		double capacity, mdNow, mdNext, pf;
		double[] profile = new double[24];
		int seed;
	}

	static final class Alarm {
		String id, sourceName, lname, atime, alevel, acontent;
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final List<Account> accounts = new ArrayList<>();
	final Map<String, Source> sources = new LinkedHashMap<>();
	final List<Line> lines = new ArrayList<>();
	/** Registration form choices: item title to {sid, tag} rows, in file order. */
	final Map<String, List<String[]>> options = new LinkedHashMap<>();
	final Properties settings = new Properties();
	final double ck;
	final String about;

	PowerData() {
		for (String[] r : table("accounts.txt")) {
			Account a = new Account();
			a.user = r[0];
			a.pwd = r[1];
			a.customid = r[2];
			a.name = r[3];
			accounts.add(a);
		}
		Map<String, List<Band>> tariffs = new LinkedHashMap<>();
		for (String[] r : table("tariffs.txt")) {
			Band b = new Band();
			b.name = r[1];
			b.price = Double.parseDouble(r[2]);
			for (String span : r[3].split(",")) {
				String[] se = span.trim().split("-");
				for (int h = Integer.parseInt(se[0]); h < Integer.parseInt(se[1]); h++) b.hours[h] = true;
			}
			tariffs.computeIfAbsent(r[0], k -> new ArrayList<>()).add(b);
		}
		for (String[] r : table("sources.txt")) {
			Source s = new Source();
			s.customid = r[0];
			s.no = r[1];
			s.name = r[2];
			s.inline = r[3];
			s.bands = tariffs.get(r[4]);
			sources.put(s.no, s);
		}
		for (String[] r : table("lines.txt")) {
			Line l = new Line();
			l.src = sources.get(r[0]);
			l.no = r[1];
			l.name = r[2];
			l.capacity = Double.parseDouble(r[3]);
			l.mdNow = Double.parseDouble(r[4]);
			l.mdNext = Double.parseDouble(r[5]);
			l.pf = Double.parseDouble(r[6]);
			String[] p = r[7].split(",");
			for (int h = 0; h < 24; h++) l.profile[h] = Double.parseDouble(p[h].trim());
			l.seed = lines.size();
			l.src.lines.add(l);
			lines.add(l);
		}
		for (String[] r : table("options.txt")) {
			options.computeIfAbsent(r[0], k -> new ArrayList<>()).add(new String[] { r[1], r[2] });
		}
		try (InputStream in = open("server.properties")) {
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			about = new String(open("about.txt").readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^#.*\\R", "").trim();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ck = Double.parseDouble(settings.getProperty("ck"));
	}

	private static InputStream open(String name) {
		InputStream in = AppServer.class.getResourceAsStream("/server-data/" + name);
		if (in == null) throw new IllegalStateException("server-data/" + name + " is not on the classpath");
		return in;
	}

	/** Rows of a '|'-separated file, skipping blank lines and '#' comments. */
	private static List<String[]> table(String name) {
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(open(name), StandardCharsets.UTF_8))) {
			for (String s; (s = r.readLine()) != null;) {
				if (s.trim().isEmpty() || s.trim().startsWith("#")) continue;
				String[] f = s.split("\\|");
				for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
				rows.add(f);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}

	Account account(String user) {
		for (Account a : accounts) if (a.user.equals(user)) return a;
		return null;
	}

	List<Source> sourcesOf(String customid) {
		List<Source> list = new ArrayList<>();
		for (Source s : sources.values()) if (s.customid.equals(customid)) list.add(s);
		return list;
	}

	// ---- readings: fixed formulas over the profile and the date ----

	/** Hours of a day that have readings by now: all of a past day, today up to the current hour. */
	static int hoursOn(LocalDate d, LocalDateTime now) {
		int c = d.compareTo(now.toLocalDate());
		return c < 0 ? 24 : c == 0 ? now.getHour() + 1 : 0;
	}

	/** Average load in kW of a line during hour h of day d (so also its energy in kWh that hour). */
	static double load(Line l, LocalDate d, int h) {
		long e = d.toEpochDay();
		double v = l.profile[h] * (1 + 0.12 * Math.sin(0.9 * e + l.seed)) * (1 + 0.05 * Math.sin(1.7 * e + 0.8 * h + l.seed));
		return Math.round(v * 100) / 100.0;
	}

	static double load(List<Line> ls, LocalDate d, int h) {
		double sum = 0;
		for (Line l : ls) sum += load(l, d, h);
		return sum;
	}

	/** Energy of the lines from day 'from' to day 'to' (both included) in the hours of a band, or all hours when band is null. */
	static double energy(List<Line> ls, LocalDate from, LocalDate to, Band band, LocalDateTime now) {
		double sum = 0;
		for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
			for (int h = 0; h < hoursOn(d, now); h++) if (band == null || band.hours[h]) sum += load(ls, d, h);
		}
		return sum;
	}

	/** Highest hourly load of the lines on a day (the day's maximum demand). */
	static double maxDemand(List<Line> ls, LocalDate d, LocalDateTime now) {
		double max = 0;
		for (int h = 0; h < hoursOn(d, now); h++) max = Math.max(max, load(ls, d, h));
		return max;
	}

	/** A line's power factor for a day. */
	static double factor(Line l, LocalDate d) {
		return Math.round((l.pf + 0.04 * Math.sin(1.3 * d.toEpochDay() + 2 * l.seed)) * 1000) / 1000.0;
	}

	static double factor(List<Line> ls, LocalDate d) {
		double sum = 0;
		for (Line l : ls) sum += factor(l, d);
		return ls.isEmpty() ? 0 : sum / ls.size();
	}

	static double temperature(LocalDate d, int h) {
		return 17 + 10 * Math.sin(2 * Math.PI * (d.getDayOfYear() - 105) / 365) + 4 * Math.sin(2 * Math.PI * (h - 9) / 24);
	}

	static double humidity(LocalDate d, int h) {
		return 65 - 15 * Math.sin(2 * Math.PI * (h - 9) / 24) + 5 * Math.sin(d.toEpochDay());
	}

	/**
	 * A source's alarms over the last 31 days up to now, newest first: a line whose hourly load
	 * went over its declared maximum demand, or whose power factor was under ck.
	 */
	List<Alarm> alarms(Source s, LocalDateTime now) {
		List<Alarm> list = new ArrayList<>();
		for (LocalDate d = now.toLocalDate().minusDays(30); !d.isAfter(now.toLocalDate()); d = d.plusDays(1)) {
			int hours = hoursOn(d, now);
			for (Line l : s.lines) {
				int peak = 0;
				for (int h = 1; h < hours; h++) if (load(l, d, h) > load(l, d, peak)) peak = h;
				if (load(l, d, peak) > l.mdNow) {
					list.add(alarm(s, l, d.atTime(peak, 0), "md", "重要",
							"最大需量" + AppServer.num(load(l, d, peak)) + "kW，超过申报值" + AppServer.num(l.mdNow) + "kW"));
				}
				if (factor(l, d) < ck) {
					list.add(alarm(s, l, d.atTime(hours - 1, 0), "pf", "一般",
							"功率因数" + AppServer.num(factor(l, d)) + "，低于考核标准" + AppServer.num(ck)));
				}
			}
		}
		list.sort(Comparator.comparing((Alarm a) -> a.atime).reversed());
		return list;
	}

	private static Alarm alarm(Source s, Line l, LocalDateTime t, String kind, String level, String content) {
		Alarm a = new Alarm();
		a.id = s.no + "/" + l.no + "/" + kind + "/" + t.toLocalDate();
		a.sourceName = s.name;
		a.lname = l.name;
		a.atime = TIME.format(t);
		a.alevel = level;
		a.acontent = content;
		return a;
	}
}
