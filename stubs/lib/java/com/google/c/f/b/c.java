// Stand-in for zxing's QR Encoder: hands on to com.google.zxing:core's Encoder.
package com.google.c.f.b;

import com.google.c.c_2;
import com.google.c.h;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.EnumMap;
import java.util.Map;

public final class c {

    private c() {
    }

    public static f a(String contents, com.google.c.f.a.a level, Map<c_2, ?> hints) throws h {
        Map<EncodeHintType, Object> zxingHints = new EnumMap<>(EncodeHintType.class);
        if (hints != null) {
            for (Map.Entry<c_2, ?> hint : hints.entrySet()) {
                zxingHints.put(EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
            }
        }
        try {
            return new f(Encoder.encode(contents, ErrorCorrectionLevel.valueOf(level.name()), zxingHints));
        } catch (WriterException e) {
            throw new h(e);
        }
    }
}
