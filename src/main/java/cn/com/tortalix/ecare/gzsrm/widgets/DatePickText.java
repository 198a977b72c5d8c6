/*
 * TextView that opens a DatePickerDialog when clicked. The picker is seeded from the view's own
 * text parsed as yyyy-MM-dd, and the picked date is written back in that format, clearing any
 * error shown on the view.
 */
package cn.com.tortalix.ecare.gzsrm.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Text field whose click opens a date picker; the chosen date is shown as yyyy-MM-dd. The picker
 * starts at the shown date, or today when the text is not such a date.
 */
public class DatePickText extends TextView {

	public DatePickText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();
				try {
					// Text that doesn't parse throws and leaves c at now, so an empty field opens
					// on today. SimpleDateFormat is lenient by default, so 2020-13-01 parses as
					// 2021-01-01.
					c.setTime(format.parse(getText().toString()));
				} catch (Exception e) {
				}
				new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Calendar picked = Calendar.getInstance();
						// month arrives 0-based, which is what Calendar.set expects, so no
						// adjustment is needed. The time of day is carried over from now, but the
						// format drops it.
						picked.set(year, month, day);
						setText(format.format(picked.getTime()));
						setError(null);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}
}
