package si.valrinia.POS_local.data;

/**
 * The process-wide current data accessor; null until one is set.
 */
public class DataAccessorSingleton {
    private static volatile IDataAccessor instance;

    public static IDataAccessor getInstance() {
        return instance;
    }

    public static void setInstance(IDataAccessor dataAccessor) {
        instance = dataAccessor;
    }
}
