package si.valrinia.POS_local.orders_full.exporting.racun;

/**
 * The issuing operator as exported: username and tax number only (no password).
 */
class ValriniaOperater {
    private String username;
    private String taxnum;

    void setUsername(String username) { this.username = username; }

    void setTaxnum(String taxnum) { this.taxnum = taxnum; }
}
