/*
 * Represents whether printer initialization succeeded and shows that state in a TextView. OK hides
 * the view, while FAIL makes it visible with red text from the printer_init_fail string. Each
 * constant fixes its own initialized flag, which is true only for OK.
 */
package cz.solmetro.amber.printing.printer;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.printing.R;

public enum PrinterInitStatus
{
	// printer is initialized
	OK(true)
	{
		@Override
		public void updateControl(TextView printerInitStatusTextView)
		{
			printerInitStatusTextView.setVisibility(View.GONE);
		}
	},

	// printer failed to initialize
	FAIL(false)
	{
		@Override
		public void updateControl(TextView printerInitStatusTextView)
		{
			printerInitStatusTextView.setVisibility(View.VISIBLE);
			printerInitStatusTextView.setTextColor(Color.RED);
			printerInitStatusTextView.setText(R.string.printer_init_fail);
		}
	};

	private boolean _printerInitialized;

	private PrinterInitStatus(boolean printerInitialized)
	{
		_printerInitialized = printerInitialized;
	}

	public boolean isPrinterInitialized()
	{
		return _printerInitialized;
	}

	public abstract void updateControl(TextView printerInitStatusTextView);
}
