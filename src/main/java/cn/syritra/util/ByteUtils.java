package cn.syritra.util;

/**
 * Byte helpers for the wristband and scale frames.
 */
public class ByteUtils {

    /**
     * One byte per character, e.g. a phone number "138" gives {0x31, 0x33, 0x38}.
     */
    public static byte[] stringToBytes(String str) {
        byte[] bytes = new byte[str.length()];
        for (int i = 0; i < bytes.length; i++) {
            // Only the low 8 bits of each char are kept, so only characters up to 0xFF convert one
            // for one.
            bytes[i] = (byte) str.charAt(i);
        }
        return bytes;
    }

    /**
     * Upper-case hex, two digits per byte, e.g. {0x0a, (byte) 0xff} gives "0AFF".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Big-endian unsigned value of the bytes, e.g. {0x02, 0x8a} gives 650; an empty array gives 0,
     * and more than four bytes keep only the last four.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // The mask stops sign extension: without it 0x8a would OR in 0xFFFFFF8A. Four bytes
            // whose first has the top bit set give a negative int.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /**
     * Two hex digits per byte, upper or lower case, e.g. "fe01" gives {(byte) 0xfe, 0x01}.
     */
    public static byte[] hexStringToByteArray(String hex) {
        // With an odd length the last digit is ignored; a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * 异或校验码（BCC），两位大写十六进制
     */
    public static String getBCC(byte[] data) {
        int bcc = 0;
        for (byte b : data) {
            // E.g. {0x01, 0x02, 0x04} gives "07"; an empty array gives "00".
            bcc ^= b & 0xff;
        }
        return String.format("%02X", bcc);
    }
}
