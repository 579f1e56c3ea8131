package si.valrinia.POS_local.common.elements_fragment.pojos;

/**
 * One cell of an ElementsGrid: a table, a group or an article.
 * value is "" for tables, the group's nCol or the article's sifra.
 */
public class Table {
    private String bgColor;
    private String text;
    private String textColor;
    private String badge;
    private String tag;
    private String value;
    private Object extra;
    private int index;

    public Table(String bgColor, String text, String textColor, String badge, String tag, String value, Object extra) {
        this.bgColor = bgColor;
        this.text = text;
        this.textColor = textColor;
        this.badge = badge;
        this.tag = tag;
        this.value = value;
        this.extra = extra;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBadge() {
        return badge;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
