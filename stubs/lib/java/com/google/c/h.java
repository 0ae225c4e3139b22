// Stand-in for zxing's WriterException.
package com.google.c;

public final class h extends Exception {
    public h(Throwable cause) {
        super(cause);
    }
}
