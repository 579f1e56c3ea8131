/*
 * Routes a finishing chain to one of two operations by a yes/no test. Each instance holds one
 * predicate: the four-argument constructor sets a test on the data map, the three-argument one a
 * test on the OrderViewModel. Execute picks the test by whether condition is null, then passes the
 * same data and ovm to onTrue or onFalse.
 */
package si.valrinia.POS_local.order_finishing;

import java.util.HashMap;
import java.util.function.Function;

import si.valrinia.POS_local.common.OrderViewModel;

class Branch implements IFinishingOperation {
    Function<OrderViewModel, Boolean> condition;
    Function<HashMap<String, String>, Boolean> conditionData;
    IFinishingOperation onTrue, onFalse;

    /**
     * Both constructors take a Function, and the two erase to the same type, so the extra boolean
     * is what lets the overloads coexist; its value is not stored. In both constructors onFalse
     * comes before onTrue.
     */
    public Branch(Function<HashMap<String, String>, Boolean> conditionData,
                  IFinishingOperation onFalse, IFinishingOperation onTrue, boolean b) {
        condition = null;
        this.conditionData = conditionData;
        this.onTrue = onTrue;
        this.onFalse = onFalse;
    }

    public Branch(Function<OrderViewModel, Boolean> condition,
                  IFinishingOperation onFalse, IFinishingOperation onTrue) {
        conditionData = null;
        this.condition = condition;
        this.onTrue = onTrue;
        this.onFalse = onFalse;
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        if (condition == null)
            if (conditionData.apply(data)) {
                onTrue.Execute(data, ovm);
            } else {
                onFalse.Execute(data, ovm);
            }
        else {
            if(condition.apply(ovm))
                onTrue.Execute(data, ovm);
            else
                onFalse.Execute(data, ovm);
        }
    }
}
