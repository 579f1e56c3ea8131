package si.valrinia.POS_local.command_buttons.observables;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Tells every subscriber (the order screen and its SKENIRAJ button) whether a camera scan is
 * allowed in button mode. Subscribers are held weakly, since nobody unsubscribes.
 */
public class ScanButtonEventObservable {

    private static final ArrayList<WeakReference<ButtonEventObserver>> observers = new ArrayList<>();

    public static void subscribe(ButtonEventObserver observer) {
        observers.removeIf(o -> o.get() == null || o.get() == observer);
        observers.add(new WeakReference<>(observer));
    }

    public static void broadcast(boolean allowScan) {
        for (WeakReference<ButtonEventObserver> o : new ArrayList<>(observers)) {
            ButtonEventObserver observer = o.get();
            if (observer != null)
                observer.gumbModeScanAllowedChanged(allowScan);
        }
    }
}
