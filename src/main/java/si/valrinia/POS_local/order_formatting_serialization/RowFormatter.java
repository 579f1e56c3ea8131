package si.valrinia.POS_local.order_formatting_serialization;

/**
 * Fits texts into printed lines of exactly row_length characters.
 */
public class RowFormatter {
    public int row_length;

    public RowFormatter(int rowLength) {
        row_length = rowLength;
    }

    /**
     * left at the start, right at the end, spaces between; a too long left text is cut.
     */
    public String Fit2StringsToNCharsSpaceAround(String left, String right) {
        if (right.length() >= row_length) {
            return right.substring(0, row_length);
        }
        int room = row_length - right.length() - 1;
        if (left.length() > room) {
            left = left.substring(0, room);
        }
        return left + spaces(row_length - left.length() - right.length()) + right;
    }

    /**
     * a at the start, b in the middle, c at the end; a too long a is cut.
     */
    public String Fit3StringsToNCharsSpaceAround(String a, String b, String c) {
        int room = row_length - b.length() - c.length() - 2;
        if (room < 0) {
            return Fit2StringsToNCharsSpaceAround(b, c);
        }
        if (a.length() > room) {
            a = a.substring(0, room);
        }
        int gaps = row_length - a.length() - b.length() - c.length();
        return a + spaces(gaps - gaps / 2) + b + spaces(gaps / 2) + c;
    }

    /**
     * Centred and padded to row_length; a too long text is cut.
     */
    public String FitStringToNChars(String s) {
        if (s.length() >= row_length) {
            return s.substring(0, row_length);
        }
        int before = (row_length - s.length()) / 2;
        return spaces(before) + s + spaces(row_length - s.length() - before);
    }

    public static String hr(int n) {
        return repeat('-', n);
    }

    static String spaces(int n) {
        return repeat(' ', n);
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
