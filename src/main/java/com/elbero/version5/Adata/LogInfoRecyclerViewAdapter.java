/*
 * Binds each LogInfoObject of a list to a row inflated from loginfo_item. The first text goes into
 * textView and the second into textView2. A tap on any row is passed through its holder to the
 * click listener. The listener is kept in a static field, so the last one set on any instance is
 * the one that rows of every instance call.
 */
package com.elbero.version5.Adata;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows LogInfoObjects as two-line rows and reports row taps to the listener that is set.
 */
public class LogInfoRecyclerViewAdapter extends RecyclerView.Adapter<LogInfoRecyclerViewAdapter.DataObjectHolder> {
	private ArrayList<LogInfoObject> mDataset;
	/**
	 * Static, so a tap on a row of any adapter reaches this listener; until one is set, taps do
	 * nothing.
	 */
	private static MyClickListener myClickListener;

	public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView label;
		TextView dateTime;

		public DataObjectHolder(View itemView) {
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.textView);
			dateTime = (TextView) itemView.findViewById(R.id.textView2);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (myClickListener != null)
				myClickListener.onItemClick(getAdapterPosition(), v);
		}
	}

	public interface MyClickListener {
		public void onItemClick(int position, View v);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list are what
	 * the rows read.
	 */
	public LogInfoRecyclerViewAdapter(ArrayList<LogInfoObject> myDataset) {
		mDataset = myDataset;
	}

	public void setOnItemClickListener(MyClickListener myClickListener) {
		LogInfoRecyclerViewAdapter.myClickListener = myClickListener;
	}

	@Override
	public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loginfo_item, parent, false);
		return new DataObjectHolder(view);
	}

	@Override
	public void onBindViewHolder(DataObjectHolder holder, int position) {
		holder.label.setText(mDataset.get(position).getmText1());
		holder.dateTime.setText(mDataset.get(position).getmText2());
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}
}
