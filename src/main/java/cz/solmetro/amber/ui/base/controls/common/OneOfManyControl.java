/*
 * Stacks all child controls in one FrameLayout and shows only the one keyed by the current class.
 * init registers update with the watchdog, so each watchdog signal re-reads current and switches
 * the visible child.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.value.Cached;

import java.util.Map;

public class OneOfManyControl implements Control {

    private final Value<Context> context;
    private final Watchdog watchdog;
    private final Value<Class<?>> current;
    private final Map<Class<?>, Control> content;
    private final Value<View> view;

    public OneOfManyControl(Value<Context> context, Watchdog watchdog,
                            Value<Class<?>> current, Map<Class<?>, Control> content) {
        this.context = context;
        this.watchdog = watchdog;
        this.current = current;
        this.content = content;
        this.view = new Cached<>(() -> {
            FrameLayout view = new FrameLayout(this.context.value());
            view.setLayoutTransition(new LayoutTransition());

            for (Control control : this.content.values()) {
                // Every child fills the frame, so the children overlap and visibility alone
                // decides which one is seen.
                view.addView(control.view(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }

            return view;
        });
    }

    @Override
    public void init() throws Exception {
        watchdog.watch(this::update);
        for (Control control : content.values()) {
            control.init();
        }
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {

        Class current = this.current.value();
        // Children other than the current one are hidden before the current one is updated and
        // shown, and only the current child is updated. If current matches no key, every child
        // stays hidden.
        for (Class clazz : content.keySet()) {
            if (!clazz.equals(current)) {
                content.get(clazz).view().setVisibility(View.GONE);
            }
        }
        for (Class clazz : content.keySet()) {
            if (clazz.equals(current)) {
                Control control = content.get(clazz);
                control.update();
                control.view().setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void clear() throws Exception {
        // Like init, clear reaches every child, whether it is shown or hidden.
        for (Control control : content.values()) {
            control.clear();
        }
    }

}
