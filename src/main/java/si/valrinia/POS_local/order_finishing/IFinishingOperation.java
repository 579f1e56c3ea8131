package si.valrinia.POS_local.order_finishing;

import java.util.HashMap;

import si.valrinia.POS_local.common.OrderViewModel;

/**
 * One link of a finishing chain: does its step and calls the next link.
 */
public interface IFinishingOperation {
    void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception;
}
