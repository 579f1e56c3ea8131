/*
 * Fixed ESC/POS byte sequences that are written straight to the printer's output stream; each
 * array is one complete command.
 */
package si.valrinia.POS_local.printing.printer.utils;

/**
 * ESC/POS command bytes for the Bluetooth receipt printers.
 */
public class PrinterCommands {
    /**
     * ASCII line feed: prints the buffered line and moves the paper on one line.
     */
    public static final byte[] FEED_LINE = {10};

    /**
     * ESC a n sets the justification of the lines that follow (0 left, 1 centre, 2 right) and
     * stays in effect until changed.
     */
    public static final byte[] ESC_ALIGN_LEFT = {0x1b, 'a', 0x00};
    public static final byte[] ESC_ALIGN_CENTER = {0x1b, 'a', 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = {0x1b, 'a', 0x02};

    /**
     * ESC ! sets print-mode bits, and the disable command writes 0, which clears every mode bit,
     * not just double height.
     */
    public static final byte[] FONT_HEIGHT_DOUBLE_ENABLE = {0x1b, '!', 0x10};
    public static final byte[] FONT_HEIGHT_DOUBLE_DISABLE = {0x1b, '!', 0x00};

    // ESC t n: selects the character code table (Epson numbering).
    public static final byte[] SELECT_437_CHARACTER_CODE_TABLE = {0x1b, 't', 0};
    public static final byte[] SELECT_850_CHARACTER_CODE_TABLE = {0x1b, 't', 2};
    public static final byte[] SELECT_860_CHARACTER_CODE_TABLE = {0x1b, 't', 3};
    public static final byte[] SELECT_1252_CHARACTER_CODE_TABLE = {0x1b, 't', 16};
    public static final byte[] SELECT_1253_CHARACTER_CODE_TABLE = {0x1b, 't', 47};
    public static final byte[] SELECT_852_CHARACTER_CODE_TABLE = {0x1b, 't', 18};
    public static final byte[] SELECT_858_CHARACTER_CODE_TABLE = {0x1b, 't', 19};
}
