package com.google.c.e.a;

/**
 * Holds all of the information for a barcode in a format where it can be easily accessible
 *
 */
public final class a {

    private final b[] a;
    // Index of the current row, -1 before the first row is started
    private int b;
    private final int d;
    private final int c;

    /**
     * @param height the height of the matrix (Rows)
     * @param width  the width of the matrix (Cols)
     */
    a(int height, int width) {
        a = new b[height];
        int POSSIBLE_ROWS = a.length;
        for (int i = 0; i < POSSIBLE_ROWS; i++) {
            // Every row is allocated as (width + 4) * 17 + 1 entries, which is wider than the
            // width * 17 stored in d.
            a[i] = new b((width + 4) * 17 + 1);
        }
        this.d = width * 17;
        this.c = height;
        this.b = -1;
    }

    void a() {
        b = b + 1;
    }

    public byte[][] a(int scale, int barcodeAspectRatio) {
        // The matrix is (c * barcodeAspectRatio) rows by (d * scale) columns.
        byte[][] matrix = new byte[c * barcodeAspectRatio][d * scale];
        int maxMatrixY = c * barcodeAspectRatio;
        for (int y = 0; y < maxMatrixY; y++) {
            // Rows are flipped vertically, and each source row is repeated barcodeAspectRatio
            // times. For example, with c = 3 and ratio 2, y = 0 fills matrix[5].
            matrix[maxMatrixY - y - 1] = a[y / barcodeAspectRatio].a(scale);
        }
        return matrix;
    }

    b b() {
        // This is only valid after a() has run at least once; while b is -1 the array access
        // throws.
        return a[b];
    }
}
