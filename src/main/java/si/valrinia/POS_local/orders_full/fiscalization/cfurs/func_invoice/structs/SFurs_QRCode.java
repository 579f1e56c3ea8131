package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The 60-digit code printed on the invoice: the ZOI in decimal (39 digits), the tax number,
 * the issue time as yyMMddHHmmss and a check digit (sum of the other digits modulo 10).
 */
public class SFurs_QRCode {
    private final String text;

    public SFurs_QRCode(String zoiHex, String taxNumber, Date issueDateTime) {
        StringBuilder sb = new StringBuilder(new BigInteger(zoiHex, 16).toString());
        while (sb.length() < 39)
            sb.insert(0, '0');
        sb.append(taxNumber).append(new SimpleDateFormat("yyMMddHHmmss", Locale.ROOT).format(issueDateTime));
        int sum = 0;
        for (int i = 0; i < sb.length(); i++)
            sum += sb.charAt(i) - '0';
        text = sb.append(sum % 10).toString();
    }

    public String getQRCodeText() {
        return text;
    }
}
