/*
 * Keeps a map from item class to row factory, filled in the constructor. getFactory looks up a
 * class, and the caller then uses the factory to create a row view for one item with its click
 * callbacks.
 */
package si.valrinia.POS_local.common.listview;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.obracun.Obracun;
import si.valrinia.POS_local.obracun.ZObracun_ListView_Item;
import si.valrinia.POS_local.pregled.Order_ListView_Item;

/**
 * Maps an item class to the factory of its list row view.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ViewFactoryManager {

    public interface Factory {
        IListViewItem_View create(Context ctx, Object item, TriConsumer onDoubleClick, TriConsumer onClick);
    }

    // Lookup is by exact class, so a subclass of Obracun or OrderViewModel finds no factory.
    private final Map<Class, Factory> factories = new HashMap<>();

    public ViewFactoryManager() {
        factories.put(Obracun.class, (ctx, item, dbl, click) -> new ZObracun_ListView_Item(ctx, (Obracun) item, dbl, click));
        // Order rows receive only the click callback; the double-click callback is not passed on
        // to them.
        factories.put(OrderViewModel.class, (ctx, item, dbl, click) -> new Order_ListView_Item(ctx, (OrderViewModel) item, click));
    }

    public Factory getFactory(Class itemClass, Context ctx) {
        Factory f = factories.get(itemClass);
        if (f == null)
            throw new IllegalArgumentException("No list view for " + itemClass);
        return f;
    }
}
