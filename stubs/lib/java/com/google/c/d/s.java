// Stand-in for zxing's UPC-E tables.
package com.google.c.d;

final class s {
    /** Number system 0 parity patterns by check digit; bit 5 is the first digit, a set bit is G. */
    static final int[] a = {0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25};

    private s() {
    }
}
