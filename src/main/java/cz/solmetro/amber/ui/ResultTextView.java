/*
 * Shows a Result's description in a TextView and colours it by the result's type, with the Type
 * constant choosing whether the text or the background takes the colour. Callers build it around
 * an existing view and call setResult. show and hide only toggle visibility. When auto-hide is on,
 * a success schedules hide one second later, passing it through a Timer thread back to the UI
 * thread.
 */
package cz.solmetro.amber.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.utils.Result;

import java.util.Timer;
import java.util.TimerTask;

public class ResultTextView {
	
	private final Activity _activity;
	private final TextView _textView;
	private final Type _type;
	/**
	 * Starts false, so successes stay visible until setAutoHideEnabled(true) is called.
	 */
	private boolean _autoHideEnabled;
	
	public ResultTextView(Activity activity, TextView textView, Type type) {
		_activity = activity;
		_textView = textView;
		_type = type;
		_autoHideEnabled = false;
	}
	
	public void setResult(Result result) {
		// A null result leaves the current text, colour and visibility untouched.
		if (result == null) {
			return;
		}
		
		_textView.setText(result.getDescription());
		// Runs after setText, so the text and its colour always come from the same result.
		_type.updateTextView(_activity, _textView, result);
		
		// Successful results disappear after a second when auto-hide is on
		if (result.getType() == Result.ResultType.SUCCESS && _autoHideEnabled) {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the Timer's own thread, and views may only be changed
					// on the UI thread, so hide is posted there.
					_activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hide();
						}
					});
				}
			}, 1000);
		}
	}
	
	public boolean isAutoHideEnabled() {
		return _autoHideEnabled;
	}
	
	public void setAutoHideEnabled(boolean autoHideEnabled) {
		_autoHideEnabled = autoHideEnabled;
	}
	
	public void show() {
		_textView.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		_textView.setVisibility(View.GONE);
	}
	
	/**
	 * Both constants read the colour resource from the result's type and differ only in which
	 * property of the view receives it.
	 */
	public static enum Type {
		FOREGROUND() {
			@Override
			public void updateTextView(Context context, TextView textView, Result result) {
				textView.setTextColor(context.getResources().getColor(result.getType().getColorResId()));
			}
		}, 
		BACKGROUND() {
			@Override
			public void updateTextView(Context context, TextView textView, Result result) {
				textView.setBackgroundColor(context.getResources().getColor(result.getType().getColorResId()));
			}
		};
		
		public abstract void updateTextView(Context context, TextView textView, Result result);
	}

}
