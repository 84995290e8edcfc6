/*
 * A numeric wheel adapter that appends a unit string to every item, both in the drawn TextView (24
 * size, sans serif) and in the text returned by getItemText.
 */
package com.talrator.tujun2.modules.map;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TrackWheelViewAdapter extends NumericWheelAdapter {
	/**
	 * Stores the constructor's current argument.
	 */
	int currentValue;
	/**
	 * Records the last index passed to getItemText.
	 */
	int currentItem;
	public TrackWheelViewAdapter(Context context, int minValue, int maxValue,
			int current) {
		super(context, minValue, maxValue);
		this.currentValue = current;
		setTextSize(24);
	}

	/**
	 * 在每项文本后增加年、月、日等标签
	 */
	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		// If setTypeText has not been called, string concatenation appends "null".
		view.setText(view.getText()+m_Text);
		view.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	public CharSequence getItemText(int index) {
		currentItem = index;
		return super.getItemText(index) + m_Text;
	}


	private String m_Text;
	public String getTypeText() {
		return m_Text;
	}

	/**
	 * 设置年、月、日上的文本
	 * @param type_text
	 */
	public void setTypeText(String type_text) {
		m_Text = type_text;
	}

}
