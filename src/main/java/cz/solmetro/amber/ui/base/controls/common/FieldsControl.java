/*
 * Lays out Fields in a three-column GridLayout. Each field adds, in order, its caption view, a
 * Space divider and its value view, so the children of row k sit at indices 3k, 3k+1 and 3k+2. The
 * grid is built once through Cached. init and clear are forwarded to every field. update forwards
 * to every field and then hides the divider of each row whose caption and value are both gone. The
 * layout parameters come from Values, so callers can replace any column's sizing.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.Space;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.value.Cached;

public class FieldsControl implements Control {

    /**
     * Width 0 with weight 0.2 lets the caption column share spare width by weight against the
     * value column's 0.3. For example, with 500 px to spare, the caption gets 200 px and the value
     * gets 300 px.
     */
    static final class StandardCaptionLayoutParams implements Value<GridLayout.LayoutParams> {

        @Override
        public GridLayout.LayoutParams value() throws Exception {
            
            final GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, (float) 0.2));
            
            params.width = 0;
            params.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
            
            return params;
        }
    };

    /**
     * A fixed 8dp gap between caption and value. It has no weight, so it takes no spare width.
     */
    static final class StandardDividerLayoutParams implements Value<GridLayout.LayoutParams> {
       
        private final Value<Context> context;
        
        StandardDividerLayoutParams(final Value<Context> context) {
            
            this.context = context;
        }
        
        @Override
        public GridLayout.LayoutParams value() throws Exception {
           
            final GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = ScreenUtils.dpToPixels(this.context.value(), 8);
            params.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
            
            return params;
        }
    };
    
    /**
     * Has weight 0.3 against the caption's 0.2, so the value column gets three fifths of the
     * weighted space.
     */
    static final class StandardValueLayoutParams implements Value<GridLayout.LayoutParams> {

        @Override
        public GridLayout.LayoutParams value() throws Exception {
            
            final GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, (float) 0.3));
            
            params.width = 0;
            params.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
            
            return params;
        }
    };
    
    private final Value<Context> context;
    
    private final Iterable<Field> fields;
    
    private final Value<GridLayout.LayoutParams> captionLayoutParams;
    private final Value<GridLayout.LayoutParams> dividerLayoutParams;
    private final Value<GridLayout.LayoutParams> valueLayoutParams;
    
    private final Value<ViewGroup> view;

    /**
     * The varargs and Iterable constructors both end in the full constructor, with the three
     * standard layout parameter sets.
     */
    public FieldsControl(final Value<Context> context, final Field... fields) {

        this(context, new IterableOf<>(fields));
    }

    public FieldsControl(final Value<Context> context, final Iterable<Field> fields) {

        this(context, fields, new StandardCaptionLayoutParams(), new StandardDividerLayoutParams(context), new StandardValueLayoutParams());
    }
    
    public FieldsControl(final Value<Context> context, final Iterable<Field> fields,
            final Value<GridLayout.LayoutParams> captionLayoutParams,
            final Value<GridLayout.LayoutParams> dividerLayoutParams,
            final Value<GridLayout.LayoutParams> valueLayoutParams) {
        
        this.context = context;
        
        this.fields = fields;
            
        this.captionLayoutParams = captionLayoutParams;
        this.dividerLayoutParams = dividerLayoutParams;
        this.valueLayoutParams = valueLayoutParams;
        
        this.view = new Cached<>(() -> {

            final GridLayout view = new GridLayout(this.context.value());
            
            view.setPadding(ScreenUtils.dpToPixels(this.context.value(), 8), 0, 
                    ScreenUtils.dpToPixels(this.context.value(), 8), 0);
            // Three columns match the three views added per field, so each field fills exactly one
            // row.
            view.setColumnCount(3);

            for (final Field field : this.fields) {

                // Each layout Value is called once per child, and the standard ones return a new
                // object on each call, so no two views share one LayoutParams.
                view.addView(field.caption(), this.captionLayoutParams.value());
                view.addView(new Space(view.getContext()), this.dividerLayoutParams.value());
                view.addView(field.value(), this.valueLayoutParams.value());
            }

            return view;
        });
    }

    @Override
    public void init() throws Exception {

        for (final Field field : this.fields) {

            field.init();
        }
    }

    @Override
    public View view() throws Exception {

        return this.view.value();
    }

    @Override
    public void update() throws Exception {

        for (final Field field : this.fields) {

            field.update();
        }
        
        final ViewGroup view = this.view.value();
        
        // Hide the divider of a row whose caption and value are both gone
        for (int index = 0; index < view.getChildCount(); index += 1) {
        
            // True at indices 2, 5, 8 and so on, the value cell of each row. For example, at index
            // 5, child 4 is that row's divider and child 3 is its caption.
            if ((index + 1) % 3 == 0) {

                view.getChildAt(index - 1).setVisibility(view.getChildAt(index - 2).getVisibility() == View.GONE && 
                        view.getChildAt(index).getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void clear() throws Exception {

        for (final Field field : this.fields) {

            field.clear();
        }
    }
}
