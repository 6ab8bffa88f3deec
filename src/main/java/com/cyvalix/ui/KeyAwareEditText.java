/*
 * EditText that hands its current text to a TextCommitListener when the back key is released,
 * before the input method handles the key, and keeps the enter key's editor action on the soft
 * keyboard.
 */
package com.cyvalix.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class KeyAwareEditText extends EditText {

	public KeyAwareEditText(final Context context) {
		super(context);
	}

	@Override
	public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
		// Only the key-up of back fires the listener, so one press reports once; the event still
		// goes to the superclass, so normal back handling continues.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (textListener != null)) {
			textListener.onBackPressedWithText(this, getText().toString());
		}
		return super.onKeyPreIme(keyCode, event);
	}

	private TextCommitListener textListener;

	public void setTextCommitListener(final TextCommitListener listener) {
		textListener = listener;
	}

	@Override
	public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
		final InputConnection conn = super.onCreateInputConnection(outAttrs);
		outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		// clear the no-enter-action flag so the enter key keeps its action
		return conn;
	}

}
