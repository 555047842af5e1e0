/*
 * Provides a fixed list of 730 days for a ListView, running from 365 days before today to 364 days
 * after. getItem computes each date as an offset from today, and getView formats it with date and
 * weekday, grays weekends and alternates row backgrounds. getPosition maps a date back to its row.
 * No dates are stored, so the list always centres on the current day.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.sfa.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DaysListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
	int evenItemBackground;
	int oddItemBackground;
	
	int checkedItemBackground;
	
	int grayedItemText;
	
	ColorStateList itemText;
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("d.M.yy", Locale.getDefault());
	
	SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
	
	public DaysListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		
		Resources res = context.getResources();
		
		evenItemBackground = res.getColor(R.color.evenItem);
		oddItemBackground = res.getColor(R.color.oddItem);
		
		checkedItemBackground = res.getColor(R.color.checkedItem);
		
		grayedItemText = res.getColor(R.color.grayedItemText);

		itemText = res.getColorStateList(R.drawable.text_color_selector);
	}

	@Override
	public int getCount() {
		// The list has 730 rows, and row 365 is today.
		return 365 * 2;
	}

	@Override
	public Object getItem(int position) {
		Calendar date = DateUtils.getTodayCalendar();
		// Position 0 gives today minus 365 days, position 365 gives today and position 729 gives
		// today plus 364.
		date.add(Calendar.DAY_OF_MONTH, position - 365);
		return date;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder rowView;
		
		// Inflated rows keep their TextViews in a ViewHolder tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.day_list_item, parent, false);
			
			rowView = new ViewHolder();
			
			rowView.day = (TextView)convertView.findViewById(R.id.day);
			rowView.date = (TextView)convertView.findViewById(R.id.date);
			
			convertView.setTag(rowView);
		} else {
			rowView = (ViewHolder)convertView.getTag();
		}
		
		Calendar itemDate = (Calendar)getItem(position);
		
		rowView.date.setText(dateFormat.format(itemDate.getTime()));
		rowView.day.setText(dayFormat.format(itemDate.getTime()));
		
		int dow = itemDate.get(Calendar.DAY_OF_WEEK);
		
		// Saturday and Sunday rows use the grayed colour; other days use the selector, which can
		// react to row state.
		if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) {
			rowView.date.setTextColor(grayedItemText);
			rowView.day.setTextColor(grayedItemText);
		} else {
			rowView.date.setTextColor(itemText);
			rowView.day.setTextColor(itemText);
		}
		
		// Even and odd rows get different selector drawables, which gives alternating stripes.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.list_item_selector_even);
		} else {
			convertView.setBackgroundResource(R.drawable.list_item_selector_odd);
		}
		
		return convertView;
	}
	
	public int getPosition(SfaDate date) {
		Date today = DateUtils.getToday();
		Date d = date.toDate();
		// The difference is held as a double so the division keeps its fraction until rounding.
		// Rounding absorbs shifts under half a day, such as a daylight-saving hour; a date two
		// days ahead gives 365 + 2 = 367. Dates outside the range give positions outside 0 to 729,
		// and these are not clamped.
		double delta = d.getTime() - today.getTime();
		
		return (int)(365 + Math.round(delta / (24 * 60 * 60 * 1000)));
	}
	
	private static class ViewHolder {
		TextView day, date;
	}
}
