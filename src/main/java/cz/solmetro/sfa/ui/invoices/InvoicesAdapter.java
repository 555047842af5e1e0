/*
 * Binds a list of Receipt objects to rows of a list view and reuses each inflated row through a
 * ViewHolder stored in the row's tag. setItems swaps in a new list and asks the list view to
 * redraw, and getCount reports zero until a list has been set. Each bound row gets a background
 * that alternates between even and odd positions. Every text view under pnlMain is coloured by the
 * receipt's overdue flag, and then the due date, unpaid amount, id, creation date, document number
 * and optional description are written into it.
 */
package cz.solmetro.sfa.ui.invoices;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.collections.CollectionPerformer;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.ViewUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Receipt;

import java.text.SimpleDateFormat;
import java.util.List;

public class InvoicesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Receipt> items;
	/**
	 * Both colour state lists are loaded once in the constructor, so getView does not resolve
	 * resources for every row.
	 */
	private final ColorStateList _defaultStateList;
	private final ColorStateList _enhancedStateList;
	
	public InvoicesAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
		_defaultStateList = context.getResources().getColorStateList(R.drawable.text_color_selector);
        _enhancedStateList = context.getResources().getColorStateList(R.drawable.text_color_enhanced_selector);
	}
	
	@Override
	public int getCount() {
		return this.items == null ? 0 : this.items.size(); 
	}

	@Override
	public Object getItem(int i) {
		return this.items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final Receipt current = this.items.get(i);
		
		ViewHolder holder;
		
		// A row is inflated only when no recycled view is passed in, and the holder caches its
		// findViewById results.
		if(view == null)
		{
		    view = inflater.inflate(R.layout.invoice_list_item, viewGroup, false);
			
			holder = new ViewHolder();
			holder.pnlMain = (LinearLayout)view.findViewById(R.id.pnlMain);
			holder.dueDate = (TextView)view.findViewById(R.id.due_date);
			holder.amount = (TextView)view.findViewById(R.id.amount);
			holder.id = (TextView)view.findViewById(R.id.claim_id);
			holder.dateOfOrigin = (TextView)view.findViewById(R.id.date_of_origin);
			holder.invoiceNumber = (TextView)view.findViewById(R.id.invoice_number);
			holder.comment = (TextView)view.findViewById(R.id.comment);
			
			// The holder is stored in the tag so that a recycled row skips the view lookups in the
			// else branch.
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)view.getTag();
		}
		
		// The background is chosen by position parity, so position 4 gets the even selector and
		// position 3 the odd one.
		view.setBackgroundResource((i % 2 == 0) ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
		
		// Both colour branches are applied on every bind, because a recycled row may still carry
		// the previous receipt's overdue colour.
		ViewUtils.getAllViewHierarchy(holder.pnlMain, TextView.class).foreach(current, new CollectionPerformer<TextView, Receipt>() {
            @Override
            public void apply(TextView object, Receipt argument) {
                object.setTextColor(argument.isOverdue() ? _enhancedStateList : _defaultStateList);
            }
        });
		
        SfaDate dueDate = current.getDueDate();
		holder.dueDate.setText(SimpleDateFormat.getDateInstance().format(dueDate.toDate()));
		holder.amount.setText(String.valueOf(current.getUnpaidPriceWithVAT()));
		holder.id.setText(current.getId().toString());
		holder.dateOfOrigin.setText(SimpleDateFormat.getDateInstance().format(current.getCreateDatetime()));
		holder.invoiceNumber.setText(current.getDocumentNumber());
		// findViewById returns null when the inflated layout has no comment view, so the
		// description is written only when the view exists.
		if (holder.comment != null) {
			holder.comment.setText(current.getDescription());
		}
		
		return view;
	}

	/**
	 * The list is kept by reference, and notifyDataSetChanged makes the list view call getCount
	 * and getView again.
	 */
	public void setItems(List<Receipt> items)
	{
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	static private class ViewHolder
	{
		LinearLayout pnlMain;
		TextView dueDate;
		TextView amount;
		TextView id;
		TextView dateOfOrigin;
		TextView invoiceNumber;
		TextView comment;
	}
	
}
