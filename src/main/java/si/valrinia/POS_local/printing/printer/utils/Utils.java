/*
 * Text and image helpers for the receipt printers. One maps accented Slovene and Croatian letters
 * to plain ASCII; the other encodes text as a QR code with ZXing and packs it into a printer
 * raster command.
 */
package si.valrinia.POS_local.printing.printer.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class Utils {

    /**
     * č, ć, š, ž, đ (both cases) become c, c, s, z, d.
     */
    public static String RemoveSumniks(String text) {
        return text.replace('č', 'c').replace('ć', 'c').replace('š', 's').replace('ž', 'z').replace('đ', 'd')
                .replace('Č', 'C').replace('Ć', 'C').replace('Š', 'S').replace('Ž', 'Z').replace('Đ', 'D');
    }

    /**
     * QR code of text as an ESC/POS raster image (GS v 0), size x size dots.
     */
    public static byte[] qrCodeRasterCommand(String text, int size) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);

        // Each row takes whole bytes at 8 dots per byte. For size 256 that is 32 bytes per row and
        // 8 + 32 * 256 = 8200 bytes, with header xL 32, xH 0, yL 0, yH 1.
        int widthBytes = (size + 7) / 8;
        byte[] res = new byte[8 + widthBytes * size];
        res[0] = 0x1d;
        res[1] = 'v';
        res[2] = '0';
        res[3] = 0;
        res[4] = (byte) (widthBytes % 256);
        res[5] = (byte) (widthBytes / 256);
        res[6] = (byte) (size % 256);
        res[7] = (byte) (size / 256);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (matrix.get(x, y)) {
                    // The leftmost dot is the highest bit. Example: x = 10 sets bit 0x80 >> 2 =
                    // 0x20 in byte 1 of the row.
                    res[8 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return res;
    }
}
