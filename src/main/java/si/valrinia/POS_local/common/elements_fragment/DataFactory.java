/*
 * Turns data into Table lists that feed element grids. One list is 32 fixed numbered placeholders.
 * The other two come from touchscreen JSON returned by GPersistentTouchscreen: top-level
 * categories, and the children of one chosen category. Each call parses the JSON again with Gson,
 * so the results reflect the stored data at the time of the call. Category positions from
 * getItemTypes are the indexes that getItems expects.
 */
package si.valrinia.POS_local.common.elements_fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import si.valrinia.POS_local.common.TouchscreenElement;
import si.valrinia.POS_local.common.elements_fragment.pojos.Table;
import si.valrinia.POS_local.data.persistent.GPersistentTouchscreen;

public class DataFactory {
    public static ArrayList<Table> getTables() {
        ArrayList<Table> lstTables = new ArrayList<>();
        // Produces tables labeled "0" to "31", with a white background and black text.
        for (int x = 0; x < 32; x++) {
            lstTables.add(
                    new Table("#FFFFFF", x + "", "#000000", "0", "", "", null));
        }
        return lstTables;
    }



    public static ArrayList<Table> getItemTypes()
    {
        Type listType = new TypeToken<List<TouchscreenElement>>() {}.getType();

        String json = fullTouchscreen();
        Gson gson = new Gson();

        List<TouchscreenElement> listTsElements = gson.fromJson(json,listType);

        ArrayList<Table> lstItems = new ArrayList<>();

        for (TouchscreenElement tsElement : listTsElements)
        {
            // Childless elements are dropped here. getItems drops them the same way, so positions
            // in this list match its index argument.
            if(tsElement.getChildren().size() == 0)
                continue;
            lstItems.add(
                    new Table(
                            "#FFFFFF",
                            getUpperCaseFirstLetterThenLowercase(tsElement.getOpis()),
                            "#000000",
                            "0",
                            "",
                            tsElement.getnCol()+"",
                            null));
        }

        return lstItems;
    }

    public static ArrayList<Table> getItems(String indexTsAdapter)
    {
        Type listType = new TypeToken<List<TouchscreenElement>>() {}.getType();

        String json = fullTouchscreen();
        Gson gson = new Gson();

        List<TouchscreenElement> listTsElements = gson.fromJson(json,listType);

        // indexTsAdapter is a position in getItemTypes(), which skips childless elements.
        listTsElements.removeIf(e -> e.getChildren().size() == 0);
        // A non-numeric index throws NumberFormatException, and an index past the filtered list
        // throws IndexOutOfBoundsException.
        TouchscreenElement tsElement = listTsElements.get(Integer.parseInt(indexTsAdapter));
        List<TouchscreenElement> children = tsElement.getChildren();

        ArrayList<Table> lstItems = new ArrayList<>();

        for (TouchscreenElement tsChildElement : children)
        {
            lstItems.add(
                    new Table(
                            "#FFFFFF",
                            getUpperCaseFirstLetterThenLowercase(tsChildElement.getOpis()),
                            "#000000",
                            "0",
                            "",
                            tsChildElement.getSifra(),
                            null));
        }

        return lstItems;
    }

    public static String fullTouchscreen()
    {
        return GPersistentTouchscreen.Get();
    }

    /**
     * Keeps the first character exactly as given and lowercases the rest with Locale.ROOT, which
     * avoids locale rules such as Turkish dotless i. "PIJAČE" becomes "Pijače", while "piVO"
     * becomes "pivo" because the first letter is not uppercased. Null and one-character strings
     * are returned unchanged.
     */
    static String getUpperCaseFirstLetterThenLowercase(String string){
        if (string == null || string.length() < 2){
            return string;
        } else {
            return string.charAt(0) + string.substring(1).toLowerCase(Locale.ROOT);
        }
    }
}
