/*
 * EditText subclass that declares only the two-argument constructor used when inflating from XML
 * and otherwise behaves as a plain EditText.
 */
package cn.com.tortalix.ecare.gzsrm.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field used by the forms.
 */
public class EditTextWithDelete extends EditText {

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
