/*
 * Builds a boolean module pattern from an 8-character digit string. The character at index 7
 * selects a bitmask from s.a, and each of characters 1 to 6 is written from q.f. q.b is written
 * before these digits and q.d after them. The Map overload accepts only UPC_E, then hands off to
 * UPCEANWriter.
 */
package com.google.c.d;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCEANWriter;

import java.util.Map;

/**
 * This object renders a UPC-E code as a {@link BitMatrix}.
 */
public final class t extends UPCEANWriter {

    @Override
    public BitMatrix
    encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        if (format != BarcodeFormat.UPC_E) {
            throw new IllegalArgumentException("Can only encode UPC_E, but got " + format);
        }
        return super.encode(contents, format, width, height, hints);
    }

    @Override
    public boolean[] encode(String contents) {
        int length = contents.length();
        if (length != 8) {
            throw new IllegalArgumentException(
                    "Requested contents should be 8 digits long, but got " + length);
        }

        // Index 0 is never read. A non-digit at any position that is read makes parseInt throw
        // NumberFormatException.
        int firstDigit = Integer.parseInt(contents.substring(7, 8));
        int parities = s.a[firstDigit];
        // The result holds 51 entries, and pos advances by the count each call to appendPattern returns.
        boolean[] result = new boolean[51];
        int pos = 0;
        pos += appendPattern(result, pos, q.b, true);
        for (int i = 1; i <= 6; i++) {
            int digit = Integer.parseInt(contents.substring(i, i + 1));
            // i = 1 tests bit 5 and i = 6 tests bit 0. A set bit selects q.f[digit + 10] instead
            // of q.f[digit].
            if ((parities >> (6 - i) & 1) == 1) {
                digit += 10;
            }
            pos += appendPattern(result, pos, q.f[digit], false);
        }
        appendPattern(result, pos, q.d, false);
        return result;
    }

}
