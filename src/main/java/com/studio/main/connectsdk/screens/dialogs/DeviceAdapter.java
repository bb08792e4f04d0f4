/*
 * Shows a list of TVObject entries in a RecyclerView, one row per entry showing its TV name, and
 * forwards row taps to a single registered IItemClick. The adapter reads the list it was given
 * directly, so its owner can change that list and call notifyDataSetChanged to refresh the rows.
 * setItemClick must be called before a row is tapped, because the click handler calls the stored
 * listener unchecked.
 */
package com.studio.main.connectsdk.screens.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    private Context context;
    private List<TVObject> list;
    private IItemClick mListener;

    public interface IItemClick
    {
        public void onItemClick(TVObject tvObject, int position);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so row count and row content follow
     * later edits to that same list.
     */
    public DeviceAdapter(List<TVObject> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(list.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_list, parent,
                false);
        return new ViewHolder(itemView);
    }

    public void setItemClick(IItemClick iItemClick)
    {
        mListener = iItemClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNameDevice;


        public ViewHolder(View itemView) {
            super(itemView);
            tvNameDevice = itemView.findViewById(R.id.tvNameDevice);
        }

        public void bindData(TVObject object, int position) {
            tvNameDevice.setText(object.getTvName());
            // The click handler captures the object and position from this bind, and a later bind
            // of the same holder replaces the handler.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(object, position);
                }
            });
        }
    }
}
