/*
 * Holds a Gson-mapped invoice response: an error message plus an invoice whose lines each carry
 * text, a font name stored as a string, and an optional charset. Printers read the lines through
 * getText, getFont, getCharset and getCharsetCommand. A line built without a charset leaves it
 * null, which InvoiceTextPrinter takes as the cue to apply inline markup instead of sending a
 * code-table command. Fonts are kept as the strings "Normal" or "Large", so setFont and getFont
 * convert between those strings and InvoiceLineFont.
 */
package si.valrinia.POS_local.printing.printer;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;
import java.util.ArrayList;

import si.valrinia.POS_local.printing.printer.utils.PrinterCommands;

public class DllPOSInvoiceResponse extends DllBaseResponse {

    @SerializedName("errorMessage")
    private String errorMessage;

    @SerializedName("invoice")
    private DllInvoice invoice;

    public DllInvoice getInvoice() {
        return invoice;
    }

    public String ErrorMessage() {
        return errorMessage;
    }

    public static class DllInvoice {
        @SerializedName("invoiceNo")
        private String invoiceNumber;

        @SerializedName("data")
        private ArrayList<InvoiceLine> invoiceLines;

        @SerializedName("qrCode")
        private String qrCode;

        public String getQrCode() {
            return qrCode;
        }

        public void setQrCode(String qrCode) {
            this.qrCode = qrCode;
        }

        public void setInvoiceLines(ArrayList<InvoiceLine> invoiceLines) {
            this.invoiceLines = invoiceLines;
        }

        public ArrayList<InvoiceLine> getInvoiceLines() {
            return invoiceLines;
        }

        public String getInvoiceNumber(){
            return invoiceNumber;
        }

        @Override
        public String toString() {
            // Appends every line's text followed by a newline, so lines "A" and "B" become
            // "A\nB\n"; an empty list yields an empty string.
            StringBuilder builder = new StringBuilder();
            for (InvoiceLine line : invoiceLines) {
                builder.append(line.text + "\n");
            }

            return builder.toString();
        }

        public static class InvoiceLine {
            @SerializedName("text")
            String text;

            @SerializedName("font")
            String font;

            /**
             * Set only by the three-argument constructor; the two-argument constructor leaves it
             * null, and printInvoiceLine then takes its markup path.
             */
            private Charset charset;


            public InvoiceLine(String text, InvoiceLineFont font, Charset charset) {
                this.text = text;
                this.charset = charset;
                setFont(font);
            }

            public InvoiceLine(String text, InvoiceLineFont font) {
                this.text = text;
                setFont(font);
            }


            /**
             * Maps the enum to the exact strings getFont matches on, so changing either spelling
             * needs the other changed as well.
             */
            public void setFont(InvoiceLineFont font) {
                switch (font) {
                    case NORMAL:
                        this.font = "Normal";
                        break;
                    case LARGE:
                        this.font = "Large";
                        break;
                }
            }

            public String getText(){
                return text;
            }

            /**
             * Reads the stored string back; any name other than "Normal" or "Large" falls back to
             * NORMAL.
             */
            public InvoiceLineFont getFont() {
                switch (font) {
                    case "Normal":
                        return InvoiceLineFont.NORMAL;
                    case "Large":
                        return InvoiceLineFont.LARGE;
                    default:
                        return InvoiceLineFont.NORMAL;
                }
            }

            public Charset getCharset() {
                return charset;
            }

            /**
             * Tests the line's charset against each supported one in turn and returns that
             * charset's code-table selection command; when none matches, a new three-byte array of
             * zeros is returned.
             */
            public byte[] getCharsetCommand(){
                if(charset == Charset.forName("IBM437")){
                    return PrinterCommands.SELECT_437_CHARACTER_CODE_TABLE;
                }
                else if(charset == Charset.forName("IBM850")){
                    return PrinterCommands.SELECT_850_CHARACTER_CODE_TABLE;
                }
                else if(charset == Charset.forName("IBM860")){
                    return PrinterCommands.SELECT_860_CHARACTER_CODE_TABLE;
                }
                else if(charset == Charset.forName("windows-1252")){
                    return PrinterCommands.SELECT_1252_CHARACTER_CODE_TABLE;
                }
                else if(charset == Charset.forName("windows-1253")){
                    return PrinterCommands.SELECT_1253_CHARACTER_CODE_TABLE;
                }
                else if(charset == Charset.forName("IBM852")){
                    return PrinterCommands.SELECT_852_CHARACTER_CODE_TABLE;
                }
                else if(charset == Charset.forName("IBM00858")){
                    return PrinterCommands.SELECT_858_CHARACTER_CODE_TABLE;
                }
                return new byte[3];
            }

            public enum InvoiceLineFont {
                NORMAL,
                LARGE
            }

            /**
             * Only the exact empty string counts as empty, so a line of spaces still prints as
             * text.
             */
            public boolean isNotEmpty() {
                return !text.equals("");
            }
        }
    }

    /**
     * Delegates to the invoice's toString, giving the newline-joined text of its lines.
     */
    public String ToString2() {
        return getInvoice().toString();
    }
}
