// Stand-in for zxing's QR ErrorCorrectionLevel.
package com.google.c.f.a;

public enum a {
    L, M, Q, H
}
