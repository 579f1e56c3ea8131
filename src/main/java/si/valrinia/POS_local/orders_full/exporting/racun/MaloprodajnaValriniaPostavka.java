package si.valrinia.POS_local.orders_full.exporting.racun;

/**
 * One exported line: article code, total in cents, discount, quantity in hundredths, comment.
 */
public class MaloprodajnaValriniaPostavka {
    private String articleCode;
    private String total;
    private String discount;
    private String quantity;
    private String comment;

    public MaloprodajnaValriniaPostavka(String articleCode, String total, String discount) {
        this.articleCode = articleCode;
        this.total = total;
        this.discount = discount;
    }

    public void setQuantity(String quantity) { this.quantity = quantity; }

    public void setComment(String comment) { this.comment = comment; }
}
