/*
 * Shows one row per TVObject, with the group's name, and forwards row taps to a single
 * ItemClickListener. It keeps the list passed to its constructor, so the owner can change that
 * list and call notifyDataSetChanged to refresh the rows.
 */
package com.studio.main.ui.connect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.connectsdk.screens.dialogs.TVObject;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    private List<TVObject> devices;

    public DeviceListAdapter(List<TVObject> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    private ItemClickListener itemClickListener;
    /**
     * Used only to inflate each row in onCreateViewHolder.
     */
    private Context context;

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        holder.bindData(devices.get(position), position);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
        return new DeviceViewHolder(itemView);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(TVObject deviceObj, int pos);
    }

    @Override
    public int getItemCount() {
        // Read from the shared list at layout time, so the count follows the owner's in-place
        // changes after a notify.
        return devices.size();
    }


    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvNameDevice);

        }

        /**
         * The click handler captures the TVObject and position at bind time but reads
         * itemClickListener only when tapped. setOnItemClickListener must therefore be called
         * before the first tap.
         */
        public void bindData(final TVObject device, final int position) {
            nameView.setText(device.getTvName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(device, position);
                }
            });
        }

    }


}
