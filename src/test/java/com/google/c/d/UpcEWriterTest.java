package com.google.c.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.c.a_2;
import com.google.c.b.b;
import org.junit.Test;

public class UpcEWriterTest {
    // start guard, 1 G, 2 L, 3 L, 4 G, 5 G, 6 L (check digit 5: EOOEEO), end guard
    private static final String CODE = "101" + "0110011" + "0010011" + "0111101" + "0011101"
            + "0111001" + "0101111" + "010101";

    @Test
    public void encodesAndRenders() {
        StringBuilder modules = new StringBuilder();
        for (boolean bar : new t().a("01234565")) {
            modules.append(bar ? '1' : '0');
        }
        assertEquals(CODE, modules.toString());

        // 51 modules + 2 * 9 margin = 69; 138 wide gives scale 2 and 18 columns on each side
        b matrix = new t().a("01234565", a_2.UPC_E, 138, 5, null);
        assertEquals(138, matrix.b());
        assertEquals(5, matrix.c());
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 138; x++) {
                boolean bar = x >= 18 && x < 120 && CODE.charAt((x - 18) / 2) == '1';
                assertEquals(x + "," + y, bar, matrix.a(x, y));
            }
        }
    }

    @Test
    public void refusesWrongLengthAndFormat() {
        assertThrows(IllegalArgumentException.class, () -> new t().a("0123456"));
        assertThrows(IllegalArgumentException.class,
                () -> new t().a("01234565", a_2.QR_CODE, 100, 50, null));
    }
}
