/*
 * Shows recorded audio clips as rows whose bar width grows with the clip length. The host fills
 * the adapter with setList and may hide the per-row delete buttons with setShow. Deletion is
 * handed off through AudioDeleteRecorderListenter, which receives the backing list and the tapped
 * index. The adapter removes nothing itself, so the listener must change the list and refresh the
 * view.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音列表的适配器
 * 
 */
public class AudioRecorderAdapter extends BaseAdapter
{
	/**
	 * Receives the adapter's current list and the row index; the implementer is responsible for
	 * removing the item.
	 */
	public interface AudioDeleteRecorderListenter
	{
		void onDelete(List<Follow_Record_Params.Audiolist> mDatas, int index);
	}

	//是否展示删除的Tag
	boolean isShow = true;
	List<Follow_Record_Params.Audiolist> mDatas = new ArrayList<>();

	public List<Follow_Record_Params.Audiolist> getList() {
		return mDatas;
	}

	Context mContext;
	
	/**
	 * Bar width bounds taken from the screen width in the constructor. On a 1080 px wide screen,
	 * min is 108 and max is 540.
	 */
	int mMinItemWidth;
	int mMaxItemWidth;
	
	private LayoutInflater mInflater;
	private AudioDeleteRecorderListenter mListenter;

	public AudioRecorderAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);

		WindowManager wManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);

		mMaxItemWidth = (int) (outMetrics.widthPixels * 0.5f);
		mMinItemWidth = (int) (outMetrics.widthPixels * 0.1f);
	}

	public void setAudioDeleteRecorderListenter(AudioDeleteRecorderListenter mListenter){
		this.mListenter = mListenter;
	}

	public void setShow(boolean isShow){
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.voicenotes_recorder_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.recorder_delete = (ImageView) convertView.findViewById(R.id.recorder_delete);
			viewHolder.seconds = (TextView) convertView.findViewById(R.id.time_lenght);
			viewHolder.mLength = convertView.findViewById(R.id.recorder_length);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (isShow){
			viewHolder.recorder_delete.setVisibility(View.VISIBLE);
		}else{
			viewHolder.recorder_delete.setVisibility(View.GONE);
		}
		// audiolength is a numeric string; a non-numeric value makes parseFloat throw. For
		// example, "12.6" is rounded and shown as 13".
		viewHolder.seconds.setText(Math.round(Float.parseFloat(mDatas.get(position).audiolength)) + "\"");
		ViewGroup.LayoutParams lParams = viewHolder.mLength.getLayoutParams();
		// Clips under 30 s scale at max/30 per second, and longer ones at max/60. With 1080 px, 10
		// s gives 108 + 18 × 10 = 288 px, and 40 s gives 108 + 9 × 40 = 468 px. No upper clamp is
		// applied.
		if (Float.parseFloat(mDatas.get(position).audiolength) < 30){
			lParams.width = (int) (mMinItemWidth + (mMaxItemWidth / 30f)
							* Float.parseFloat(mDatas.get(position).audiolength));
		}else{
			lParams.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f)
							* Float.parseFloat(mDatas.get(position).audiolength));
		}

		// A fresh listener on each bind captures this bind's position, so a recycled row reports
		// its current index.
		viewHolder.recorder_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListenter != null){
					mListenter.onDelete(getList(), position);
				}
			}
		});

		return convertView;
	}
	
	private class ViewHolder {
		public ImageView recorder_delete;
		public TextView seconds;
		public View mLength;
	}

	/**
	 * Replaces the backing list reference and redraws immediately.
	 */
	public void setList(List<Follow_Record_Params.Audiolist> audiolistAll) {
		this.mDatas = audiolistAll;
		notifyDataSetChanged();
	}
}
