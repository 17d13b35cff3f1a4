/*
 * Presents a list preference as a dialog of image rows, each with a label, one of nine decoded
 * preview bitmaps and a radio button marking the saved choice. BeqListAdapter renders one row per
 * label from the outer class's arrays and the index it is given. Each row's click calls
 * setValue(int). That method persists the tapped position as a string, updates the preference
 * through setValue(String) and closes the dialog.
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

public class BeqListPreferences extends ListPreference { 
	
	String[] entries;
	
	Bitmap[] b_items;	

    public BeqListPreferences(Context context, AttributeSet atts) {
        super(context, atts);
        Resources res = context.getResources();    
        entries = res.getStringArray(R.array.pref_beq_array_names);
        // One bitmap slot per label; the nine assignments below fill positions 0 to 8 in label
        // order, so the labels array must have at least nine entries.
        b_items = new Bitmap[entries.length];
        b_items[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_1);
        b_items[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_2);
        b_items[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_3);
        b_items[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_4);
        b_items[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_5);
        b_items[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_6);
        b_items[6] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_7);
        b_items[7] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_8);
        b_items[8] = BitmapFactory.decodeResource(res, R.drawable.ic_p_visual_9);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	
        // Looks up the saved string, or "0" when the key is unset, among entryValues; the
        // resulting index, possibly -1, tells the adapter which radio button to check.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
        ListAdapter adapter = new BeqListAdapter(getContext(), this, index);
        
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
        
    }
  
    public void setValue(int value) {
    	// Position 8 becomes "8", written synchronously by commit() before setValue(String)
    	// updates the preference's own value.
    	if (this.callChangeListener(String.valueOf(value))) {
		    SharedPreferences.Editor editor = getSharedPreferences().edit();
		    editor.putString(getKey(), String.valueOf(value));
		    editor.commit();
		    setValue(String.valueOf(value));
    	}
    	// Runs even when the change listener rejects the value, so a rejected tap still closes the
    	// dialog.
    	this.getDialog().dismiss();
    }
    
    public class BeqListAdapter extends BaseAdapter {
    	
    	Context mContext;
    	BeqListPreferences tlp;
    	/**
    	 * Set once from the constructor; each row compares its position with it.
    	 */
    	int index = 0;
    	
        public BeqListAdapter(Context c, BeqListPreferences tlp, int i) {
            mContext = c;
            this.tlp = tlp;
            index = i;
        }

        public int getCount() {
            return tlp.entries.length;
        }

        public Object getItem(int position) {
            return tlp.entries[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // The adapter's context is cast to Activity to get its inflater, so the dialog must be
            // opened from an Activity context.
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
            
            row.setId(position);

            row.setOnClickListener(new View.OnClickListener() {
            	
				@Override
				public void onClick(View v) {
					// v is the row itself, whose id was set to its position just above; the call
					// reaches the enclosing preference's setValue(int).
					setValue(v.getId());
				}
			});
            
            return (row);
        }
    }
}
