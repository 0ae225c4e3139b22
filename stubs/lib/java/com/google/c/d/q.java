// Stand-in for zxing's UPC/EAN tables.
package com.google.c.d;

final class q {
    /** Start guard. */
    static final int[] b = {1, 1, 1};
    /** UPC-E end guard. */
    static final int[] d = {1, 1, 1, 1, 1, 1};
    /** L patterns of the digits 0-9, then their G patterns (the L runs reversed). */
    static final int[][] f = new int[20][];

    static {
        int[][] l = {{3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
                {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}};
        for (int i = 0; i < 10; i++) {
            f[i] = l[i];
            f[i + 10] = new int[] {l[i][3], l[i][2], l[i][1], l[i][0]};
        }
    }

    private q() {
    }
}
