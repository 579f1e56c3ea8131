package si.valrinia.POS_local.background.background_fiscalization;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.sqlite.OrderStore;

/**
 * Checks the local order store for invoices without EOR now and then and posts the result on the
 * EventBus (the orders screen shows it). Started at every login; runs one schedule only.
 */
public class FiscalizationService extends Service {
    static final long LIMIT_MS = 172800000; // 48 h for late fiscalization
    private ScheduledExecutorService scheduler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            Context ctx = getApplicationContext();
            scheduler.scheduleWithFixedDelay(() -> EventBus.getDefault().post(checkAndHandleUnfiscalizedInvoices(ctx)),
                    3, 600, TimeUnit.SECONDS);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (scheduler != null)
            scheduler.shutdownNow();
        scheduler = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Invoices (not delivery notes) without EOR; overdue when older than 48 h. Never throws.
     */
    public static FiscalizationEvent checkAndHandleUnfiscalizedInvoices(Context context) {
        FiscalizationEvent event = new FiscalizationEvent();
        try {
            long now = new Date().getTime();
            for (OrderViewModel order : OrderStore.Factory.getStore(context).getAllOrders()) {
                if ("Dobavnica".equals(order.getPaymentMethod()) || order.getInvoiceNumber().startsWith("-"))
                    continue;
                if (order.getEor() != null && !order.getEor().isEmpty())
                    continue;
                event.unfiscallized.add(order);
                if (order.getDate() != null && now - order.getDate().getTime() > LIMIT_MS)
                    event.overdue.add(order);
            }
        } catch (Exception e) {
            event.error = e;
        }
        return event;
    }
}
