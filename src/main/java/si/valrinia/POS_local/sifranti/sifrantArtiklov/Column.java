package si.valrinia.POS_local.sifranti.sifrantArtiklov;

/**
 * One cell of a code-list row, as the server sends it (Gson). type is "Header", "Normal" or "Sum";
 * horizontalAlignment is "left", "right" or "center".
 */
public class Column {
    public String value;
    public String type;
    public String foregroundColor;
    public String backgroundColor;
    public String horizontalAlignment;

    public Column() {
    }

    public Column(String value, String type, String foregroundColor, String backgroundColor, String horizontalAlignment) {
        this.value = value;
        this.type = type;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.horizontalAlignment = horizontalAlignment;
    }

    /**
     * A data cell made by the app (quantity, comment, discount, separator).
     */
    public static Column normal(String value, String horizontalAlignment) {
        return new Column(value, "Normal", "#000000", "#FFFFFF", horizontalAlignment);
    }

    public static Column header(String value) {
        return new Column(value, "Header", "#FFFFFF", "#1E88E5", "left");
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Column deepCopy() {
        return new Column(value, type, foregroundColor, backgroundColor, horizontalAlignment);
    }
}
