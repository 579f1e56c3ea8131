/*
 * Callback that receives the data accessor once it has been created.
 */
package si.valrinia.POS_local.data;

public interface IDataAccessorCaller {
    void onDataAccessorInstantiationCompleted(IDataAccessor dataAccessor);
}
