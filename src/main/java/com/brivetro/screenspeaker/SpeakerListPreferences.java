/*
 * Shows a list preference as a dialog whose rows pair a label from a string array with an icon
 * decoded at construction and a radio button for the saved choice. When the dialog is built, the
 * stored string is mapped to a row index and passed to the inner adapter, which inflates one row
 * per entry. Tapping a row stores that row's position under the preference key through
 * setValue(int), then closes the dialog.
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

public class SpeakerListPreferences extends ListPreference {
	String[] entries;

	/*
	 * Icons shown beside each entry
	 */
	Bitmap[] b_items;

	public SpeakerListPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		entries = res.getStringArray(R.array.pref_speaker_array_names);
		// One icon per label. The string array needs at least 11 entries or the assignments below
		// throw, and extra slots stay null so those rows show no icon.
		b_items = new Bitmap[entries.length];

		b_items[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_s_1);
		b_items[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_s_2);
		b_items[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_s_3);
		b_items[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_s_4);
		b_items[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_s_5);
		b_items[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_s_6);
		b_items[6] = BitmapFactory.decodeResource(res, R.drawable.ic_p_s_7);
		b_items[7] = BitmapFactory.decodeResource(res, R.drawable.ic_p_s_8);
		b_items[8] = BitmapFactory.decodeResource(res, R.drawable.ic_p_s_9);
		b_items[9] = BitmapFactory.decodeResource(res, R.drawable.ic_p_s_10);
		b_items[10] = BitmapFactory.decodeResource(res, R.drawable.ic_p_s_11);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// A missing key reads as "0". The stored string is matched against the entry values, so
		// "4" at position 4 checks row 4, while an unmatched value yields -1 and no row is
		// checked.
		int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
		ListAdapter adapter = new SpeakerListAdapter(getContext(), this, index);
		builder.setAdapter(adapter, this);

		super.onPrepareDialogBuilder(builder);
	}

	/**
	 * The position becomes the stored string, so entry values must be "0", "1" and so on in row
	 * order for the saved choice to be found again.
	 */
	public void setValue(int value) {
		if (callChangeListener(String.valueOf(value))) {
			SharedPreferences.Editor edit = getSharedPreferences().edit();
			edit.putString(getKey(), String.valueOf(value));
			edit.commit();
			setValue(String.valueOf(value));
		}

		// Dismisses even when the listener rejected the value.
		getDialog().dismiss();
	}

	public class SpeakerListAdapter extends BaseAdapter {
		Context mContext;
		SpeakerListPreferences tlp;
		int index;

		public SpeakerListAdapter(Context context, SpeakerListPreferences tlp, int selectedIndex) {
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
			// Labels and icons come from the enclosing preference's arrays, not through tlp.
			tv.setText(entries[position]);

			ImageView iv = (ImageView) row.findViewById(R.id.ivIcon);
			iv.setImageBitmap(b_items[position]);

			RadioButton rb = (RadioButton) row.findViewById(R.id.rbCheck);
			if (position == index) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
			// Storing the position as the row id lets the click handler know which row was tapped.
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
