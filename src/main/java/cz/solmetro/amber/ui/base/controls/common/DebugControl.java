/*
 * Wraps another control and logs, under a given id, when each of its init, view, update and clear
 * steps starts and how long it took. Each lifecycle step is sent through a LogProc, which times
 * the wrapped call with System.nanoTime. The view goes through a LogValue held in Cached, so only
 * its first build is logged and timed. The one-argument constructor wraps a minimal control that
 * shows a fixed quotation in a TextView and is tagged with the class name.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

import java.util.concurrent.TimeUnit;

public final class DebugControl implements Control {

    /**
     * If the wrapped procedure throws, the exception propagates, and the "finished" line is not
     * written.
     */
    private static final class LogProc implements Procedure<Void> {

        private final String id;
        private final String info;
        private final Procedure<Void> origin;

        private LogProc(final String id, final String info, final Procedure<Void> origin) {

            this.id = id;
            this.info = info;
            this.origin = origin;
        }

        @Override
        public void execute(final Void param) throws Exception {

            Log.d("DebugControl", String.format("%s - %s started", this.id, this.info));

            // The nanoTime difference is converted with TimeUnit, which truncates. For example,
            // 1,999,999 ns is logged as 1 ms.
            final long start = System.nanoTime();
            this.origin.execute(param);
            final long end = System.nanoTime();

            Log.d("DebugControl", String.format("%s - %s finished in: %s ms", id, info,
                    TimeUnit.MILLISECONDS.convert(end - start, TimeUnit.NANOSECONDS)));

            return;
        }
    }

    /**
     * Times the building of a view the same way LogProc times a procedure, and returns the built
     * view unchanged.
     */
    private static final class LogValue implements Value<View> {
        
        private final String id;
        private final String info;
        private final Value<View> origin;

        private LogValue(final String id, final String info, final Value<View> origin) {
            
            this.id = id;
            this.info = info;
            this.origin = origin;
        }
        
        @Override
        public View value() throws Exception {
            
            Log.d("DebugControl", String.format("%s - %s started", this.id, this.info));

            final long start = System.nanoTime();
            final View view = this.origin.value();
            final long end = System.nanoTime();

            Log.d("DebugControl", String.format("%s - %s finished in: %s ms", id, info,
                    TimeUnit.MILLISECONDS.convert(end - start, TimeUnit.NANOSECONDS)));

            return view;   
        }
    }
    
    private final Procedure<Void> init;
    private final Value<View> view;
    private final Procedure<Void> update;
    private final Procedure<Void> clear;

    
    public DebugControl(final Value<Context> context) {
        
        // The id is the class's full name, and the wrapped control has empty lifecycle steps, so
        // only the view build produces timing output.
        this(DebugControl.class.getName(), new Control() {

            @Override
            public void init() throws Exception {
            }

            @Override
            public View view() throws Exception {
                
                final TextView view = new TextView(context.value());
                view.setText("Když už člověk jednou je, tak má koukat, aby byl. "
                        + "A když kouká, aby byl, a je, "
                        + "tak má být to, co je, a nemá být to, co není, "
                        + "jak tomu v mnoha případech je. - Jan Werich");
                
                return view;
            }

            @Override
            public void update() throws Exception {
            }

            @Override
            public void clear() throws Exception {
            }
        });
    }
    
    public DebugControl(final String id, final Control control) {

        this.init = new LogProc(id, "init", (nil) -> control.init());
        // Cached keeps the first built view, so later view() calls return it without running or
        // logging the wrapped control's view() again.
        this.view = new Cached<>(new LogValue(id, "init", control::view));
        this.update = new LogProc(id, "update", (nil) -> control.update());
        this.clear = new LogProc(id, "clear", (nil) -> control.clear());
    }

    @Override
    public void init() throws Exception {

        // Procedure takes a parameter, but these steps need none, so null is passed; the wrapping
        // lambdas ignore it.
        this.init.execute(null);
    }

    @Override
    public View view() throws Exception {

        return this.view.value();
    }

    @Override
    public void update() throws Exception {

        this.update.execute(null);
    }

    @Override
    public void clear() throws Exception {

        this.clear.execute(null);
    }
}
