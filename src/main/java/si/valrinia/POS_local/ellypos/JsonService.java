package si.valrinia.POS_local.ellypos;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Serializes request bodies for Elly POS (dates as ISO-8601)
 */
public class JsonService
{
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create();

    public static String serializeObject(Object object)
    {
        return gson.toJson(object);
    }
}
