package si.valrinia.POS_local.background.background_fiscalization;

import java.util.ArrayList;
import java.util.List;

import si.valrinia.POS_local.common.OrderViewModel;

/**
 * Result of the check for unfiscalized invoices: all of them, those past the 48 h limit, or the
 * error of the check.
 */
public class FiscalizationEvent {
    public Exception error;
    public List<OrderViewModel> overdue = new ArrayList<>();
    public List<OrderViewModel> unfiscallized = new ArrayList<>();
}
