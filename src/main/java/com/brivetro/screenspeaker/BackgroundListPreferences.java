/*
 * Lets the user pick a background from a dialog list in which each row shows a name, a thumbnail
 * and a radio button. Construction reads the names and decodes eighteen thumbnails, one per row in
 * names-array order. When the dialog is built, the saved value becomes a row index for
 * BackgroundListAdapter, which renders the rows and wires each tap to setValue(int). That method
 * checks with the change listener, commits the row position under the preference key, updates the
 * preference and dismisses the dialog.
 */
package com.brivetro.screenspeaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public class BackgroundListPreferences extends ListPreference { 
	
	String[] entries;
	
	Bitmap[] b_items;	

    public BackgroundListPreferences(Context context, AttributeSet atts) {
        super(context, atts);
        Resources res = context.getResources();    
        entries = res.getStringArray(R.array.pref_background_array_names);
        // The array is sized from the names array and then filled by hand for positions 0 to 17,
        // so the names array needs at least eighteen entries for these assignments to succeed.
        b_items = new Bitmap[entries.length];
        b_items[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_1);
        b_items[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_2);
        b_items[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_3);
        b_items[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_4);
        b_items[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_5);
        b_items[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_6);
        b_items[6] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_7);
        b_items[7] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_8);
        b_items[8] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_9);
        b_items[9] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_10);
        b_items[10] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_11);
        b_items[11] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_12);
        b_items[12] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_13);
        b_items[13] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_14);
        b_items[14] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_15);
        b_items[15] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_16);
        b_items[16] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_17);
        b_items[17] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_18);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	
        // The saved string is mapped back to a row through entryValues, so the radio mark lines up
        // with the saved choice only when those values are the row positions as strings, e.g. "4"
        // for the fifth row.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
        ListAdapter adapter = new BackgroundListAdapter(getContext(), this, index);
        
        // The builder gets the custom adapter plus this preference as its click listener before
        // the superclass prepares the rest of the dialog.
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
        
    }
  
    /**
     * The committed string and the one passed to setValue(String) are the same, e.g. tapping row
     * 10 stores "10"; if callChangeListener returns false, nothing is saved but the dialog still
     * closes.
     */
    public void setValue(int value) {
    	if (this.callChangeListener(String.valueOf(value))) {
		    SharedPreferences.Editor editor = getSharedPreferences().edit();
		    editor.putString(getKey(), String.valueOf(value));
		    editor.commit();
		    setValue(String.valueOf(value));
    	}
    	this.getDialog().dismiss();
    }
    
    public class BackgroundListAdapter extends BaseAdapter {
    	
    	Context mContext;
    	BackgroundListPreferences tlp;
    	int index = 0;
    	
        public BackgroundListAdapter(Context c, BackgroundListPreferences tlp, int i) {
            mContext = c;
            this.tlp = tlp;
            index = i;
        }

        public int getCount() {
            // One row per name; rows read entries and b_items from the enclosing preference, so
            // both arrays must line up position for position.
            return tlp.entries.length;
        }

        public Object getItem(int position) {
            return tlp.entries[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (((Activity)mContext).getLayoutInflater());
            View row = inflater.inflate(R.layout.my_list_item, parent, false);
            TextView tvName = (TextView)row.findViewById(R.id.tvNamesValue);
            tvName.setText(entries[position]);
            ImageView ivIcon = (ImageView)row.findViewById(R.id.ivIcon);
            ivIcon.setImageBitmap(b_items[position]);
            
            RadioButton rb = (RadioButton)row.findViewById(R.id.rbCheck);
            if (position == index) {
            	rb.setChecked(true);
            }
            else
            {
            	rb.setChecked(false);
            }
            
            
            // Stores the position as the view id, which the click listener below passes to
            // setValue(int).
            row.setId(position);

            row.setOnClickListener(new View.OnClickListener() {
            	
				@Override
				public void onClick(View v) {
					setValue(v.getId());
				}
			});
            
            return (row);
        }
    }
}
