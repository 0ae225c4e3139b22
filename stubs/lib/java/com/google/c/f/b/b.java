// Stand-in for zxing's QR ByteMatrix, wrapping com.google.zxing:core's.
package com.google.c.f.b;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public final class b {
    private final ByteMatrix a;

    b(ByteMatrix matrix) {
        a = matrix;
    }

    public int a() {
        return a.getHeight();
    }

    public int b() {
        return a.getWidth();
    }

    public byte a(int x, int y) {
        return a.get(x, y);
    }
}
