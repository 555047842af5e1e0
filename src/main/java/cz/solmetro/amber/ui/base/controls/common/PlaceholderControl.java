/*
 * Shows a fixed title in a plain TextView over a background colour, so a screen area can be filled
 * before its real control exists. The TextView is made by a factory handed to Cached and fetched
 * on each view() call; init, update and clear do nothing.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

public final class PlaceholderControl implements Control {

    private final String title;
    private final int color;
    private final Value<View> view;

    public PlaceholderControl(Value<Context> context, String title) {
        // Without a colour the background is transparent, so only the text shows.
        this(context, title, Color.TRANSPARENT);
    }

    public PlaceholderControl(Value<Context> context, String title, int color) {
        this.title = title;
        this.color = color;
        this.view = new Cached<>(() -> {
            TextView view = new TextView(context.value());
            view.setText(this.title);
            view.setBackgroundColor(this.color);
            return view;
        });
    }

    @Override
    public void init() throws Exception {
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
    }

    @Override
    public void clear() throws Exception {
    }
}
