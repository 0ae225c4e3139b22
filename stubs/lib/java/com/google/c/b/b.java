// Stand-in for zxing's BitMatrix.
package com.google.c.b;

public final class b {
    private final int a;
    private final int b;
    private final boolean[] c;

    public b(int width, int height) {
        a = width;
        b = height;
        c = new boolean[width * height];
    }

    /** Sets every bit of the region. */
    public void a(int left, int top, int width, int height) {
        for (int y = top; y < top + height; y++) {
            for (int x = left; x < left + width; x++) {
                c[y * a + x] = true;
            }
        }
    }

    public boolean a(int x, int y) {
        return c[y * a + x];
    }

    public int b() {
        return a;
    }

    public int c() {
        return b;
    }
}
