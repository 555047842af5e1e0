/*
 * Shows a progress view while a background thread runs the wrapped control's init, then either its
 * content or an error view. Load state and the running thread are kept as Bag items under keys
 * built from the fingerprint; initialization stores them only if absent. Every public method first
 * runs the initialization procedure, which subscribes view refreshes to state changes and lets the
 * watchdog restart loading. The worker moves the state along and posts origin.update to the view,
 * and updateInternal maps the state onto four views.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.procedure.OneTimeProcedure;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.value.Robust;

public final class LoadControl implements Control {

    /**
     * LOADING and ERROR each show their own view and LOADED shows the content. RELOADING shows the
     * content together with the second progress view.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_RELOADING = 3;

    private final Value<View> view;
    private final Control origin;
    private final BagItem<Thread> loading;
    private final BagItem<Integer> state;
    private final Procedure<Void> initialization;

    public LoadControl(Value<Context> context, Value<Bag> bag, Text fingerprint, Control origin) {
        this(context, bag, fingerprint, new Watchdog.Idle(), origin);
    }

    public LoadControl(Value<Context> context, Value<Bag> bag, Text fingerprint, Watchdog watchdog, Control origin) {

        // The fallback supplier is thread(), which starts a new worker as soon as it is called.
        this.loading = new BagItem<>(bag, new BagItemId(fingerprint, "LoadingId"), Thread.class, this::thread);
        this.state = new BagItem<>(bag, new BagItemId(fingerprint, "StateId"), Integer.class, () -> STATE_LOADING);
        this.origin = origin;
        this.view = new Robust<>(() -> {
            View v = LayoutInflater.from(context.value()).inflate(R.layout.load_control, null);
            ViewGroup container = v.findViewById(R.id.content);
            container.addView(this.origin.view(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            return v;
        });
        this.initialization = new OneTimeProcedure<>(v -> {
            this.state.putIfNotExists(() -> STATE_LOADING);
            this.loading.putIfNotExists(this::thread);
            // State changes can come from the worker thread, so the refresh is posted to the view
            // rather than run directly.
            this.state.observe(s -> this.view.value().post(() -> {
                try {
                    this.updateInternal();
                } catch (Exception e) {
                    LogMessage.logException(e);
                }
            }), false);
            watchdog.watch(() -> {
                // A reload keeps content on screen once something has loaded: LOADED or RELOADING
                // becomes RELOADING, while LOADING or ERROR becomes LOADING. The old worker is
                // interrupted before the new one is stored.
                this.state.put(this.state.value().equals(STATE_LOADED) || this.state.value().equals(STATE_RELOADING) ? STATE_RELOADING : STATE_LOADING);
                this.loading.value().interrupt();
                this.loading.put(thread());
            });
        });

    }

    @Override
    public void init() throws Exception {
        this.initialization.execute(null);
    }

    @Override
    public View view() throws Exception {
        this.initialization.execute(null);
        return view.value();
    }

    @Override
    public void update() throws Exception {
        this.initialization.execute(null);
        // origin.update runs only once the state is LOADED. While reloading, the old content is
        // left as it is.
        if (this.state.value() == STATE_LOADED) {
            this.origin.update();
        }
        this.updateInternal();
    }

    @Override
    public void clear() throws Exception {
        this.initialization.execute(null);
        loading.value().interrupt();
        origin.clear();
    }

    private Thread thread() {
        Thread thread = new Thread(() -> {
            try {
                // init runs on this background thread, so it must not touch views; only
                // origin.update is posted to the view's thread.
                origin.init();
                state.put(STATE_LOADED);
                View view = this.view.value();
                view.post(() -> {
                    try {
                        origin.update();

                    } catch (Exception e) {

                        try {
                            LogMessage.logException(e);
                            // A failing update on the view's thread turns into the error state. If
                            // even that fails, a toast is shown.
                            state.put(STATE_ERROR);

                        } catch (Exception e1) {
                            LogMessage.logException(e1);
                            ScreenUtils.showToast(view.getContext(), R.string.unknown_error);
                        }
                    }

                });
            } catch (InterruptedException e) {
                // do nothing

            } catch (Exception e) {
                // An InterruptedException from init leaves the state untouched, while any other
                // failure sets ERROR.
                LogMessage.logException(e);
                try {
                    state.put(STATE_ERROR);
                } catch (Exception e2) {
                    LogMessage.logException(e2);
                }
            }
        });
        thread.start();
        return thread;
    }

    private void updateInternal() throws Exception {
        int state = this.state.value();
        View view = this.view.value();
        view.findViewById(R.id.progress).setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.container).setVisibility(state == STATE_LOADED || state == STATE_RELOADING ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.error).setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.progress2).setVisibility(state == STATE_RELOADING ? View.VISIBLE : View.GONE);
    }

}
