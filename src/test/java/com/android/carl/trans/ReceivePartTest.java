/*
 * Calls FileServer.receivePart directly with a boundary set by hand. The buffer already holds the
 * first bytes of a multipart body, and a stream supplies the rest. The first test tries every cut
 * point, with and without spare room in the buffer, and requires the saved file to be exactly the
 * bytes before the boundary line. The second test requires a stream that fails mid-part to end the
 * call, with the bytes already read written only once.
 */
package com.android.carl.trans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceivePartTest {

	/** 上传的数据在分割线前结束，无论读到的一段在哪里断开，缓冲区是满的还是只读了一部分 */
	@Test
	public void theFileEndsBeforeTheNextBoundaryWhereverAReadEnds() throws IOException {
		Phone.insertEmptySdcard();
		FileServer server = new FileServer(8089, RuntimeEnvironment.getApplication());
		// The separator lines in the body are -- followed by this value, for example ------B7.
		server.boundary = "----B7";
		// The data ends in \r\n----B, which is a prefix of the boundary line, so a partial match
		// must be treated as data once more bytes show it is not the boundary.
		byte[] data = "file data -- \r\n----B".getBytes();
		byte[] body = (new String(data) + "\r\n------B7\r\nContent-Disposition: form-data; name=\"submit\"\r\n\r\nx\r\n------B7--\r\n").getBytes();
		File file = new File(Phone.SDCARD, "part");
		// Cuts run from 1 byte to all but one, so the split lands inside the data, inside the
		// boundary and after it.
		for (int cut = 1; cut < body.length; cut++) {
			for (int spare : new int[] { 0, 100 }) {
				try (FileOutputStream out = new FileOutputStream(file)) {
					byte[] buffer = Arrays.copyOf(body, cut + spare);
					// Zeros after the cut, so only the given length, not the buffer's contents,
					// may count as received.
					Arrays.fill(buffer, cut, buffer.length, (byte) 0);
					// The stream starts at cut, so buffer and stream together hold the body
					// exactly once. The arguments 0 and cut mark the filled part of the buffer.
					server.receivePart(new ByteArrayInputStream(body, cut, body.length - cut), out, buffer, 0, cut, false);
				}
				assertArrayEquals("cut " + cut + " spare " + spare, data, Files.readAllBytes(file.toPath()));
			}
		}
	}

	/** 读取出错（连接断开），无论分割线是否只读到一半：上传就此停下，已读的数据只写一次 */
	@Test
	public void theUploadStopsWhenTheStreamBreaksInsideThePart() throws Exception {
		Phone.insertEmptySdcard();
		FileServer server = new FileServer(8089, RuntimeEnvironment.getApplication());
		server.boundary = "----B7";
		File file = new File(Phone.SDCARD, "part");
		InputStream broken = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		};
		// One read ends partway into a boundary line and the other holds only data. Each round
		// truncates the same file.
		for (byte[] received : new byte[][] { "data\r\n------B".getBytes(), "data".getBytes() }) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				// Runs on its own daemon thread so that a call which never returns cannot hang the
				// test run; join waits up to 10 s.
				Thread upload = new Thread(() -> server.receivePart(broken, out, received, 0, received.length, false));
				upload.setDaemon(true);
				upload.start();
				upload.join(10000);
				assertFalse(upload.isAlive());
			}
		}
		// Only the last round's file is checked: the half-read boundary must not be written, and
		// the data must appear once.
		assertArrayEquals("data".getBytes(), Files.readAllBytes(file.toPath()));
	}
}
