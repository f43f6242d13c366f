/*
 * Pins the return codes of ByteSearch.findBytes: the offset of a match, -1 when the key is absent,
 * and -2 when the source ends partway through a possible match.
 */
package com.android.carl.trans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteSearchTest {

	@Test
	public void findBytesGivesThePlaceTheAbsenceOrAKeyCutOffAtTheEnd() {
		byte[] source = "--ab\r\n--key\r\nxx".getBytes();
		assertEquals(4, ByteSearch.findBytes("\r\n--key", source));
		assertEquals(-1, ByteSearch.findBytes("\r\n--key", source, 5));
		assertEquals(-1, ByteSearch.findBytes("nothing", source));
		assertEquals(-2, ByteSearch.findBytes("xxyy", source));
		// Searching from offset 2 still gives -2, because the trailing \r\n is the start of the
		// key.
		assertEquals(-2, ByteSearch.findBytes("\r\nxx", "ke\r\n".getBytes(), 2));
	}
}
