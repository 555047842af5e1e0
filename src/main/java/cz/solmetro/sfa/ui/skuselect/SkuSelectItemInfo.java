/*
 * Compound view that inflates a label, a value and a unit text into itself and shows a decimal
 * value with a configurable number of digits. The digit count starts from the price rounding
 * setting and can be changed with setRoundToPrecisions. That change affects only later setValue
 * calls; a value already shown keeps its formatting.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.base.SettingBase;

public class SkuSelectItemInfo extends LinearLayout {
	
	private View main_panel;
	private TextView label;
	private TextView value;
	private TextView unit;
	/**
	 * Read once per instance, at construction, from the price rounding setting.
	 */
	private int _roundToPrecisisions = SettingBase.getRoundingDigits_Price();

	public SkuSelectItemInfo(Context context) {
		super(context);
		createControls(context);
	}

	public SkuSelectItemInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		createControls(context);
	}

	public SkuSelectItemInfo(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		createControls(context);
	}
	
	/**
	 * Inflates with this view as the attached root, so main_panel is this view and the children
	 * become its own. Every constructor runs it, so the text fields exist before any setter is
	 * called.
	 */
	private void createControls(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		this.main_panel = inflater.inflate(R.layout.sku_select_item_info_view,this);

		this.label = (TextView)this.main_panel.findViewById(R.id.label);
		this.value = (TextView)this.main_panel.findViewById(R.id.value);
		this.unit = (TextView)this.main_panel.findViewById(R.id.unit);
	}
	
	public void setLabels(String label, String unit) {
		this.label.setText(label);		
		this.unit.setText(unit);
	}

	public void setLabels(int stringResource, String unit) {
		this.label.setText(stringResource);		
		this.unit.setText(unit);
	}
	
	public void setValue(SfaDecimal sfaDecimal) {
		this.value.setText(TextUtils.formatDecimal(sfaDecimal, this._roundToPrecisisions, true));
	}

	/**
	 * A null argument leaves that color unchanged; the value color also colors the unit.
	 */
	public void setLabelsColor(ColorStateList labelColor, ColorStateList valueColor) {
		if (labelColor != null) {
			this.label.setTextColor(labelColor);
		}
		if (valueColor != null) {
			this.value.setTextColor(valueColor);
			this.unit.setTextColor(valueColor);
		}
	}
	
	public void setRoundToPrecisions(int roundToPrecisisions) {
		this._roundToPrecisisions = roundToPrecisisions;
	}

	
	
}
