package com.google.c.f;

import com.google.c.b.b;
import com.google.c.c_2;
import com.google.c.f.a.a;
import com.google.c.f.b.c;
import com.google.c.f.b.f;
import com.google.c.g;
import com.google.c.h;

import java.util.Map;

/**
 * This object renders a QR Code as a {@link b}.
 *
 */
public final class a_2 implements g {

    private static b a(f code, int width, int height, int quietZone) {
        com.google.c.f.b.b input = code.a();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.b();
        int inputHeight = input.a();
        // The quiet zone is added on both sides, so a 25-wide code with a zone of 4 becomes 33
        // wide.
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        // The output is never smaller than the code plus its quiet zone, so a requested size of
        // 0x0 yields that minimum.
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // This is the largest whole scale that fits on both axes. Because the output is at least
        // qrWidth by qrHeight, it is at least 1.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
        // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
        // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
        // handle all the padding from 100x100 (the actual QR) up to 200x160.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        b output = new b(outputWidth, outputHeight);
        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.a(inputX, inputY) == 1) {
                    // Each dark module becomes a multiple-by-multiple filled block; light modules
                    // are left unset.
                    output.a(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

    @Override
    public b a(String contents, com.google.c.a_2 format, int width, int height,
                                          Map<c_2, ?> hints) throws h {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != com.google.c.a_2.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is allowed here; the size is raised to the minimum below.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
                    height);
        }

        // Without hints, error correction level L and a quiet zone of 4 modules are used.
        a errorCorrectionLevel = a.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(c_2.ERROR_CORRECTION)) {
                // The hint's toString must exactly match a constant name, or valueOf throws
                // IllegalArgumentException.
                errorCorrectionLevel = a.valueOf(hints.get(c_2.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(c_2.MARGIN)) {
                // A non-numeric MARGIN hint makes parseInt throw NumberFormatException.
                quietZone = Integer.parseInt(hints.get(c_2.MARGIN).toString());
            }
        }

        f code = c.a(contents, errorCorrectionLevel, hints);
        return a(code, width, height, quietZone);
    }

}
