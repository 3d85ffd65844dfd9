/*
 * Shows a list of report reason strings, one TextView row for each. A tapped row's position and
 * text go to the OnItemClickListener given to the constructor. The list and listener are kept only
 * as passed in; the adapter never changes the list.
 */
package com.dalronia.carrytreasure.adapter.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.saleshelper.R;

import java.util.List;

import unnamed.OnItemClickListener;

public class JUBAODialogAdapter extends RecyclerView.Adapter<JUBAODialogAdapter.ReportItemViewHolder> {

    public List<String> reportTypes;
    public Context context;
    public OnItemClickListener itemClickListener;

    public JUBAODialogAdapter(List<String> reportTypes, Context context, OnItemClickListener listener) {
        this.reportTypes = reportTypes;
        this.context = context;
        this.itemClickListener = listener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ReportItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_jubao, parent, false);
        return new ReportItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportItemViewHolder holder, int position) {
        holder.titleView.setText(reportTypes.get(position));
        // The listener gets the position captured at bind time and the string at that position,
        // read again from reportTypes when the tap happens.
        holder.itemView.setOnClickListener(v -> {
            itemClickListener.onItemClick(position, reportTypes.get(position));
        });
    }

    @Override
    public int getItemCount() {
        // A null reportTypes gives zero rows, so onBindViewHolder is never reached with a null
        // list.
        return reportTypes == null ? 0 : reportTypes.size();
    }

    public static class ReportItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ReportItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_dialoglv_tv);
        }
    }
}
