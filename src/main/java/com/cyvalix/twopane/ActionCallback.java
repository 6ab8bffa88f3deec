package com.cyvalix.twopane;

import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvalix.R;
import com.cyvalix.activity.DashboardTwoPaneActivity;
import com.cyvalix.model.EditorState;

class ActionCallback implements ActionMode.Callback
{

    /**
     * The listener that started this mode; its fragment provides the activity, the strings and the
     * menu inflater.
     */
    final GestureListener gestureListener;
    private final EditorState item;

    ActionCallback(GestureListener listener, EditorState state)
    {
        gestureListener = listener;
        item = state;
    }

    @Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem)
    {
        // An unknown id returns false, which tells the action mode the click was not handled;
        // handled ids finish the mode and return true.
        switch(menuItem.getItemId())
        {
        case R.id.action_share: 
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, item.getTitleView().getText().toString());
            intent.setType("text/plain");
            gestureListener.fragment.getActivity().startActivity(intent);
            actionMode.finish();
            break;

        case R.id.action_copy:
            DashboardTwoPaneActivity.copyPending = true;
            DashboardTwoPaneActivity.cutPending = false;
            DashboardTwoPaneActivity.pendingEntryId = item.getTitleView().getId();
            Toast.makeText(gestureListener.fragment.getActivity(), gestureListener.fragment.getString(R.string.copied), Toast.LENGTH_SHORT).show();
            actionMode.finish();
            break;

        case R.id.action_cut:
            DashboardTwoPaneActivity.copyPending = false;
            DashboardTwoPaneActivity.cutPending = true;
            DashboardTwoPaneActivity.pendingEntryId = item.getTitleView().getId();
            Toast.makeText(gestureListener.fragment.getActivity(), gestureListener.fragment.getString(R.string.cut), Toast.LENGTH_SHORT).show();
            actionMode.finish();
            break;

        default:
            return false;
        }
        return true;
    }

    @Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
    {
        // Inflates the quick menu through the Sherlock support inflater; returning true lets the
        // mode start.
        MenuInflater inflater = gestureListener.fragment.getSherlockActivity().getSupportMenuInflater();
        inflater.inflate(R.menu.quickmenu, menu);
        return true;
    }

    @Override
	public void onDestroyActionMode(ActionMode actionMode)
    {
    }

    @Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
    {
        // False reports that the menu was not changed.
        return false;
    }
}
