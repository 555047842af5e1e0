/*
 * Runs a content load on a background thread, showing a spinner meanwhile, then reveals the
 * wrapped origin control once loading succeeds or an error panel if it fails. The loader thread
 * and the integer state live in BagItems keyed by the given namespace, so they sit in the bag
 * rather than in this object. init must run before update or clear: it sets up the loader, points
 * it at the state item and observes the state so every change refreshes visibility. The watchdog
 * can restart loading at any time; results come back to the main thread through the state item.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.value.Robust;

public final class ProgressControl implements Control {

    /**
     * LOADING shows only the spinner, LOADED and RELOADING show the content container, ERROR shows
     * only the error panel.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_ERROR = 2;
    /**
     * RELOADING keeps the already loaded content visible while a fresh load runs, instead of
     * falling back to the spinner.
     */
    private static final int STATE_RELOADING = 3;

    private final Procedure<Void> onLoaded;

    private final Value<View> view;

    private final BagItem<Progress> loading;
    private final BagItem<Integer> state;
    private final BagItem<? extends ControlContent> content;
    private final Control origin;
    private final Watchdog watchdog;

    public ProgressControl(Value<Context> context, Value<Bag> bag, Text bagNs, BagItem<? extends ControlContent> content, Control origin) {
        this(context, bag, bagNs, content, new Watchdog.Idle(), origin);
    }

    public ProgressControl(Value<Context> context, Value<Bag> bag, Text bagNs, BagItem<? extends ControlContent> content, Watchdog watchdog, Control origin) {
        this(context, bag, bagNs, content, watchdog, v -> {}, origin);
    }

    public ProgressControl(Value<Context> context, Value<Bag> bag, Text bagNs, BagItem<? extends ControlContent> content, Watchdog watchdog, Procedure<Void> onLoaded, Control origin) {
        // this::thread is given as the way to produce a missing loader, and producing one also
        // starts it.
        this.loading = new BagItem<>(bag, new BagItemId(bagNs, "LoadingId"), Progress.class, this::thread);
        // A state that is not yet in the bag counts as LOADING.
        this.state = new BagItem<>(bag, new BagItemId(bagNs, "StateId"), Integer.class, () -> STATE_LOADING);
        this.content = content;
        this.watchdog = watchdog;
        this.onLoaded = onLoaded;
        this.origin = origin;
        // The origin's view is added to fill the layout's content frame, so it is shown or hidden
        // along with the container.
        this.view = new Robust<>(() -> {
            View view = LayoutInflater.from(context.value()).inflate(R.layout.progress_control, null);
            ((ViewGroup) view.findViewById(R.id.content)).addView(this.origin.view(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        });
    }

    @Override
    public void init() throws Exception {
        this.loading.putIfNotExists(this::thread);
        // A loader taken from the bag may still point at another state item; re-pointing it makes
        // its result land in the item this control observes.
        this.loading.value().setStateItem(state);
        // Each state change refreshes visibility, and onLoaded runs only when the new state is
        // LOADED.
        this.state.observe(v -> {
            update();
            if (state.value() == STATE_LOADED) {
                onLoaded.execute(null);
            }
        });
        origin.init();
        // On a watchdog signal the running loader is interrupted and a new one started. Example:
        // from LOADED or RELOADING the state becomes RELOADING and the content stays visible; from
        // LOADING or ERROR it becomes LOADING and the spinner returns.
        watchdog.watch(() -> {
            loading.value().interrupt();
            this.state.put(state.value().equals(STATE_LOADED) || state.value().equals(STATE_RELOADING) ? STATE_RELOADING : STATE_LOADING);
            loading.put(thread());
        });
    }

    /**
     * The thread is started before it is returned, so anything storing the result has already
     * begun a load of the current content value.
     */
    private Progress thread() throws Exception {
        Progress thread = new Progress(content.value());
        thread.setStateItem(state);
        thread.start();
        return thread;
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        // The origin is refreshed only in LOADED, so it never renders content that is still
        // loading; during RELOADING it keeps its previous rendering.
        if (state.value() == STATE_LOADED) {
            origin.update();
        }
        updateInternal();
    }

    @Override
    public void clear() throws Exception {
        // The loader is interrupted first, so a load in progress does not report into the state
        // after the origin and content are cleared.
        loading.value().interrupt();
        origin.clear();
        content.value().clear();
    }

    private void updateInternal() throws Exception {
        int state = this.state.value();
        View view = this.view.value();
        view.findViewById(R.id.progress).setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.container).setVisibility(state == STATE_LOADED || state == STATE_RELOADING ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.error).setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);

        // The second progress indicator is always hidden, whatever the state.
        view.findViewById(R.id.progress2).setVisibility(View.GONE);
    }

    /**
     * Thread that calls content.load once and reports the outcome by writing the state item on the
     * main thread.
     */
    private static final class Progress extends Thread {

        private final ControlContent content;
        /**
         * Not final, because it is set after construction and re-pointed by ProgressControl.init.
         */
        private BagItem<Integer> state;

        private Progress(ControlContent content) {
            this.content = content;
        }

        public void setStateItem(BagItem<Integer> state) {
            this.state = state;
        }

        @Override
        public void run() {
            try {
                // An interrupt means the load was cancelled, so the state is left unchanged
                // instead of becoming an error, or LOADED when the load still returned.
                content.load();
                if (!isInterrupted()) {
                    changeStateInternal(STATE_LOADED);
                }
            } catch (InterruptedException ignore) {/* dismissed */} catch (Exception e) {
                // Any other failure is logged and turned into ERROR; a failure while posting that
                // state is logged as well.
                LogMessage.logException(e);
                try {
                    changeStateInternal(STATE_ERROR);
                } catch (Exception e2) {
                    LogMessage.logException(e2);
                }
            }
        }

        private void changeStateInternal(int state) throws Exception {
            // The write is posted to the main looper, so observers such as the one init registers,
            // which touch views, run on the UI thread and not on this loader thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    this.state.put(state);
                } catch (Exception e) {
                    try {
                        LogMessage.logException(e);
                        this.state.put(STATE_ERROR);
                    } catch (Exception e2) {
                        LogMessage.logException(e2);
                        ScreenUtils.showToast(Application.getInstance(), R.string.unknown_error);
                    }
                }
            });
        }
    }
}
