/*
 * Saves a String-to-String map as Gson JSON under a caller-chosen key through GPersistentString
 * and reads it back. Get returns null, not an empty map, when the stored string is empty.
 */
package si.valrinia.POS_local.data.persistent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class PersistentMap {
    static public Map<String,String> Get(String mapName) {
        String serialized=GPersistentString.Get(mapName);
        if (serialized.equals(""))
            return null;
        // The anonymous TypeToken subclass keeps the generic Map<String,String> type, which a
        // plain class literal would lose to erasure.
        Type type= new TypeToken<Map<String,String>>(){}.getType();
        return new Gson().fromJson(serialized,type);
    }
    static public void Set(String mapName, Map<String,String> data) {
        String serialized=new Gson().toJson(data);
        GPersistentString.Set(mapName,serialized);
    }
}
