/*
 * Shows an array of ILocalizedEnum items in a spinner-style list. The collapsed view and the
 * drop-down rows each inflate their own layout and fill one TextView, found by nameResId, with the
 * item's localized text. A null item shows the not-assigned text. Both layouts must contain that
 * TextView id.
 */
package cz.solmetro.sfa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Specialized ArrayAdapter displaying enums extended by {@link ILocalizedEnum}.
 * @param <T> enum type
 */
@Deprecated
public class LocalizedEnumAdapter<T extends ILocalizedEnum> extends ArrayAdapter<T> {

	private LayoutInflater inflater;
	/**
	 * Starts as the R.string.not_assigned string and can be replaced through the setter. It is
	 * read on each bind, so a change shows on the next redraw.
	 */
	private String notAssignedText;
    
	/**
	 * Layout for drop-down rows. It defaults to the platform spinner drop-down item and is kept in
	 * step with setDropDownViewResource.
	 */
	private int dropDownResId;
    private int textViewResId;
    private int nameResId;
        
    public LocalizedEnumAdapter(Context context, int textViewResourceId, int nameIdRes, T[] objects) {
        super(context, textViewResourceId, objects);
            
        inflater = LayoutInflater.from(context);
        textViewResId = textViewResourceId;
        nameResId = nameIdRes;
        dropDownResId = android.R.layout.simple_spinner_dropdown_item;
        notAssignedText = context.getString(R.string.not_assigned);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ViewHolder holder;
        
        // A recycled view already carries a ViewHolder in its tag, so findViewById runs only once
        // per inflated view.
        if (convertView == null) {
            convertView = inflater.inflate(textViewResId, null);
                
            holder = new ViewHolder();
            holder.lblName = (TextView) convertView.findViewById(nameResId);
                
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        T o = getItem(position);
        
        // Non-null items get a trailing newline in the collapsed view only; drop-down rows show
        // the bare text.
        holder.lblName.setText(o == null ? notAssignedText : o.ToLocalizedString() + "\n");
        
        return convertView;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        
        if (convertView == null) {
            convertView = inflater.inflate(dropDownResId, null);
            holder = new ViewHolder();
            holder.lblName = (TextView) convertView.findViewById(nameResId);
                
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        T o = getItem(position);
        holder.lblName.setText(o == null ? notAssignedText : o.ToLocalizedString());
        
        return convertView;
    }
    
    /**
     * getDropDownView inflates dropDownResId itself rather than using the superclass layout, so
     * the chosen resource is stored here as well.
     */
    @Override
    public void setDropDownViewResource(int resource) {
    	super.setDropDownViewResource(resource);
    	
    	dropDownResId = resource;
    }
    
    public String getNotAssignedText() {
		return notAssignedText;
	}

	public void setNotAssignedText(String notAssignedText) {
		this.notAssignedText = notAssignedText;
	}



	/**
	 * Caches the label view in the row's tag between binds.
	 */
	private static class ViewHolder {
        TextView lblName;
    }
}
