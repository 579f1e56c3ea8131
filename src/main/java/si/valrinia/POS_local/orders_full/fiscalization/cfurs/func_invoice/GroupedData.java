package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice;

/**
 * Gross sum of the order lines of one tax class (razvrstitev) and tax rate (davek, in %).
 */
public class GroupedData {
    private final int razvrstitev;
    private final double davek;
    private double sumOfZnesek;

    public GroupedData(int razvrstitev, double davek) {
        this.razvrstitev = razvrstitev;
        this.davek = davek;
    }

    void add(double znesek) {
        sumOfZnesek += znesek;
    }

    public int getRazvrstitev() {
        return razvrstitev;
    }

    public double getSumOfZnesek() {
        return sumOfZnesek;
    }

    public double getDavek() {
        return davek;
    }
}
