/*
 * Shows a list preference as a dialog in which each row holds a label from a string array, an icon
 * decoded once when the preference is created and a radio button marking the saved choice. When
 * the dialog is built, the stored string is mapped to a row index for the inner adapter, which
 * inflates a new row for each position. Tapping a row hands its position to setValue(int), which
 * saves it under the preference key, tells the change listener and dismisses the dialog.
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

public class ThemeListPreferences extends ListPreference {
	String[] entries;

	/*
	 * Icons shown beside each entry
	 */
	Bitmap[] b_items;

	public ThemeListPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		entries = res.getStringArray(R.array.pref_theme_array_names);
		// One icon per label. The string array must have at least 15 entries or the fixed
		// assignments below throw, and any further slots remain null, so their rows show no icon.
		b_items = new Bitmap[entries.length];

		b_items[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_1);
		b_items[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_2);
		b_items[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_3);
		b_items[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_4);
		b_items[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_5);
		b_items[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_6);
		b_items[6] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_7);
		b_items[7] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_8);
		b_items[8] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_9);
		b_items[9] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_10);
		b_items[10] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_11);
		b_items[11] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_12);
		b_items[12] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_13);
		b_items[13] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_14);
		b_items[14] = BitmapFactory.decodeResource(res, R.drawable.ic_p_th_15);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// An unset key reads as "0". The stored string is searched for among the entry values, so
		// "7" at position 7 checks row 7, while a value that is not present gives -1 and leaves
		// every radio button clear.
		int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
		ListAdapter adapter = new ThemeListAdapter(getContext(), this, index);
		builder.setAdapter(adapter, this);

		super.onPrepareDialogBuilder(builder);
	}

	/**
	 * Stores the tapped row's position rather than an entry value, so entry values must read "0",
	 * "1" and so on in row order for the saved choice to be shown as checked next time.
	 */
	public void setValue(int value) {
		if (callChangeListener(String.valueOf(value))) {
			SharedPreferences.Editor edit = getSharedPreferences().edit();
			edit.putString(getKey(), String.valueOf(value));
			edit.commit();
			setValue(String.valueOf(value));
		}

		// Always dismisses, whether or not the listener accepted the value.
		getDialog().dismiss();
	}

	public class ThemeListAdapter extends BaseAdapter {
		Context mContext;
		ThemeListPreferences tlp;
		int index;

		public ThemeListAdapter(Context context, ThemeListPreferences tlp, int selectedIndex) {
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
			// The label and icon come from the enclosing preference's arrays, not through tlp.
			tv.setText(entries[position]);

			ImageView iv = (ImageView) row.findViewById(R.id.ivIcon);
			iv.setImageBitmap(b_items[position]);

			RadioButton rb = (RadioButton) row.findViewById(R.id.rbCheck);
			if (position == index) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
			// Tagging the row with its position lets the shared click handler recover which row
			// was tapped.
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
