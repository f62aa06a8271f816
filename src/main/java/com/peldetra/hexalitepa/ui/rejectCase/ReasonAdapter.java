/*
 * Feeds a list of RefuseReason items to a spinner, showing each reason's value text in a row
 * layout. Rows are inflated once and cache their label in a ViewHolder stored as the view's tag.
 * Recycled rows then only have their text replaced.
 */
package com.peldetra.hexalitepa.ui.rejectCase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldetra.hexalitepa.R;

import java.util.List;

public class ReasonAdapter extends BaseAdapter {
	private Context mContext;
	private List<RefuseReason> mList;

	/**
	 * Initialize new <code>ReasonAdapter</code>.
	 */
	public ReasonAdapter(Context context, List<RefuseReason> list) {
		mContext = context;
		mList = list;
	}
	@Override
	public int getCount() {		
		// A null list behaves as an empty one, giving zero rows.
		return (mList!=null)?mList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (mList!=null)?mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids run from 0 to count minus one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.reason_spinner_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView)convertView.findViewById(R.id.reason);  
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the ViewHolder set in the branch above, so the
            // findViewById lookup is not repeated.
            holder = (ViewHolder)convertView.getTag();
        }

        RefuseReason h = (RefuseReason)getItem(position);        
               
        holder.label.setText(h.getValue());            	 
        return convertView;
	}

	private class ViewHolder {
		TextView label;
	}

}
