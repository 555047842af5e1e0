/*
 * Composes a content control with a row of button controls and adds borders that depend on the
 * screen size. On small screens the content is shown as is, and each button gets an outer and an
 * inner border. On large screens the content gets an outfit and an inner border, each button only
 * an inner border, and the whole bar an outer border. The screen size choice is made per wrapper
 * through ControlByScreenSize, and the internal layout forwards the lifecycle calls to the content
 * and then to each button.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

public class ButtonBarControl extends ControlWrap
{
    public ButtonBarControl(Value<Context> context, Control content, Iterable<Control> buttons)
    {
        // The same content and button instances go to both size variants, but only the variant
        // chosen for the current screen is ever used.
        this(context, new ButtonBarControlInternal(
                context,
                new ControlByScreenSize( // for original content
                        context,
                        content,
                        new InnerBorderControl(context, new OutfitControl(context, content))),
                new Mapped<>( // for all buttons
                        button -> new ControlByScreenSize(
                                context,
                                new OuterBorderControl(context, new InnerBorderControl(context, button)),
                                new InnerBorderControl(context, button)), buttons)));
    }

    /**
     * Wraps the assembled bar so that only large layouts add the outer border around everything.
     */
    private ButtonBarControl(Value<Context> context, Control content)
    {
        super(new ControlByScreenSize(
                context,
                content,
                new OuterBorderControl(context, content)));
    }

    /**
     * Lays out the origin control together with the bar controls
     */
    private static final class ButtonBarControlInternal implements Control
    {
        private final Control origin;
        private final Iterable<Control> controls;
        private final Value<View> view;

        public ButtonBarControlInternal(Value<Context> context, Control origin, Iterable<Control> controls)
        {
            this.origin = origin;
            this.controls = controls;
            // Inflated once on first view(): the origin view goes into its container, and each
            // button view is added in iteration order with wrap-content size.
            this.view = new Cached<View>(() ->
            {
                ViewGroup buttonBarControlLayout = (ViewGroup)LayoutInflater.from(context.value()).inflate(R.layout.button_bar_control, null);
                ((ViewGroup)buttonBarControlLayout.findViewById(R.id.origin)).addView(this.origin.view());
                for (Control control : this.controls)
                    ((ViewGroup)buttonBarControlLayout.findViewById(R.id.controls)).addView(control.view(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return buttonBarControlLayout;
            });
        }

        @Override
        public void init() throws Exception
        {
            // The origin is always handled before the buttons, in init, update and clear alike.
            this.origin.init();
            for (Control control : this.controls)
                control.init();
        }

        @Override
        public View view() throws Exception
        {
            return this.view.value();
        }

        @Override
        public void update() throws Exception
        {
            this.origin.update();
            for (Control control : this.controls)
                control.update();
        }

        @Override
        public void clear() throws Exception
        {
            this.origin.clear();
            for (Control control : this.controls)
                control.clear();
        }
    }
}
