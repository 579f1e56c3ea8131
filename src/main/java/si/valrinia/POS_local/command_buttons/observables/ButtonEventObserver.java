/*
 * Receives each allowScan value the scan-button observable broadcasts.
 */
package si.valrinia.POS_local.command_buttons.observables;

public interface ButtonEventObserver {
    void gumbModeScanAllowedChanged(boolean allowScan);
}
