/*
 * Hands out a descending run of negative numbers kept in memory: the first Get or Next reads the
 * order store's lowest invoice number and starts one below it, and each later Next subtracts one.
 * Integer.MAX_VALUE marks the not-yet-loaded state.
 */
package si.valrinia.POS_local.data.persistent;

import si.valrinia.POS_local.data.sqlite.OrderStore;

public class GPersistentDobavnicaNumber {
    private static int currentNumber = Integer.MAX_VALUE;

    static public synchronized Integer Get() {
        if (currentNumber == Integer.MAX_VALUE)
            init();
        return currentNumber;
    }

    static public synchronized void Next() {
        if (currentNumber == Integer.MAX_VALUE)
            init();
        else
            --currentNumber;
    }
    private static void init() {
        if (currentNumber == Integer.MAX_VALUE) {
            // Passing a null context works only if the order store was already created by an
            // earlier getStore call with a real context.
            int lowestInvoiceNumber = OrderStore.Factory.getStore(null).lowestInvoiceNumber();
            if (lowestInvoiceNumber >= 0) {
                currentNumber = -1;
            } else {
                // For example, a lowest number of -5 gives -6; any lowest number of 0 or more
                // starts the run at -1 instead.
                currentNumber = (lowestInvoiceNumber - 1);
            }
        }
    }
}
