// Stand-in for zxing's UPC/EAN one-dimensional writer (superclass of the UPC-E writer).
package com.google.c.d;

import com.google.c.a_2;
import com.google.c.b.b;
import com.google.c.c_2;
import com.google.c.g;

import java.util.Map;

public abstract class r implements g {

    @Override
    public b a(String contents, a_2 format, int width, int height, Map<c_2, ?> hints) {
        int margin = 9;
        if (hints != null && hints.containsKey(c_2.MARGIN)) {
            margin = Integer.parseInt(hints.get(c_2.MARGIN).toString());
        }
        boolean[] code = a(contents);
        int fullWidth = code.length + 2 * margin;
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);
        int multiple = outputWidth / fullWidth;
        int left = (outputWidth - code.length * multiple) / 2;
        b output = new b(outputWidth, outputHeight);
        for (int i = 0; i < code.length; i++) {
            if (code[i]) {
                output.a(left + i * multiple, 0, multiple, outputHeight);
            }
        }
        return output;
    }

    /** The modules of the code, true for a bar. */
    public abstract boolean[] a(String contents);

    /** Writes the pattern's runs from pos, starting with startColor; returns the width written. */
    protected static int b(boolean[] target, int pos, int[] pattern, boolean startColor) {
        int added = 0;
        boolean color = startColor;
        for (int run : pattern) {
            for (int i = 0; i < run; i++) {
                target[pos + added++] = color;
            }
            color = !color;
        }
        return added;
    }
}
