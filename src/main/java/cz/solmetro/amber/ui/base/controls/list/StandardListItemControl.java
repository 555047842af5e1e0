/*
 * Assembles the usual list row by layering wrappers around the content: DefaultListItemControl
 * innermost, optionally an ActionBarListItemControl carrying right and left anchored items, and
 * BackgroundListItemControl outermost with a background per entity. Public constructors differ in
 * whether the action bar takes a list view source or a touch handler, and in the default
 * background. All of them end in the private constructor, which hands the finished stack to
 * ListItemControlWrap.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;

public class StandardListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {

    public StandardListItemControl(ActionBarPreparedListItemControl<ENTITY> content,
                                   Value<AbsListView> listSource,
                                   Iterable<ListItemControl<ENTITY>> rightAnchoredItems,
                                   Iterable<ListItemControl<ENTITY>> leftAnchoredItems) {
        // The default background is a new solid white01 color drawable, and the list's context is
        // read only when a background is requested, not at construction.
        this(content, listSource, rightAnchoredItems, leftAnchoredItems, (ignore) -> new ColorDrawable(ContextCompat.getColor(listSource.value().getContext(), R.color.white01)));
    }

    public StandardListItemControl(Value<Context> context,
                                   ActionBarPreparedListItemControl<ENTITY> content,
                                   Function<Integer, Boolean> touchHandler,
                                   Iterable<ListItemControl<ENTITY>> rightAnchoredItems,
                                   Iterable<ListItemControl<ENTITY>> leftAnchoredItems) {
        // Same white01 default, with the color resolved from the given context on each call.
        this(content, touchHandler, rightAnchoredItems, leftAnchoredItems, (ignore) -> new ColorDrawable(ContextCompat.getColor(context.value(), R.color.white01)));
    }

    public StandardListItemControl(ActionBarPreparedListItemControl<ENTITY> content,
                                   Value<AbsListView> listSource,
                                   Iterable<ListItemControl<ENTITY>> rightAnchoredItems,
                                   Iterable<ListItemControl<ENTITY>> leftAnchoredItems,
                                   Function<ENTITY, Drawable> backgroundSource) {
        // Action bar variant built with a list view source.
        this(new BackgroundListItemControl<>(
                new ActionBarListItemControl<>(
                        new DefaultListItemControl<>(content),
                        listSource,
                        rightAnchoredItems,
                        leftAnchoredItems
                ),
                backgroundSource));
    }

    public StandardListItemControl(ActionBarPreparedListItemControl<ENTITY> content,
                                   Function<Integer, Boolean> touchHandler,
                                   Iterable<ListItemControl<ENTITY>> rightAnchoredItems,
                                   Iterable<ListItemControl<ENTITY>> leftAnchoredItems,
                                   Function<ENTITY, Drawable> backgroundSource) {
        // Same stack, with the action bar given the touch handler instead of a list view source.
        this(new BackgroundListItemControl<>(
                new ActionBarListItemControl<>(
                        new DefaultListItemControl<>(content),
                        touchHandler,
                        rightAnchoredItems,
                        leftAnchoredItems
                ),
                backgroundSource));
    }

    public StandardListItemControl(Value<Context> context, ListItemControl<ENTITY> content) {
        // Without an action bar, rows default to the list_item_selector_even drawable, fetched
        // through ContextCompat for each entity.
        this(content, (ignore) -> ContextCompat.getDrawable(context.value(), R.drawable.list_item_selector_even));
    }

    public StandardListItemControl(ListItemControl<ENTITY> content, Function<ENTITY, Drawable> backgroundSource) {
        this(new BackgroundListItemControl<>(new DefaultListItemControl<>(content), backgroundSource));
    }

    /**
     * Private, so every public path goes through one of the layerings above before reaching the
     * wrap.
     */
    private StandardListItemControl(ListItemControl<ENTITY> wrappedControl) {
        super(wrappedControl);
    }
}
