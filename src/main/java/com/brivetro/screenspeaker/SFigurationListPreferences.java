/*
 * Presents a list preference as a dialog of rows, each with a label from a string array, an icon
 * decoded once at construction and a radio button marking the saved choice. When the dialog is
 * built, the stored string is turned into a row index for the inner adapter. The adapter inflates
 * a fresh row per position and tags it with that position. A tap on a row goes to setValue(int),
 * which saves the position and closes the dialog.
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

public class SFigurationListPreferences extends ListPreference {
	String[] entries;

	/*
	 * Icons shown beside each entry
	 */
	Bitmap[] b_items;

	public SFigurationListPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		entries = res.getStringArray(R.array.pref_speaker_figuration_array_names);
		// One icon slot per label. The string array needs at least 13 entries or the fixed
		// assignments below throw, and any slots past the thirteenth stay null, so their rows show
		// no icon.
		b_items = new Bitmap[entries.length];

		b_items[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_1);
		b_items[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_2);
		b_items[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_3);
		b_items[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_4);
		b_items[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_5);
		b_items[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_6);
		b_items[6] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_7);
		b_items[7] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_8);
		b_items[8] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_9);
		b_items[9] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_10);
		b_items[10] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_11);
		b_items[11] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_l_1);
		b_items[12] = BitmapFactory.decodeResource(res, R.drawable.ic_p_o_l_3);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// An unset key falls back to "0". The stored string is looked up among the entry values,
		// so a stored "3" found at position 3 checks row 3, and a value that is not found gives
		// -1, which checks no row.
		int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
		ListAdapter adapter = new SFigurationListAdapter(getContext(), this, index);
		builder.setAdapter(adapter, this);

		super.onPrepareDialogBuilder(builder);
	}

	/**
	 * Takes a row position, not an entry value, and stores the position itself as the string, so
	 * the entry values must read "0", "1" and so on in row order for the saved choice to be
	 * checked again next time.
	 */
	public void setValue(int value) {
		if (callChangeListener(String.valueOf(value))) {
			SharedPreferences.Editor edit = getSharedPreferences().edit();
			edit.putString(getKey(), String.valueOf(value));
			edit.commit();
			setValue(String.valueOf(value));
		}
		// Runs whether or not the listener accepted the change, so a rejected choice still closes
		// the dialog.
		getDialog().dismiss();
	}

	public class SFigurationListAdapter extends BaseAdapter {
		Context mContext;
		SFigurationListPreferences tlp;
		int index;

		public SFigurationListAdapter(Context context, SFigurationListPreferences tlp, int selectedIndex) {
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
			// Labels and icons are read from the enclosing preference's arrays rather than through
			// tlp.
			tv.setText(entries[position]);

			ImageView iv = (ImageView) row.findViewById(R.id.ivIcon);
			iv.setImageBitmap(b_items[position]);

			RadioButton rb = (RadioButton) row.findViewById(R.id.rbCheck);
			if (position == index) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
			// The row id carries the position so the click handler can recover which row was
			// tapped.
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
