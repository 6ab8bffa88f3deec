/*
 * Feeds a fixed string array to a dialog list, one row_dialog_list row per string. Count, item and
 * view all read the adapter's own array reference rather than the superclass's storage.
 */
package com.cyvalix.db;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvalix.R;

public class DialogListAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private String[] items;

    public DialogListAdapter(Context context, String[] items) {
        super(context, R.layout.row_dialog_list, items);
        this.items = items;
        inflater = LayoutInflater.from(context);

    }

    public String getItemText(int position) {
        return items[position];
    }


    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse an old view if we can, otherwise create a new one.
        if (convertView == null) {
            // Inflating with a null parent means the layout params on the XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.row_dialog_list, null);
        }
        // The row layout must contain a TextView with the id android.R.id.text1, or setting the
        // text fails.
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(items[position]);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
