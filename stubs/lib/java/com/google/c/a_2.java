// Stand-in for zxing's BarcodeFormat.
package com.google.c;

public enum a_2 {
    QR_CODE,
    UPC_E
}
