/*
 * Shows one series row for each string in the url list, using the item_otherperson_zhibo layout.
 * The holder looks up the cover image and five text views. Binding leaves all of them untouched,
 * so each row shows only what the layout itself defines.
 */
package com.dalronia.carrytreasure.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.saleshelper.R;

import java.util.ArrayList;

public class ZhiBoIntroSeriesAdapter extends RecyclerView.Adapter<ZhiBoIntroSeriesAdapter.SeriesItemViewHolder> {
    /**
     * Only the size of this list is used, to get the row count; the strings themselves are never
     * read.
     */
    public ArrayList<String> urls;

    public ZhiBoIntroSeriesAdapter(ArrayList<String> urls) {
        this.urls = urls;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, or this throws NullPointerException.
        return urls.size();
    }

    public static class SeriesItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView payText;
        public TextView personNumText;
        public TextView timeText;
        public TextView stateText;
        public TextView extraText;

        public SeriesItemViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.item_zhibo_image);
            payText = itemView.findViewById(R.id.item_ispay);
            personNumText = itemView.findViewById(R.id.item_person_num);
            timeText = itemView.findViewById(R.id.item_zhibo_time);
            stateText = itemView.findViewById(R.id.item_zhibo_state);
            extraText = itemView.findViewById(R.id.item_zhibo_extra);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesItemViewHolder seriesItemViewHolder, int i) {

    }

    @NonNull
    @Override
    public SeriesItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_otherperson_zhibo, viewGroup, false);
        return new SeriesItemViewHolder(view);
    }
}
