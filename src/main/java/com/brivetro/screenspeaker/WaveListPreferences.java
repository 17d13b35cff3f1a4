/*
 * Picks a wave colour through a list-preference dialog whose rows pair a name from a string array
 * with one of five icons and a radio button. The constructor loads names and bitmaps by index.
 * Opening the dialog finds the stored value's row for the check mark, and tapping a row stores
 * that row's position, then dismisses the dialog.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public class WaveListPreferences extends ListPreference {
	
	String[] entries;
	Bitmap[] b_items;

	public WaveListPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res=context.getResources();
		entries=res.getStringArray(R.array.pref_wave_color_array_names);
		// Only the first five slots get bitmaps, so there must be at least five names; rows past
		// the fifth have no icon.
		b_items=new Bitmap[entries.length];
		b_items[0]=BitmapFactory.decodeResource(res,R.drawable.ic_p_visual_1);
		b_items[1]=BitmapFactory.decodeResource(res,R.drawable.ic_p_visual_2);
		b_items[2]=BitmapFactory.decodeResource(res,R.drawable.ic_p_visual_3);
		b_items[3]=BitmapFactory.decodeResource(res,R.drawable.ic_p_visual_4);
		b_items[4]=BitmapFactory.decodeResource(res,R.drawable.ic_p_visual_5);
	}

	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// With no stored value "0" is looked up. An unmatched value gives -1, which leaves every
		// radio button unchecked.
		int index=findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
		ListAdapter adapter=new WaveListAdapter(getContext(), this, index);
		// Row clicks are handled by listeners set in getView, which call setValue(int).
		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}




	public class WaveListAdapter extends BaseAdapter {
		
		WaveListPreferences tlp;
		Context mContext;
		int index;
		
		public WaveListAdapter (Context c,WaveListPreferences tlp,int i){
			this.mContext=c;
			this.tlp=tlp;
			this.index=i;
		}



		@Override
		public int getCount() {
			return tlp.entries.length;
		}

		@Override
		public Object getItem(int position) {
			return tlp.entries[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The context is cast to Activity, so the preference must live in one. A fresh row is
			// inflated each time because convertView is not reused.
			View row=((Activity) mContext).getLayoutInflater().inflate(R.layout.my_list_item, parent, false);
	        TextView tv=(TextView)row.findViewById(R.id.tvNamesValue);
	        tv.setText(tlp.entries[position]);
	        
	        ImageView iv=(ImageView)row.findViewById(R.id.ivIcon);
	        iv.setImageBitmap(tlp.b_items[position]);
	        
	        RadioButton rb=(RadioButton)row.findViewById(R.id.rbCheck);
	        if (position==index)rb.setChecked(true);else rb.setChecked(false);
	        
	        // The id lets onClick recover the position, e.g. the first row stores "0".
	        row.setId(position);
	        row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setValue(v.getId());
				}
			});
	        return  row;
		}
		
	}
	
	public void setValue(int value) {
		// If the change listener rejects the value, nothing is written, yet the dialog is still
		// dismissed below.
		if (callChangeListener(String.valueOf(value))) {
	        SharedPreferences.Editor editor = getSharedPreferences().edit();
	        editor.putString(getKey(), String.valueOf(value));
	        editor.commit();
	        // The write is committed to SharedPreferences first, then the preference's in-memory
	        // value is updated.
	        setValue(String.valueOf(value));
	    }
		this.getDialog().dismiss();
	}

	
}
