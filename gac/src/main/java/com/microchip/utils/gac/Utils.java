package com.microchip.utils.gac;

public class Utils {
    /**
     * The bytes as the body of a C initializer, e.g. "0x0A, 0xFF", sixteen to a line.
     */
    public static String byteArrayToString(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                text.append(i % 16 == 0 ? ",\n" : ", ");
            }
            text.append("0x").append(HEXWriter.byteToHex(data[i]));
        }
        return text.toString();
    }

    /**
     * The lowest count bytes of value, low byte first.
     */
    static byte[] littleEndian(long value, int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
