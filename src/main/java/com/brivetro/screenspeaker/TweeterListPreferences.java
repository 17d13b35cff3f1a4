/*
 * A list preference whose picker dialog shows one row per name from a string array, each with an
 * icon and a radio button marking the stored choice. The constructor loads the names and a
 * parallel array of bitmaps. When the dialog opens, the stored value is mapped to a row index and
 * passed to the inner adapter. A tapped row saves its position as the new value, then closes the
 * dialog.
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

public class TweeterListPreferences extends ListPreference {
	
	/**
	 * Row names, paired by index with b_items, so entries[i] is drawn with b_items[i].
	 */
	String[] entries;
	Bitmap[] b_items;

	public TweeterListPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res=context.getResources();
		entries=res.getStringArray(R.array.pref_tweeter_array_names);
		// The array is sized from the names, but twelve slots are filled below, so the string
		// array needs at least twelve names; any further rows keep a null bitmap and show no icon.
		b_items=new Bitmap[entries.length];
		b_items[0]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_1);
		b_items[1]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_2);
		b_items[2]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_3);
		b_items[3]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_4);
		b_items[4]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_5);
		b_items[5]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_6);
		b_items[6]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_7);
		b_items[7]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_8);
		b_items[8]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_9);
		b_items[9]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_10);
		b_items[10]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_11);
		b_items[11]=BitmapFactory.decodeResource(res,R.drawable.ic_p_sh_12);
	}

	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// An unset key falls back to "0". findIndexOfValue returns -1 when no entry value matches,
		// and then no row's radio button is checked.
		int index=findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
		ListAdapter adapter=new TweeterListAdapter(getContext(), this, index);
		// Each row installs its own click listener in getView, so taps on a row reach
		// setValue(int).
		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}




	public class TweeterListAdapter extends BaseAdapter {
		
		TweeterListPreferences tlp;
		Context mContext;
		/**
		 * Position of the row shown as checked, fixed when the dialog is built.
		 */
		int index;
		
		public TweeterListAdapter (Context c,TweeterListPreferences tlp,int i){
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
			
			// mContext must be an Activity, or the cast throws. convertView is ignored, so every
			// call inflates a new row.
			View row=((Activity) mContext).getLayoutInflater().inflate(R.layout.my_list_item, parent, false);
	        TextView tv=(TextView)row.findViewById(R.id.tvNamesValue);
	        tv.setText(tlp.entries[position]);
	        
	        ImageView iv=(ImageView)row.findViewById(R.id.ivIcon);
	        iv.setImageBitmap(tlp.b_items[position]);
	        
	        RadioButton rb=(RadioButton)row.findViewById(R.id.rbCheck);
	        if (position==index)rb.setChecked(true);else rb.setChecked(false);
	        
	        // The row id carries its position to the shared click handler. For example, tapping
	        // the third row saves "2".
	        row.setId(position);
	        row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Resolves to the enclosing preference's setValue(int), because this is a
					// non-static inner class.
					setValue(v.getId());
				}
			});
	        return  row;
		}
		
	}
	
	public void setValue(int value) {
		// A change listener can veto the value. In that case nothing is saved, but the dialog
		// still closes.
		if (callChangeListener(String.valueOf(value))) {
	        SharedPreferences.Editor editor = getSharedPreferences().edit();
	        editor.putString(getKey(), String.valueOf(value));
	        // commit writes synchronously before setValue(String) updates the preference's own
	        // value.
	        editor.commit();
	        setValue(String.valueOf(value));
	    }
		this.getDialog().dismiss();
	}

	
}
