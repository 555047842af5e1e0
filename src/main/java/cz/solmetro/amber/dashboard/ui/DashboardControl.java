/*
 * Shows the dashboards for a location and loads them on a background thread. The loading thread,
 * the loaded DashboardElement and an integer state are held in the bag under keys built from the
 * location id, and this object reaches them only through those keys. The worker moves the state to
 * LOADED or ERROR, and an observer on the state posts update(), which switches between the
 * progress, content and error views. The watchdog triggers a reload, and clear() interrupts the
 * current load.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dashboard.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.text.Joined;
import cz.solmetro.amber.text.TextWrap;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.value.Cached;

import java.util.UUID;

public final class DashboardControl implements Control
{
    /**
     * State values stored in the bag; update() maps each one to the set of visible views.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_RELOADING = 3;

    private final Value<Context> context;
    private final Value<UUID> locationId;
    private final Watchdog watchdog;
    private final Text source;
    private final BagItem<Thread> loading;
    private final BagItem<DashboardElement> data;
    private final BagItem<Integer> state;
    private final Value<View> view;

    public DashboardControl(Value<Context> context, Value<Bag> bag, UUID locationId, Text source)
    {
        this(context, bag, () -> locationId, source);
    }

    public DashboardControl(Value<Context> context, Value<Bag> bag, Value<UUID> locationId, Text source)
    {
        this(context, bag, locationId, new Watchdog.Idle(), source);
    }

    public DashboardControl(Value<Context> context, Value<Bag> bag, UUID locationId, Watchdog watchdog, Text source)
    {
        this(context, bag, () -> locationId, watchdog, source);
    }

    public DashboardControl(Value<Context> context, Value<Bag> bag, Value<UUID> locationId, Watchdog watchdog, Text source)
    {
        this.context = context;
        // Cached so the location id is computed once and every bag key uses the same value.
        this.locationId = new Cached<>(locationId);
        this.watchdog = watchdog;
        this.source = source;
        // The thread factory starts a load as soon as it is called.
        this.loading = new BagItem<>(bag, new BagItemId(this.locationId, "LoadingId"), Thread.class, this::thread);
        this.data = new BagItem<>(bag, new BagItemId(this.locationId, "DataId"), DashboardElement.class, () -> new DashboardsComponent(this.locationId, this.source));
        this.state = new BagItem<>(bag, new BagItemId(this.locationId, "StateId"), Integer.class, () -> STATE_LOADING);
        // The layout is inflated once, without a parent, on first access.
        this.view = new Cached<>(() ->
            LayoutInflater.from(this.context.value()).inflate(R.layout.dashboard_control, null)
        );
    }

    @Override
    public void init() throws Exception {
        // The observer is registered before the putIfNotExists calls below, so it is in place when
        // the worker started there changes the state. Updates are posted to the view because the
        // worker changes state off the UI thread.
        this.state.observe(value -> {
            this.view.value().post(() -> {
                try {
                    this.update();
                } catch (Exception e) {
                    try {
                        LogMessage.logException(e);

                        // Switching to ERROR only when the state is not already ERROR keeps a
                        // repeatedly failing update() from setting the state again through this
                        // same observer.
                        if (!this.state.value().equals(STATE_ERROR))
                        {
                            this.state.put(STATE_ERROR);
                        }
                    } catch (Exception ex) {
                        LogMessage.logException(ex);
                    }
                }
            });
        });

        this.state.putIfNotExists(() -> STATE_LOADING);
        this.data.putIfNotExists(() -> new DashboardsComponent(this.locationId, this.source));
        this.loading.putIfNotExists(this::thread);

        this.watchdog.watch(() -> {
            // A reload from the loaded state keeps the old content on screen; any other state
            // shows the full progress view. The running thread is interrupted before a new one
            // replaces it in the bag.
            this.state.put(this.state.value().equals(STATE_LOADED) ? STATE_RELOADING : STATE_LOADING);
            this.loading.value().interrupt();
            this.loading.put(this.thread());
        });
    }

    @Override
    public View view() throws Exception {
        return this.view.value();
    }

    @Override
    public void update() throws Exception {
        ViewGroup container = this.view.value().findViewById(R.id.container);
        ViewGroup dashboards = this.view.value().findViewById(R.id.dashboards);
        View progress = this.view.value().findViewById(R.id.progress);
        View progress2 = this.view.value().findViewById(R.id.progress2);
        View errorLabel = this.view.value().findViewById(R.id.error);

        Integer state = this.state.value();


        // Content is rebuilt from the element only in LOADED; in RELOADING the views from the
        // previous load stay in place.
        if (state == STATE_LOADED)
        {
            dashboards.removeAllViews();
            dashboards.addView(this.data.value().view(this.context.value(), dashboards), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ));
        }

        progress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        container.setVisibility(state == STATE_LOADED || state == STATE_RELOADING ? View.VISIBLE : View.GONE);
        errorLabel.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        progress2.setVisibility(state == STATE_RELOADING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clear() throws Exception {
        // The worker ignores InterruptedException and leaves the state unchanged.
        this.loading.value().interrupt();
    }

    private Thread thread()
    {
        // The worker loads the element from the bag and then sets LOADED. An interruption ends it
        // silently, and any other failure is logged and sets ERROR.
        final Thread thread = new Thread(() -> {
            try
            {
                this.data.value().load();
                this.state.put(STATE_LOADED);
            }
            catch (InterruptedException e)
            {
                // loading was cancelled, nothing to report
            }
            catch (Exception e)
            {
                LogMessage.logException(e);

                try
                {
                    this.state.put(STATE_ERROR);
                }
                catch (Exception ex)
                {
                    LogMessage.logException(ex);
                }
            }

        });

        // The thread is started before it is returned, so each call to thread() begins a new load.
        thread.start();

        return thread;
    }

    private final static class BagItemId extends TextWrap
    {
        /**
         * The key text is the location id, this class's name and the suffix joined by semicolons,
         * so each location gets its own loading thread, data and state.
         */
        private BagItemId(Value<UUID> locationId, String id)
        {
            super(new Joined(";", new Text[]{
                () -> locationId.value().toString(),
                DashboardControl.class::getName,
                () -> id,
            }));
        }
    }
}
