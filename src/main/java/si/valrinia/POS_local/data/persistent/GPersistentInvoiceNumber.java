/*
 * Hands out ascending invoice numbers kept in memory: the first Get or Next loads the store's last
 * invoice number and starts one above it, and each later Next adds one. Reset returns to the
 * unloaded Integer.MIN_VALUE state, so the next call reloads from the store.
 */
package si.valrinia.POS_local.data.persistent;

import si.valrinia.POS_local.data.sqlite.OrderStore;

public class GPersistentInvoiceNumber {

    private static int currentNumber = Integer.MIN_VALUE;

    static public synchronized Integer Get() {
        if (currentNumber == Integer.MIN_VALUE)
            init();
        return currentNumber;
    }

    static public synchronized void Next() {
        if (currentNumber == Integer.MIN_VALUE)
            init();
        else
            ++currentNumber;
    }

    private static void init() {
        if (currentNumber == Integer.MIN_VALUE) {
            // As with the other counters, getStore(null) relies on the store already existing.
            int lastInvoiceNumber = OrderStore.Factory.getStore(null).lastInvoiceNumber();
            // For example, a last number of 41 gives 42, while 0 or any negative value gives 1.
            if(lastInvoiceNumber > 0)
                currentNumber = lastInvoiceNumber + 1;
            else
                currentNumber = 1;
        }
    }

    static public void Reset() {
        currentNumber = Integer.MIN_VALUE;
    }
}
