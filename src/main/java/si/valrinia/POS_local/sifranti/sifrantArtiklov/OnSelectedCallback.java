package si.valrinia.POS_local.sifranti.sifrantArtiklov;

public interface OnSelectedCallback {
    /**
     * selected is an index into SifrantActivity.originals.
     */
    void onSelected(int selected);
}
