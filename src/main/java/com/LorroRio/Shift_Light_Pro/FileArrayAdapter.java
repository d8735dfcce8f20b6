/*
 * Shows a list of Option entries as rows, each showing only the option's name in large white text.
 * The constructor keeps the row layout id and the backing list, and getView reuses a recycled row
 * when there is one or inflates a new row from that layout.
 */
package com.LorroRio.Shift_Light_Pro;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Option> {
	
	/**
	 * Used only to get the layout inflater service when a row has to be built from scratch.
	 */
	private final Context context;
	private final int id;
	private final List<Option>items;
	
	public FileArrayAdapter(Context context, int textViewResourceId,
			 List<Option> objects)
	{
		super(context, textViewResourceId, objects);
			this.context = context;
			this.id = textViewResourceId;
			this.items = objects;
	}
	
	/**
	 * Reads straight from the list passed to the constructor, so it returns whatever that list
	 * holds at the given position.
	 */
	public Option getItem(int i) 
	{
		return items.get(i);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates with a null parent, so the row is not attached here and the list view adds
			// it itself.
			view = inflater.inflate(id, null);
		}
		final Option o = items.get(position);
		// A null entry leaves the row as it is, without setting its text or style.
		if (o != null) {
			TextView t1 = view.findViewById(R.id.TextView01);
			t1.setLineSpacing(2.0f,1.2f);
			t1.setTextSize(25);
			t1.setTextColor(Color.WHITE);
			t1.setText(o.getName());
					
		}
		return view;
	}

}
