/*
 * Checks the order-list rules that ITableCursor keeps for a table, using the sample article list
 * loaded as after an import. Articles are found by code or barcode through GGlobals.barkodaToRow
 * and added to a cursor from GGlobals.tableCursorFactoryCreate. Quantities and discounts use comma
 * decimals, and sums are rounded to cents. Separator rows are left out of sums and quantity
 * totals. Each table's list and its TABLE_COLOR entry live in persistent storage, so a new cursor
 * for the same table sees them, and clearing removes both.
 */
package si.valrinia.POS_local.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.data.persistent.GPersistentArticlesCodeList;
import si.valrinia.POS_local.data.persistent.PersistentMap;
import si.valrinia.POS_local.entry.EntryActivity;
import si.valrinia.POS_local.entry.FetchAndStoreSifrant;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.ITableCursor;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/** The rules the order list rests on: sums, quantities, separators, per-table storage. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /** The sample article list, stored and set up as the app does after an import. */
    @Before
    public void codeList() throws Exception {
        // The page count is set before the pages, which are stored under numbers 1 and 2 from the
        // sample files, read relative to the working directory.
        GPersistentArticlesCodeList.SetPages(2);
        for (int i = 1; i <= 2; i++)
            GPersistentArticlesCodeList.Set(new String(Files.readAllBytes(Paths.get(
                    "stubs/sample-data/12345678_demo/Art_" + i + "_2.json")), StandardCharsets.UTF_8), i);
        // setupSifrantArtiklov builds the article list and the header row used below from the
        // stored pages.
        EntryActivity.fetchAndStoreSifrant = new FetchAndStoreSifrant();
        EntryActivity.fetchAndStoreSifrant.setupSifrantArtiklov();
    }

    @Test
    public void totalWithDiscountAndCommaDecimalsRoundsToCents() throws Exception {
        ITableCursor c = GGlobals.tableCursorFactoryCreate(1);
        c.addArticleOnOrderList(GGlobals.barkodaToRow("1001")); // 1,80
        c.setAmount(0, "1,5");
        c.setDiscount(0, "10");
        // 1.80 × 1.5 = 2.70, less 10 % = 2.43.
        assertEquals(new BigDecimal("2.43"), c.getSumOfArticlesOnOrderList());
        c.addArticleOnOrderList(GGlobals.barkodaToRow("3830000000055")); // 1,60
        c.setAmount(1, "1,5");
        c.setDiscount(1, "33");
        // The second line is 1.60 × 1.5 = 2.40, less 33 % = 1.608. The sum 4.038 is rounded to
        // 4.04.
        assertEquals(new BigDecimal("4.04"), c.getSumOfArticlesOnOrderList()); // 2.43 + 1.608
    }

    @Test
    public void quantitiesSumAndSeparatorsStayOutOfSums() throws Exception {
        ITableCursor c = GGlobals.tableCursorFactoryCreate(1);
        c.addArticleOnOrderList(GGlobals.barkodaToRow("1001"));
        c.addArticleOnOrderList(GGlobals.barkodaToRow("1002"));
        c.setAmount(0, "2");
        c.setAmount(1, "1,5");
        // The separator goes in at index 1, so article 1002 moves to index 2.
        c.addArticleOnOrderList(Row.createSeparation(), 1);
        assertEquals("SEPARATION", c.getOrderList().get(1).columns.get(0).getValue());
        // A separator row has as many columns as the article header.
        assertEquals(GGlobals.sifrantArtiklovHeaderRow.columns.size(), c.getOrderList().get(1).columns.size());
        for (int i = 0; i < 3; i++)
            c.setDiscount(i, "50");
        // The quantity set on the separator is ignored: the total is 2 + 1.5 = 3.5.
        c.setAmount(1, "7");
        assertEquals(new BigDecimal("3.5"), c.getTotalKolicinaOfArticlesOnOrderList());
        // 1001 is 2 × 1.80 = 3.60 and 1002 is 1.5 × 2.00 = 3.00, each halved by the 50 % discount.
        assertEquals(new BigDecimal("3.30"), c.getSumOfArticlesOnOrderList()); // (3.60 + 3.00) / 2
    }

    @Test
    public void eachTableKeepsItsListInStorage() throws Exception {
        // Adding to table 1 stores its list at once, so a second cursor for the same table finds
        // the article.
        GGlobals.tableCursorFactoryCreate(1).addArticleOnOrderList(GGlobals.barkodaToRow("2001"));
        ITableCursor again = GGlobals.tableCursorFactoryCreate(1);
        assertEquals(1, again.getOrderList().size());
        assertEquals(new BigDecimal("4.50"), again.getSumOfArticlesOnOrderList());
        // A table nothing was added to has no stored list, only null, and no colour entry.
        assertNull(GGlobals.tableCursorFactoryCreate(2).getCurrentOrderList());
        assertTrue(PersistentMap.Get("TABLE_COLOR").containsKey("1"));
        assertFalse(PersistentMap.Get("TABLE_COLOR").containsKey("2"));
        again.clearOrderList();
        // Clearing removes both the stored list and the table's colour entry.
        assertNull(GGlobals.tableCursorFactoryCreate(1).getCurrentOrderList());
        assertFalse(PersistentMap.Get("TABLE_COLOR").containsKey("1"));
    }
}
