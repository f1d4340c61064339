package com.miravik.ble_library;

/**
 * Hex helper for the BLE frames.
 */
public class Util {

    /**
     * "FE0403" gives {0xFE, 0x04, 0x03}. The text must hold no spaces; an odd last digit is
     * dropped.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) ((Character.digit(hex.charAt(pos), 16) << 4) | Character.digit(hex.charAt(pos + 1), 16));
        }
        return result;
    }
}
