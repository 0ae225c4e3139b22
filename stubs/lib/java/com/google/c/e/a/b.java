// Stand-in for zxing's PDF417 BarcodeRow.
package com.google.c.e.a;

final class b {
    private final byte[] a;
    private int b;

    b(int width) {
        a = new byte[width];
    }

    /** Appends width modules, dark when black. */
    void a(boolean black, int width) {
        for (int i = 0; i < width; i++) {
            a[b++] = (byte) (black ? 1 : 0);
        }
    }

    /** The row with each module repeated scale times. */
    byte[] a(int scale) {
        byte[] output = new byte[a.length * scale];
        for (int i = 0; i < output.length; i++) {
            output[i] = a[i / scale];
        }
        return output;
    }
}
