package cn.syritra.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The frame helpers the wristband and the scale protocol rest on. */
public class ByteUtilsTest {

	@Test
	public void scaleFrameIsReadFromLowerCaseHexWithItsXorChecksum() {
		byte[] frame = ByteUtils.hexStringToByteArray("010101aa1e01");
		assertArrayEquals(new byte[]{1, 1, 1, (byte) 0xaa, 0x1e, 1}, frame);
		assertEquals("B4", ByteUtils.getBCC(frame));
	}

	@Test
	public void bytesAreReadBigEndianWhateverTheirCount() {
		assertEquals(650, ByteUtils.byteArrayToInt(new byte[]{0x02, (byte) 0x8a}));
		assertEquals(0, ByteUtils.byteArrayToInt(new byte[0]));
		assertEquals(0x02030405, ByteUtils.byteArrayToInt(new byte[]{1, 2, 3, 4, 5}));
	}
}
