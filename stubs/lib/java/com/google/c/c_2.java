// Stand-in for zxing's EncodeHintType.
package com.google.c;

public enum c_2 {
    ERROR_CORRECTION,
    MARGIN
}
