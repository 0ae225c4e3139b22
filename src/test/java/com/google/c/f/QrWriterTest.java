/*
 * Tests a_2 against the ZXing Encoder. The same text is encoded with Encoder to get the expected
 * module grid, and every pixel of a_2's BitMatrix is compared with it. The first test uses null
 * hints at 200 by 160; the second sets level H and margin 0 with zero sizes. The third expects
 * IllegalArgumentException for empty text, a non-QR format and a negative width.
 */
package com.google.c.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import java.util.EnumMap;
import java.util.Map;
import org.junit.Test;

public class QrWriterTest {

    @Test
    public void scalesAndCentresTheCode() throws Exception {
        ByteMatrix code = Encoder.encode("hello", ErrorCorrectionLevel.L).getMatrix();
        int n = code.getWidth();
        BitMatrix matrix = new a_2().encode("hello", BarcodeFormat.QR_CODE, 200, 160, null);
        assertEquals(200, matrix.getWidth());
        assertEquals(160, matrix.getHeight());
        // n + 8 leaves room for four blank modules on each side, and the smaller of the two fits
        // is used. If n were 21, 200 / 29 = 6 and 160 / 29 = 5, so the scale would be 5.
        int scale = Math.min(200 / (n + 8), 160 / (n + 8));
        // Leftover space is split in half, rounding down. With n of 21 and a scale of 5, left =
        // (200 - 105) / 2 = 47 and top = (160 - 105) / 2 = 27.
        int left = (200 - n * scale) / 2;
        int top = (160 - n * scale) / 2;
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 200; x++) {
                boolean inside = x >= left && x < left + n * scale && y >= top && y < top + n * scale;
                // Dividing each offset by scale maps a pixel back to one module, and pixels
                // outside the code square must be white.
                boolean dark = inside && code.get((x - left) / scale, (y - top) / scale) == 1;
                assertEquals(x + "," + y, dark, matrix.get(x, y));
            }
        }
    }

    @Test
    public void hintsSetLevelAndQuietZone() throws Exception {
        ByteMatrix code = Encoder.encode("hello", ErrorCorrectionLevel.H).getMatrix();
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // The level is given as the string "H", and the expected grid is encoded at level H to
        // match.
        hints.put(EncodeHintType.ERROR_CORRECTION, "H");
        hints.put(EncodeHintType.MARGIN, 0);
        // Zero sizes with margin 0 expect a matrix with exactly one pixel per module.
        BitMatrix matrix = new a_2().encode("hello", BarcodeFormat.QR_CODE, 0, 0, hints);
        assertEquals(code.getWidth(), matrix.getWidth());
        assertEquals(code.getHeight(), matrix.getHeight());
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                assertEquals(code.get(x, y) == 1, matrix.get(x, y));
            }
        }
    }

    @Test
    public void refusesBadRequests() {
        a_2 writer = new a_2();
        assertThrows(IllegalArgumentException.class,
                () -> writer.encode("", BarcodeFormat.QR_CODE, 10, 10, null));
        assertThrows(IllegalArgumentException.class,
                () -> writer.encode("hello", BarcodeFormat.UPC_E, 10, 10, null));
        assertThrows(IllegalArgumentException.class,
                () -> writer.encode("hello", BarcodeFormat.QR_CODE, -1, 10, null));
    }
}
