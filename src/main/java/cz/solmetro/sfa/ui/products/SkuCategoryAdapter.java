/*
 * Supplies category rows with a coloured indicator and highlights one selected position. When
 * active, it also marks the first row with an arrow and an extra bottom margin. Callers set the
 * list with setItems, find a row with getPositionOf and mark it with setSelectedPosition. Both
 * setItems and setSelectedPosition redraw the list; setIsActive does not.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SkuCategory;

import java.util.List;
import java.util.UUID;

public class SkuCategoryAdapter extends BaseAdapter {
    private final Context _context;
    /**
     * When true, row 0 shows the arrow and a small bottom margin; a change becomes visible only at
     * the next redraw.
     */
    private boolean _isActive;
    /**
     * Index of the selected row; -1 means no selection, so no row is bold.
     */
    private int _position;

    private List<SkuCategory> _items;

    public SkuCategoryAdapter(Context context){
        _context = context;
        _position = -1;
    }

    @Override
    public int getCount() {
        return _items == null ? 0 : _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    public void setItems(List<SkuCategory> items) {
        _items = items;
        this.notifyDataSetChanged();
    }

    public void setIsActive(boolean isActive){
        _isActive = isActive;
    }

    public boolean getIsActive()
    {
        return _isActive;
    }

    public void setSelectedPosition(int position){
        _position = position;
        this.notifyDataSetChanged();
    }

    /**
     * Linear search by id, returning the index, or -1 when the items are unset, the id is null or
     * no category matches.
     */
    public int getPositionOf(UUID categoryId){
        if(_items == null || categoryId == null)
            return -1;

        int cnt = 0;
        for(SkuCategory c : _items){
            if(c.getId().equals(categoryId))
                return cnt;
            cnt++;
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = null;
        View rowView = null;

        layoutInflater = LayoutInflater.from(_context);
        // A new row is inflated on every call; the view passed in for recycling is not used.
        rowView = layoutInflater.inflate(R.layout.sku_category_list_item, viewGroup, false);

        SkuCategory category = _items.get(position);

        TextView textViewName = (TextView)rowView.findViewById(R.id.name);
        textViewName.setText(category.getName());

        View indicator = rowView.findViewById(R.id.indicator);
        // The colour falls back to primary text when the category has no colour, and to secondary
        // text when the string can't be parsed. For example, "#FF0000" parses to red, while
        // "reddish" throws and takes the fallback.
        int color = _context.getColor(R.color.primary_text);

        if(!category.getColor().isEmpty()){
            try{
                color = Color.parseColor(category.getColor());
            }
            catch (Exception ex){
                Log.e("SkuCategoryAdapter", " cz.solmetro.sfa.ui.products.getView() indicator.setBackgroundColor can't set color: " + color + " for SkuCategory: " + category.getName() );
                color = _context.getColor(R.color.secondary_text);
            }
        }

        indicator.setBackgroundColor(color);

        // The selected row takes the category colour and bold text; other rows use the primary
        // text colour and normal weight.
        textViewName.setTextColor((_position == position) ? color : _context.getColor(R.color.primary_text));
        textViewName.setTypeface(null, (_position == position) ? Typeface.BOLD : Typeface.NORMAL);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The left margin is always the small padding; the bottom margin applies only to row 0,
        // and only while active.
        params.setMargins((int)_context.getResources().getDimension(R.dimen.PaddingSmall), 0, 0, (_isActive && position == 0) ? (int)_context.getResources().getDimension(R.dimen.PaddingPico) : 0);
        textViewName.setLayoutParams(params);

        ((ImageView)rowView.findViewById(R.id.imgArrow)).setColorFilter(color);
        ((ImageView)rowView.findViewById(R.id.imgArrow)).setVisibility((_isActive && position == 0) ? View.VISIBLE : View.GONE);

        return rowView;
    }
}
