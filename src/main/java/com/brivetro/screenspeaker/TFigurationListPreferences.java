/*
 * Presents a list preference as a dialog of rows, each showing a label from a string array, an
 * icon decoded at construction and a radio button for the current choice. When the dialog is
 * built, the saved string is converted to a row index that the inner adapter uses to check one
 * radio button. Each row is tagged with its position, and a tap passes that position to
 * setValue(int), which saves it and closes the dialog.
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

public class TFigurationListPreferences extends ListPreference {
	String[] entries;

	/*
	 * Icons shown beside each entry
	 */
	Bitmap[] b_items;

	public TFigurationListPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		entries = res.getStringArray(R.array.pref_tweeter_figuration_array_names);
		// Icons line up with labels by index. The string array needs at least 12 entries or the
		// fixed assignments throw, and extra slots stay null, leaving those rows without an icon.
		b_items = new Bitmap[entries.length];

		b_items[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_1);
		b_items[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_2);
		b_items[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_3);
		b_items[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_4);
		b_items[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_5);
		b_items[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_6);
		b_items[6] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_7);
		b_items[7] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_8);
		b_items[8] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_9);
		b_items[9] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_10);
		b_items[10] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_11);
		b_items[11] = BitmapFactory.decodeResource(res, R.drawable.ic_p_oh_12);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// With no stored value the default "0" is used. The value is looked up among the entry
		// values, so "2" at position 2 checks row 2, and a value not found gives -1 so no row is
		// checked.
		int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
		ListAdapter adapter = new TFigurationListAdapter(getContext(), this, index);
		builder.setAdapter(adapter, this);

		super.onPrepareDialogBuilder(builder);
	}

	/**
	 * Saves the row position as a string, not an entry value, so entry values need to be "0", "1"
	 * and so on in row order to be matched later.
	 */
	public void setValue(int value) {
		if (callChangeListener(String.valueOf(value))) {
			SharedPreferences.Editor edit = getSharedPreferences().edit();
			edit.putString(getKey(), String.valueOf(value));
			edit.commit();
			setValue(String.valueOf(value));
		}

		// Closes the dialog even when the change listener refused the value.
		getDialog().dismiss();
	}

	public class TFigurationListAdapter extends BaseAdapter {
		Context mContext;
		TFigurationListPreferences tlp;
		int index;

		public TFigurationListAdapter(Context context, TFigurationListPreferences tlp, int selectedIndex) {
			mContext = context;
			this.tlp = tlp;
			index = selectedIndex;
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

			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			View row = inflater.inflate(R.layout.my_list_item, parent, false);

			TextView tv = (TextView) row.findViewById(R.id.tvNamesValue);
			// Reads the enclosing preference's arrays directly rather than through tlp.
			tv.setText(entries[position]);

			ImageView iv = (ImageView) row.findViewById(R.id.ivIcon);
			iv.setImageBitmap(b_items[position]);

			RadioButton rb = (RadioButton) row.findViewById(R.id.rbCheck);
			if (position == index) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
			// The id carries the position to the click handler.
			row.setId(position);

			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setValue(v.getId());
				}
			});

			return row;
		}
	}
}
