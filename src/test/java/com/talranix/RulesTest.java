/*
 * Checks, under Robolectric, the helper rules the screens rely on. Resolve turns XML into record
 * lists and JSON text into maps and lists. Parse turns loose values into numbers, booleans, maps
 * and lists, falling back to zero or empty. The request threads pick their message codes by
 * outcome. The request tests start several threads against one Recorder handler, collect each
 * reply's Message.what, and sort the codes before comparing them, because the threads finish in
 * any order. The app context, the server, waitFor and Condition are inherited from AppTest.
 */
package com.talranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talranix.dianguanjia.R;
import com.talranix.thread.GetDataThread;
import com.talranix.thread.GetStringDataThread;
import com.talranix.thread.PostDataThread;
import com.talranix.thread.PostFileThread;
import com.talranix.thread.PostStringDataThread;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: Resolve (wire format), Parse, and the request classes' codes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {
	/**
	 * Port 1 on loopback refuses connections, so every request class aimed here takes its
	 * network-failure path.
	 */
	private static final String CLOSED = "http://127.0.0.1:1/x";
	private final Resolve resolve = Resolve.getInstance();
	private final Parse parse = Parse.getInstance();

	// ---- Resolve ----

	@Test
	public void resolveFindsRecordsAtAnyDepthAndGivesEachItemItsOwnChildren() throws Exception {
		// One document covers several cases: a fpginfo at the root, fpginfo nested in an item, an
		// item with no children, and an item holding both text and a child.
		String xml = "<root><result code=\"200\" msg=\"ok\"/><fpginfo name=\"总\"/>"
				+ "<item name=\"A\"><fpginfo name=\"峰\" DL=\"1.5\"/><fpginfo name=\"平\"/></item>"
				+ "<item name=\"B\"/><item name=\"C\"> 说明 <fpginfo name=\"谷\"/></item></root>";
		// resolveXML reads a byte stream, so the string is encoded as UTF-8 to keep the Chinese
		// names intact.
		Map<String, Map<String, Object>> map = resolve
				.resolveXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Looking up a tag alone flattens every occurrence in document order, whether it sits at
		// the root or inside an item, giving four records here.
		assertEquals(Arrays.asList("总", "峰", "平", "谷"), names(resolve.getList(map, "fpginfo")));
		// Attributes come back as their string text, so DL is "1.5" rather than a number; index 1
		// is the first nested record.
		assertEquals("1.5", resolve.getList(map, "fpginfo").get(1).get("DL"));

		// Given a second tag, each item record carries the child records of that tag found inside
		// it, under the key subList.
		List<Map<String, Object>> items = resolve.getList(map, "item", "fpginfo");
		assertEquals(Arrays.asList("A", "B", "C"), names(items));
		assertEquals(Arrays.asList("峰", "平"), names(items.get(0).get("subList")));
		// Item B has no children, yet its subList is present and empty rather than null; names
		// would throw on null.
		assertEquals(Collections.emptyList(), names(items.get(1).get("subList")));
		assertEquals(Arrays.asList("谷"), names(items.get(2).get("subList")));
		// Text directly inside an element is trimmed of surrounding whitespace and stored under
		// the key text, next to subList.
		assertEquals("说明", items.get(2).get("text"));

		// A tag that never occurs gives null, not an empty list, with or without a child tag, so
		// callers must check for null.
		assertNull(resolve.getList(map, "alarm"));
		assertNull(resolve.getList(map, "alarm", "fpginfo"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void jsonReadsNestedObjectsAndArrays() {
		// json returns Object: a JSON object becomes a Map and an array becomes a List of maps,
		// hence the casts.
		Map<String, Object> obj = (Map<String, Object>) resolve
				.json("{\"ListObjs\":[{\"sid\":\"1\",\"tag\":\"男\"},{\"sid\":2}],\"n\":null}");
		List<Map<String, Object>> list = (List<Map<String, Object>>) obj.get("ListObjs");
		assertEquals("男", list.get(0).get("tag"));
		// A JSON number keeps a non-string type, which is why sid 2 is read through parseInt
		// instead of being compared to "2".
		assertEquals(2, parse.parseInt(list.get(1).get("sid")));
		// A JSON null keeps its key with a null value, so containsKey is true while get returns
		// null.
		assertTrue(obj.containsKey("n"));
		assertNull(obj.get("n"));
		// Truncated or non-JSON text gives null instead of throwing.
		assertNull(resolve.json("{\"a\":"));
		assertNull(resolve.json("not json {"));
	}

	// ---- Parse ----

	@Test
	public void parseRoundsHalfUpByPatternAndFallsBackToZero() {
		// what the screens show: String.valueOf of the rounded figure
		assertEquals("2.68", String.valueOf(parse.parseDouble(2.675f, "#.##")));
		// The double 2.675 is stored slightly below 2.675, so getting 2.68 shows the half-up
		// rounding works from the number's decimal form, not its exact binary value.
		assertEquals("2.68", String.valueOf(parse.parseDouble(2.675, "#.##")));
		// Strings are accepted too: 1.0005 rounded to three places is 1.001, the half rounding up.
		assertEquals("1.001", String.valueOf(parse.parseDouble("1.0005", "#.###")));
		// The result is a double, so trailing zeros vanish: 12345.004 rounds to 12345.00 and
		// prints as 12345.0.
		assertEquals("12345.0", String.valueOf(parse.parseDouble("12345.004", "#.##")));
		// -0.001 rounds to zero and prints as 0.0, not -0.0, so no minus sign survives rounding to
		// zero.
		assertEquals("0.0", String.valueOf(parse.parseDouble("-0.001", "#.##")));
		// null, empty and non-numeric input fall back to 0 in each numeric parser instead of
		// throwing.
		for (Object bad : new Object[] { null, "", "abc" }) {
			assertEquals(0, parse.parseDouble(bad, "#.##"), 0);
			assertEquals(0, parse.parseDouble(bad), 0);
			assertEquals(0, parse.parseInt(bad));
			assertEquals(0, parse.parseFloat(bad), 0);
		}
		// parseInt trims spaces and drops the fraction: " 12.7 " gives 12, not 13.
		assertEquals(12, parse.parseInt(" 12.7 "));
		assertEquals(1.5f, parse.parseFloat("1.5"), 0);
		// isNull maps null to the empty string.
		assertEquals("", parse.isNull(null));
	}

	@Test
	public void parseBool() {
		// True values are a Boolean true, "true" in any letter case, and "1"; the assertion
		// message names the value that failed.
		for (Object yes : new Object[] { true, "true", "TRUE", "1" }) {
			assertTrue(String.valueOf(yes), parse.parseBool(yes));
		}
		// Everything else is false, including null, "0", "yes" and the empty string.
		for (Object no : new Object[] { false, null, "0", "yes", "" }) {
			assertFalse(String.valueOf(no), parse.parseBool(no));
		}
	}

	@Test
	public void parseMapAndListTakeJsonTextOrParsedObjects() {
		// parseMap parses JSON text into a Map, nested objects included.
		assertEquals("1", ((Map<?, ?>) parse.parseMap("{\"a\":{\"b\":\"1\"}}").get("a")).get("b"));
		Map<String, Object> map = new HashMap<String, Object>();
		// A value that is already a Map comes back as the same instance, not a copy.
		assertSame(map, parse.parseMap(map));
		// Array text and null give an empty map rather than null, so callers can read the result
		// without a check.
		assertTrue(parse.parseMap("[1]").isEmpty());
		assertTrue(parse.parseMap(null).isEmpty());

		// parseList mirrors parseMap: JSON array text becomes a list of maps.
		assertEquals("1", parse.parseList("[{\"sid\":\"1\"}]").get(0).get("sid"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(map);
		// A list that is already built is passed through, so its elements are the same objects.
		assertSame(map, parse.parseList(list).get(0));
		// Object text and plain text both give an empty list.
		assertTrue(parse.parseList("{}").isEmpty());
		assertTrue(parse.parseList("x").isEmpty());
	}

	// ---- request classes: ok 1, network 2, data 3 ----

	@Test
	public void unreachableServerSendsTheNetworkCode() throws Exception {
		// One handler collects the replies of all five request classes; each class gets its own
		// codes, so the sorted list shows which code each one sent.
		Recorder h = new Recorder();
		// PostFileThread is given a real file path; an empty file in the cache directory is enough
		// here.
		File file = new File(app.getCacheDir(), "up.jpg");
		file.createNewFile();
		// The arguments after the handler are the success, network and data codes, in the order of
		// the section heading; the POST classes take fewer codes.
		new GetDataThread(app, CLOSED, h, 1, 2, 3).start();
		new GetStringDataThread(app, CLOSED, h, 1, 2, 3).start();
		new PostDataThread(CLOSED, new HashMap<String, String>(), h, 11, 12).start();
		new PostFileThread(CLOSED, new HashMap<String, String>(), Arrays.asList(file.getPath()), 21, 22, -1,
				"image/jpeg", h).start();
		new PostStringDataThread(CLOSED, "x", h, 31, 32, false).start();
		// Replies arrive in any order, so the test waits for five messages and sorts them before
		// comparing.
		h.await(5);
		Collections.sort(h.whats);
		// Each class sent its network code: 2 twice for the two GET classes, then 12, 22 and 32.
		assertEquals(Arrays.asList(2, 2, 12, 22, 32), h.whats);
	}

	@Test
	public void plainTextReplyIsADataErrorForXmlButTheTextForStringRequests() throws Exception {
		// The about page answers with plain text rather than XML.
		String path = "CAPool/ComHtmlPage.aspx?pagename=AboutUS";
		Recorder xml = new Recorder(), text = new Recorder();
		new GetDataThread(app, path, xml, 1, 2, 3).start();
		new GetStringDataThread(app, path, text, 1, 2, 3).start();
		xml.await(1);
		text.await(1);
		// The XML request cannot parse the text and sends the data code 3, while the string
		// request sends the success code 1.
		assertEquals(Arrays.asList(3), xml.whats);
		assertEquals(Arrays.asList(1), text.whats);
		// The string request's message object is the reply body, equal to a direct UTF-8 read of
		// the same page.
		assertEquals(fetch(path), text.objs.get(0));
	}

	@Test
	public void httpErrorSendsTheNetworkCodeAndMinusOneSendsNothing() throws Exception {
		// The server has no such page, so the reply is an HTTP error rather than a refused
		// connection.
		String path = "AMAPI/NoSuchPage.aspx";
		Recorder h = new Recorder();
		new GetDataThread(app, path, h, 1, 2, 3).start();
		new GetStringDataThread(app, path, h, 1, 2, 3).start();
		new PostDataThread(path, new HashMap<String, String>(), h, 11, 12).start();
		new PostStringDataThread(path, "x", h, 31, 32, false).start();
		h.await(4);
		Collections.sort(h.whats);
		// For every class tried, an HTTP error status counts as a network failure, not a data
		// error: 2, 2, 12 and 32.
		assertEquals(Arrays.asList(2, 2, 12, 32), h.whats);

		// Passing -1 as the network code sends no message, both for an HTTP error and for a
		// refused connection.
		Recorder none = new Recorder();
		Thread[] threads = { new GetDataThread(app, path, none, 1, -1, 3),
				new PostDataThread(path, new HashMap<String, String>(), none, 11, -1),
				new GetDataThread(app, CLOSED, none, 1, -1, 3) };
		for (Thread t : threads) {
			t.start();
		}
		for (Thread t : threads) {
			// With no message to wait for, each thread is joined with a ten-second cap, then the
			// main looper is idled so any posted message reaches the handler before the empty
			// check.
			t.join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), none.whats);
	}

	/**
	 * Casts each record to a map and collects its name attribute in order; it throws if records is
	 * null.
	 */
	private static List<Object> names(Object records) {
		List<Object> names = new ArrayList<Object>();
		for (Object r : (List<?>) records) {
			names.add(((Map<?, ?>) r).get("name"));
		}
		return names;
	}

	/** The reply text, read the plain way. */
	private String fetch(String path) throws Exception {
		// Prefixes the ip string resource to the relative path, the same base the request threads
		// are given relative paths against here.
		HttpURLConnection conn = (HttpURLConnection) new URL(app.getString(R.string.ip) + path).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Records the codes and objects it is sent, in order. */
	private static class Recorder extends Handler {
		/**
		 * whats and objs are filled together, so index i in each comes from the same message.
		 */
		final List<Integer> whats = new ArrayList<Integer>();
		final List<Object> objs = new ArrayList<Object>();

		public void handleMessage(Message msg) {
			// Runs on the looper the handler was created on, so both lists are appended from that
			// one thread.
			whats.add(msg.what);
			objs.add(msg.obj);
		}

		/**
		 * Waits through waitFor until at least count messages have arrived; extra messages do not
		 * end the wait with an error, so the later assertion on the list catches them.
		 */
		void await(final int count) {
			waitFor(new Condition() {
				public boolean holds() {
					return whats.size() >= count;
				}
			});
		}
	}
}
