/*
 * Ends a chain by handing the accumulated data map to a consumer; the order argument is ignored
 * and nothing further is called.
 */
package si.valrinia.POS_local.order_finishing;

import java.util.HashMap;
import java.util.function.Consumer;

import si.valrinia.POS_local.common.OrderViewModel;

/**
 * The last link of a chain: runs the given action.
 */
public class RunnableOperation implements IFinishingOperation {
    Consumer<HashMap<String, String>> action;

    public RunnableOperation(Consumer<HashMap<String, String>> action) {
        this.action = action;
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        // Consumer cannot throw checked exceptions, so only unchecked ones can propagate from
        // here.
        action.accept(data);
    }
}
