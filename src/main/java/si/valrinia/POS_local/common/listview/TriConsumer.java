/*
 * A three-argument counterpart of Consumer, used for list row click callbacks.
 */
package si.valrinia.POS_local.common.listview;

@FunctionalInterface
public interface TriConsumer<A, B, C> {
    void accept(A a, B b, C c);
}
