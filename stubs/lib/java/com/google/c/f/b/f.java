// Stand-in for zxing's QRCode, wrapping com.google.zxing:core's.
package com.google.c.f.b;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.QRCode;

public final class f {
    private final QRCode a;

    f(QRCode code) {
        a = code;
    }

    public b a() {
        ByteMatrix matrix = a.getMatrix();
        return matrix == null ? null : new b(matrix);
    }
}
