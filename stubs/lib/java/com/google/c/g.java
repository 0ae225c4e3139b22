// Stand-in for zxing's Writer interface.
package com.google.c;

import com.google.c.b.b;

import java.util.Map;

public interface g {
    b a(String contents, a_2 format, int width, int height, Map<c_2, ?> hints) throws h;
}
