/*
 * Offers an opacity choice as a list preference whose dialog rows each show a name, a preview
 * image and a radio button. The constructor reads the names and decodes one bitmap per row.
 * onPrepareDialogBuilder turns the stored value into the index of the row to check and hands it to
 * the inner adapter. Tapping a row sends its position to setValue(int), which asks the change
 * listener, writes the position as a string under the preference key and closes the dialog.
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

public class BOpacityListPreferences extends ListPreference { 
	
	String[] entries;
	
	/**
	 * Preview images indexed like entries; slots 0 to 5 are filled in names-array order, so the
	 * names array must hold at least six entries.
	 */
	Bitmap[] b_items;	

    public BOpacityListPreferences(Context context, AttributeSet atts) {
        super(context, atts);
        Resources res = context.getResources();    
        entries = res.getStringArray(R.array.pref_beq_opacity_names);
        b_items = new Bitmap[entries.length];
        b_items[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_255);
        b_items[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_200);
        b_items[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_150);
        b_items[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_100);
        b_items[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_50);
        b_items[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_tr_0);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	
        // With nothing stored the lookup uses "0"; findIndexOfValue matches against entryValues
        // and gives -1 when nothing matches, which leaves every radio button unchecked.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
        ListAdapter adapter = new BOpacityListAdapter(getContext(), this, index);
        
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
        
    }
  
    /**
     * Takes a row position, not an entry value, so the stored string is the position: tapping the
     * third row stores "2". The dialog is dismissed whether or not the change listener accepts the
     * value.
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
    
    public class BOpacityListAdapter extends BaseAdapter {
    	
    	Context mContext;
    	BOpacityListPreferences tlp;
    	/**
    	 * Row to show as checked, compared with each position in getView.
    	 */
    	int index = 0;
    	
        public BOpacityListAdapter(Context c, BOpacityListPreferences tlp, int i) {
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
            // The cast means the adapter's context must be an Activity.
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
            
            // Keeping the position as the view id lets the click listener read back which row was
            // tapped.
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
