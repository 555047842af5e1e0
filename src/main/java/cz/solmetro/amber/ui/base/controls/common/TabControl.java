/*
 * Shows a list of HeadingControls as swipeable pages with a tab strip. Headings feed the tab
 * titles and the controls feed the pages, both taken from the same heads in the same order. The
 * pager frame is built through Cached from R.layout.tab_control, and it binds a TabPagerAdapter to
 * the ViewPager and links the TabLayout to it. Lifecycle calls go to every page control in turn.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

public final class TabControl implements Control {

    private final Value<Context> context;
    private final Iterable<Text> titles;
    private final Iterable<Control> content;
    private final Value<View> view;

    public TabControl(Value<Context> context, HeadingControl... heads) {
        this(context, new IterableOf<>(heads));
    }

    public TabControl(Value<Context> context, Iterable<HeadingControl> heads) {
        this.context = context;
        // Titles and content come from the same iterable, so the title at position i always
        // belongs to the page at position i.
        this.titles = new Mapped<>(HeadingControl::heading, heads);
        // The identity mapping only narrows each HeadingControl to Control, so the adapter gets a
        // List<Control>.
        this.content = new Mapped<>(it -> it, heads);
        this.view = new Cached<>(() -> {
            ViewGroup frame = (ViewGroup) LayoutInflater.from(this.context.value()).inflate(R.layout.tab_control, null);
            ViewPager pager = frame.findViewById(R.id.pager);
            // The adapter gets lists built from titles and content when the view is produced, so
            // it works from the heads present at that moment.
            pager.setAdapter(new TabPagerAdapter(this.context.value(), new ListOf<>(this.titles), new ListOf<>(this.content)));
            TabLayout tabs = frame.findViewById(R.id.tab_layout);
            tabs.setupWithViewPager(pager);
            return frame;
        });
    }

    @Override
    public void init() throws Exception {
        for (Control item : this.content) {
            item.init();
        }
    }

    @Override
    public View view() throws Exception {
        return this.view.value();
    }

    @Override
    public void update() throws Exception {
        // The count comes from the same loop that updates the pages, because the heads are only an
        // Iterable with no size.
        int total = 0;
        for (Control item : this.content) {
            item.update();
            total++;
        }
        // The tab strip is hidden when there is nothing to switch between. With 0 or 1 page it
        // becomes GONE, and with 2 or more it is VISIBLE.
        this.view.value().findViewById(R.id.tab_layout).setVisibility(total <= 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void clear() throws Exception {
        for (Control item : this.content) {
            item.clear();
        }
    }
}
