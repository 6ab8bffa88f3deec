package com.cyvalix.db;

import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvalix.R;
import com.cyvalix.activity.DashboardActivity;
import com.cyvalix.model.EditorState;

class TodoActionModeCallback implements ActionMode.Callback {

	final TodoGestureListener listener;
	private final EditorState row;

	TodoActionModeCallback(final TodoGestureListener listener,
			final EditorState row) {

		this.listener = listener;
		this.row = row;

	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_copy:

			DashboardActivity.copyPending = true;
			DashboardActivity.cutPending = false;
			// The title view's id serves as the entry id that PasteLongClickListener hands to
			// copyEntry or updateEntry.
			DashboardActivity.copiedId = row.getTitleView().getId();

			Toast.makeText(
					listener.adapter.context,
					listener.adapter.context.getString(R.string.copied), Toast.LENGTH_SHORT)
					.show();

			mode.finish();
			return true;
		case R.id.action_cut:

			DashboardActivity.copyPending = false;
			DashboardActivity.cutPending = true;
			DashboardActivity.copiedId = row.getTitleView().getId();

			Toast.makeText(
					listener.adapter.context,
					listener.adapter.context.getString(R.string.cut), Toast.LENGTH_SHORT)
					.show();

			mode.finish();
			return true;
		case R.id.action_share:

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, row.getTitleView().getText()
					.toString());
			sendIntent.setType("text/plain");
			listener.adapter.context.startActivity(sendIntent);
			mode.finish();
			return true;
		default:
			// Unknown items return false so they are not consumed.
			return false;
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// adapter.context must be a SherlockFragmentActivity for this cast to succeed.
		MenuInflater inflater = ((SherlockFragmentActivity) listener.adapter.context)
				.getSupportMenuInflater();
		inflater.inflate(R.menu.quickmenu, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports that the menu was not changed.
		return false;
	}

}
