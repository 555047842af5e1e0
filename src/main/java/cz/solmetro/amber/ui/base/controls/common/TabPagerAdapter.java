/*
 * Serves as the ViewPager adapter for TabControl, showing each Control's view as a page and each
 * Text as its title. Items are keyed by the View itself, so isViewFromObject is an identity check.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.controls.Control;

import java.util.List;

public final class TabPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Text> titles;
    private final List<Control> content;

    public TabPagerAdapter(Context context, List<Text> titles, List<Control> content) {
        this.context = context;
        this.titles = titles;
        this.content = content;
    }

    @Override
    public int getCount() {
        // The page count comes from content, so titles needs at least as many entries or
        // getPageTitle fails at the extra positions.
        return this.content.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            return this.titles.get(position).asString();
        } catch (Exception e) {
            LogMessage.logException(e);
            return "Chyba";
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        try {
            View view = this.content.get(position).view();
            // The control's own view is attached and returned as the key that destroyItem and
            // isViewFromObject later receive.
            container.addView(view);
            return view;
        } catch (Exception e) {
            // When a control's view cannot be produced, the error is logged and a TextView showing
            // R.string.unknown_error is returned as the page key.
            LogMessage.logException(e);
            TextView textView = new TextView(context);
            textView.setText(R.string.unknown_error);
            return textView;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
