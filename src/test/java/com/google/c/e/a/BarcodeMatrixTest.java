/*
 * Builds a with three rows, calling a() and then b().a(true, row + 1) for each row, and checks the
 * bytes returned by a(2, 3). The assertions expect nine lines of 172 bytes each, read from out in
 * reverse.
 */
package com.google.c.e.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BarcodeMatrixTest {

    @Test
    public void scalesRowsInReverseOrder() {
        a matrix = new a(3, 1);
        for (int row = 0; row < 3; row++) {
            matrix.a();
            matrix.b().a(true, row + 1);
        }
        byte[][] out = matrix.a(2, 3);
        assertEquals(9, out.length);
        for (int y = 0; y < 9; y++) {
            byte[] line = out[8 - y];
            // a row of width 1 holds (1 + 4) * 17 + 1 = 86 modules; source row y / 3 has y / 3 + 1 bars
            assertEquals(86 * 2, line.length);
            for (int x = 0; x < line.length; x++) {
                // Widths are doubled, so line y starts with (y / 3 + 1) * 2 ones; for example, y =
                // 4 expects 4 ones followed by 168 zeros.
                assertEquals(y + "," + x, x < (y / 3 + 1) * 2 ? 1 : 0, line[x]);
            }
        }
    }
}
