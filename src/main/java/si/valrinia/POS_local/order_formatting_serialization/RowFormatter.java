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
     * left at the start, middle in the middle, right at the end; a too long left is cut.
     */
    public String Fit3StringsToNCharsSpaceAround(String left, String middle, String right) {
        int room = row_length - middle.length() - right.length() - 2;
        if (room < 0) {
            return Fit2StringsToNCharsSpaceAround(middle, right);
        }
        if (left.length() > room) {
            left = left.substring(0, room);
        }
        int gaps = row_length - left.length() - middle.length() - right.length();
        return left + spaces(gaps - gaps / 2) + middle + spaces(gaps / 2) + right;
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
