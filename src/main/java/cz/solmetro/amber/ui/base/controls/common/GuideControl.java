/*
 * Shows a set of screens either side by side or one at a time, depending on the large_layout
 * resource flag. Each screen is handed to ControlByScreenSize together with a variant wrapped in
 * OutfitControl and InnerBorderControl. The horizontal strip holding all screens is handed to
 * ControlByScreenSize in the same way, with an OuterBorderControl variant. The inner control
 * registers its update with the watchdog in init, so later watchdog signals re-run the visibility
 * pass.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.map.Mapped;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.value.Cached;

import java.util.Map;

public class GuideControl extends ControlWrap {

    public GuideControl(Value<Context> context, Watchdog watchdog,
                        Value<Class<?>> current, Map<Class<?>, Control> content) {
        this(context, new GuideControlInternal(context, watchdog, current,
                new Mapped<>(control -> new ControlByScreenSize(context, control,
                        new InnerBorderControl(context, new OutfitControl(context, control))), content)));
    }

    private GuideControl(Value<Context> context, Control control) {
        super(new ControlByScreenSize(context, control,
                new OuterBorderControl(context, control)));
    }

    private static final class GuideControlInternal implements Control {

        private final Value<Context> context;
        private final Watchdog watchdog;
        private final Value<Class<?>> current;
        private final Map<Class<?>, Control> content;
        private final Value<View> view;

        private GuideControlInternal(Value<Context> context, Watchdog watchdog,
                                     Value<Class<?>> current, Map<Class<?>, Control> content) {
            this.context = context;
            this.watchdog = watchdog;
            this.current = current;
            this.content = content;
            this.view = new Cached<>(() -> {
                LinearLayout view = new LinearLayout(this.context.value());
                view.setOrientation(LinearLayout.HORIZONTAL);
                view.setLayoutTransition(new LayoutTransition());

                for (Control control : this.content.values()) {
                    // Each screen gets zero width and weight 1, so screens share the strip's width
                    // equally; three screens each take a third.
                    view.addView(control.view(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }

                return view;
            });
        }

        @Override
        public void init() throws Exception {
            // The watchdog callback is the same update the host calls, so a signal re-applies the
            // layout choice and refreshes the screens shown.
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
            // On a large layout every screen stays in the strip and all of them are updated.
            // Visibility is not touched in this branch.
            if (context.value().getResources().getBoolean(R.bool.large_layout)) {

                for (Control control : content.values()) {
                    control.update();
                }

            } else {

                // Otherwise only the screen whose key equals current is updated and made visible.
                // The others are set to GONE first, so the current one is refreshed before it
                // becomes visible. If current matches no key, every screen ends up hidden.
                Class current = this.current.value();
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
        }

        @Override
        public void clear() throws Exception {
            for (Control control : content.values()) {
                control.clear();
            }
        }

    }
}
