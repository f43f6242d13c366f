/*
 * Drives the file server started from TransferActivity over real sockets on port 8089, the way a
 * desktop browser would. Each test seeds the SD card folder, launches the activity, taps the start
 * button and waits for the port. It then sends raw HTTP and splits each reply into header and
 * body. Page cells are parsed into icon number, name and link, and links taken from one page are
 * sent back as the next request, so browsing, download and upload all go through the server's own
 * URLs. Progress for large transfers is read from the activity's down_info view after the main
 * looper runs.
 */
package com.android.carl.trans;

import static com.android.carl.trans.Phone.SDCARD;
import static com.android.carl.trans.Phone.get;
import static com.android.carl.trans.Phone.turn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 电脑浏览器对手机上 8089 端口的服务 */
@RunWith(RobolectricTestRunner.class)
public class FileServerTest extends Phone {
	/**
	 * Kept so tests can read views that the server updates during transfers.
	 */
	TransferActivity activity;

	@Before
	public void startServer() throws IOException {
		new File(SDCARD, "b_dir").mkdir();
		new File(SDCARD, "a_dir").mkdir();
		write(new File(SDCARD, "a_dir/inner.txt"), "inner".getBytes());
		write(new File(SDCARD, "z.pdf"), "%PDF z".getBytes());
		write(new File(SDCARD, "a.txt"), "text a".getBytes());
		// Stored in the inherited field so that Phone.tearDown stops the activity and waits for
		// the port to close.
		controller = Phone.launch();
		activity = controller.get();
		Phone.tap(activity, R.id.bt);
		// Setup fails if the port does not accept a connection within the five seconds portOpens
		// allows.
		assertTrue(Phone.portOpens(true));
	}

	static void write(File file, byte[] data) throws IOException {
		Files.write(file.toPath(), data);
	}

	static String header(byte[] response) {
		// ISO-8859-1 maps each byte to exactly one char, so string indices equal byte offsets even
		// in binary bodies.
		String text = new String(response, StandardCharsets.ISO_8859_1);
		return text.substring(0, text.indexOf("\r\n\r\n"));
	}

	static byte[] body(byte[] response) {
		// The +4 skips the blank line. If the reply has no blank line, indexOf gives -1 and the
		// body starts at byte 3.
		int start = new String(response, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n") + 4;
		return Arrays.copyOfRange(response, start, response.length);
	}

	/**
	 * Fails unless the status line is 200, then decodes the body as UTF-8, since pages carry
	 * Chinese labels and names.
	 */
	static String page(byte[] response) {
		assertTrue(header(response).startsWith("HTTP/1.1 200 OK"));
		return new String(body(response), StandardCharsets.UTF_8);
	}

	/** 页面上每一格：图标编号、链接、名字 */
	static List<String> cells(String page) {
		List<String> cells = new ArrayList<>();
		// Group 1 is the icon digit, group 2 the href and group 3 the visible name. Each cell is
		// stored as "icon name href", and link later splits on spaces, so this only works while
		// names and hrefs contain no spaces.
		Matcher m = Pattern.compile("<img src=\"9\\*@IC(\\d)\"></img></td><td width=\"200\"><a href=\"([^\"]*)\">([^<]*)</a>").matcher(page);
		while (m.find())
			cells.add(m.group(1) + " " + m.group(3) + " " + m.group(2));
		return cells;
	}

	static String link(String page, String name) {
		for (String cell : cells(page))
			if (cell.split(" ")[1].equals(name))
				return "/" + cell.split(" ")[2];
		throw new AssertionError(name + " not on page");
	}

	@Test
	public void browseListsFoldersFirstWithTheirIconsAndLinks() throws IOException {
		String page = page(get("/"));
		// Every listing carries the upload form, whose action is the path post() sends to, and the
		// link back up.
		assertTrue(page.contains("action=\"9*@TF\"") && page.contains("<a href=\"9*@UP\">返回上层</a>"));
		List<String> cells = cells(page);
		// Only the four entries written in setup appear, because setUp emptied the card first.
		assertEquals(4, cells.size());
		// Folder paths appear in links with every / written as %2F. For example,
		// /x/target/test-sdcard becomes %2Fx%2Ftarget%2Ftest-sdcard.
		String dir = SDCARD.getPath().replace("/", "%2F");
		// Folders come first and in name order, so a_dir precedes b_dir. The order of the files is
		// not checked, hence anyMatch below.
		assertEquals("4 a_dir 9*@IF" + dir + "0*@01*@a_dir", cells.get(0));
		assertTrue(cells.get(1).startsWith("4 b_dir 9*@IF"));
		// The .txt file gets icon 0 and the .pdf icon 2. The icon test below shows that icon n is
		// raw picture p n.
		assertTrue(cells.stream().anyMatch(c -> c.startsWith("0 a.txt 9*@OF" + dir + "0*@")));
		assertTrue(cells.stream().anyMatch(c -> c.startsWith("2 z.pdf 9*@OF")));
		// Counting the <tr> splits shows four cells laid out in two rows.
		assertEquals(2, page.split("<tr>").length - 1);
	}

	@Test
	public void folderLinkOpensTheFolderAndUpGoesBack() throws IOException {
		// Following the folder's own link makes a_dir the server's current folder, and the page
		// shows its full path.
		String inner = page(get(link(page(get("/")), "a_dir")));
		assertTrue(inner.contains(new File(SDCARD, "a_dir").getPath()));
		assertEquals(1, cells(inner).size());
		assertTrue(cells(inner).get(0).startsWith("0 inner.txt 9*@OF"));
		// The server remembers the folder it last listed, so a bare up request after opening a_dir
		// lists the root again.
		String up = page(get("/9*@UP"));
		assertEquals(cells(page(get("/"))), cells(up));
	}

	@Test
	public void downloadSendsTheBytesWithTheirTypeAndBigOnesShowProgress() throws IOException {
		byte[] pdf = get(link(page(get("/")), "z.pdf"));
		// Matched exactly as the server writes it, with no space after the colon.
		assertTrue(header(pdf).contains("Content-Type:application/pdf"));
		assertArrayEquals("%PDF z".getBytes(), body(pdf));

		// 1,500,000 bytes from a seeded Random, so every run sends the same data and the transfer
		// is large enough to show progress.
		byte[] data = new byte[1500000];
		new Random(1).nextBytes(data);
		write(new File(SDCARD, "big.bin"), data);
		byte[] big = get(link(page(get("/")), "big.bin"));
		assertTrue(header(big).contains("Content-Type:application/x-download"));
		assertArrayEquals(data, body(big));
		// Lets the main looper run the posted view updates before they are read.
		turn(0);
		TextView info = (TextView) activity.findViewById(R.id.down_info);
		// The view keeps the last progress text, the label plus the file's full path, even though
		// the view is hidden once the transfer ends.
		assertTrue(info.getText().toString().startsWith("正在上传\n" + new File(SDCARD, "big.bin").getPath()));
		assertEquals(View.GONE, info.getVisibility());
		assertEquals("传输完成", ShadowToast.getTextOfLatestToast());
	}

	static byte[] post(String name, byte[] data) {
		// A fixed boundary; the server has to find it in the body to know where the file ends.
		String boundary = "----FormBoundary7MA4YWxk";
		String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"Name\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
		String tail = "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"submit\"\r\n\r\n上传\r\n--" + boundary + "--\r\n";
		byte[] h = head.getBytes(StandardCharsets.UTF_8), t = tail.getBytes(StandardCharsets.UTF_8);
		// Content-Length counts only the multipart body, that is head, file bytes and tail, and
		// not the request line or headers.
		String request = "POST /9*@TF HTTP/1.1\r\nHost: 127.0.0.1:8089\r\nContent-Length: " + (h.length + data.length + t.length)
				+ "\r\nContent-Type: multipart/form-data; boundary=" + boundary + "\r\n\r\n";
		byte[] r = request.getBytes(StandardCharsets.UTF_8);
		// copyOf pads with zeros to the full size, then head, data and tail are copied in after
		// the request headers, in that order.
		byte[] all = Arrays.copyOf(r, r.length + h.length + data.length + t.length);
		System.arraycopy(h, 0, all, r.length, h.length);
		System.arraycopy(data, 0, all, r.length + h.length, data.length);
		System.arraycopy(t, 0, all, r.length + h.length + data.length, t.length);
		return all;
	}

	/**
	 * Opening a_dir before posting makes it the shown folder, and the upload must land there.
	 */
	@Test
	public void uploadSavesTheFileInTheShownFolderAndAnswersWithItsPage() throws IOException {
		get(link(page(get("/")), "a_dir"));
		byte[] data = "upload test 18 byt".getBytes();
		// exchange reads until the server closes the connection, so the whole reply page comes
		// back.
		String page = page(Phone.exchange("127.0.0.1", post("up.txt", data)));
		assertArrayEquals(data, Files.readAllBytes(new File(SDCARD, "a_dir/up.txt").toPath()));
		assertTrue(cells(page).stream().anyMatch(c -> c.startsWith("0 up.txt 9*@OF")));
	}

	@Test
	public void bigUploadIsSavedWholeAndShowsProgress() throws IOException {
		// 1,300,000 bytes seeded with 2. Arbitrary byte values must come through unchanged, since
		// the file ends only at the boundary.
		byte[] data = new byte[1300000];
		new Random(2).nextBytes(data);
		page(Phone.exchange("127.0.0.1", post("big.bin", data)));
		assertArrayEquals(data, Files.readAllBytes(new File(SDCARD, "big.bin").toPath()));
		turn(0);
		TextView info = (TextView) activity.findViewById(R.id.down_info);
		// For uploads, the progress text names the file as the browser sent it, not as a full
		// path.
		assertTrue(info.getText().toString().startsWith("正在下载\nbig.bin\n"));
		assertEquals(View.GONE, info.getVisibility());
		assertEquals("传输完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void iconsAndFaviconAreTheRawImages() throws IOException {
		// Icon n must be raw resource p n, byte for byte, for n from 0 to 7.
		int[] raws = { R.raw.p0, R.raw.p1, R.raw.p2, R.raw.p3, R.raw.p4, R.raw.p5, R.raw.p6, R.raw.p7 };
		for (int i = 0; i < raws.length; i++) {
			byte[] icon = get("/9*@IC" + i);
			assertTrue(header(icon).startsWith("HTTP/1.1 200 OK"));
			assertArrayEquals(raw(raws[i]), body(icon));
		}
		byte[] favicon = get("/favicon.ico");
		assertTrue(header(favicon).startsWith("HTTP/1.1 200 OK"));
		assertArrayEquals(raw(R.raw.favicon), body(favicon));
	}

	/**
	 * Reads the expected bytes straight from the app's raw resources.
	 */
	byte[] raw(int id) throws IOException {
		try (InputStream in = activity.getResources().openRawResource(id)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aSecondClientAddressIsTurnedAwayWhileTheFirstHoldsTheServer() throws IOException {
		page(get("/"));
		byte[] request = "GET / HTTP/1.1\r\nHost: 127.0.0.1:8089\r\n\r\n".getBytes();
		assertEquals(0, Phone.exchange("127.0.0.2", request).length);
		page(get("/"));
	}
}
