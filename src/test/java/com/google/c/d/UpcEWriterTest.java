/*
 * Checks the output of t.encode at two levels: the booleans returned for an eight-digit input, and
 * the BitMatrix rendered at a fixed size. It also expects IllegalArgumentException for a
 * seven-digit input and for a QR_CODE request.
 */
package com.google.c.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import org.junit.Test;

public class UpcEWriterTest {
    // start guard, 1 G, 2 L, 3 L, 4 G, 5 G, 6 L (check digit 5: EOOEEO), end guard
    private static final String CODE = "101" + "0110011" + "0010011" + "0111101" + "0011101"
            + "0111001" + "0101111" + "010101";

    @Test
    public void encodesAndRenders() {
        // Each boolean becomes one character, 1 for true, so the result can be compared with CODE.
        StringBuilder modules = new StringBuilder();
        for (boolean bar : new t().encode("01234565")) {
            modules.append(bar ? '1' : '0');
        }
        assertEquals(CODE, modules.toString());

        // 51 modules + 9 margin = 60; 138 wide gives scale 2 and 18 columns on each side
        BitMatrix matrix = new t().encode("01234565", BarcodeFormat.UPC_E, 138, 5, null);
        assertEquals(138, matrix.getWidth());
        assertEquals(5, matrix.getHeight());
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 138; x++) {
                // Columns 18 to 119 hold the 51 modules at two columns each, so column x reads
                // CODE index (x - 18) / 2; x = 20 reads index 1. Both margins must be white, and
                // every row must be identical.
                boolean bar = x >= 18 && x < 120 && CODE.charAt((x - 18) / 2) == '1';
                assertEquals(x + "," + y, bar, matrix.get(x, y));
            }
        }
    }

    @Test
    public void refusesWrongLengthAndFormat() {
        // Seven digits is one short of the eight used in the first test.
        assertThrows(IllegalArgumentException.class, () -> new t().encode("0123456"));
        assertThrows(IllegalArgumentException.class,
                () -> new t().encode("01234565", BarcodeFormat.QR_CODE, 100, 50, null));
    }
}
