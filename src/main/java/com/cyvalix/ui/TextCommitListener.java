/*
 * Callback that receives a KeyAwareEditText and its text when back is released.
 */
package com.cyvalix.ui;

public interface TextCommitListener {
	void onBackPressedWithText(KeyAwareEditText view, String text);
}
