/*
 * Binds each TVObject to a row showing its name and forwards a tap, with that TVObject and its
 * position, to the IItemClick given to setItemClick. The list passed in is kept by reference, so
 * the owner changes rows by editing that list and calling notifyDataSetChanged.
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

public class DeviceDialogAdapter extends RecyclerView.Adapter<DeviceDialogAdapter.ViewHolder> {
    /**
     * The caller's list, not a copy; getItemCount and binding always read its current contents.
     */
    private List<TVObject> list;
    private Context context;
    private IItemClick mListener;

    public DeviceDialogAdapter(List<TVObject> list, Context context) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_dialog, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvNameDevice;
        public ViewHolder(View itemView) {
            super(itemView);
            tvNameDevice = itemView.findViewById(R.id.tvNameDevice);
        }
        public void bindData(TVObject tv,int pos){
            tvNameDevice.setText(tv.getTvName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setItemClick must have been called before any tap; pos is the position
                    // captured at bind time.
                    mListener.onItemClick(tv,pos);
                }
            });
        }
    }

    public void setItemClick(IItemClick itemClick){
        mListener = itemClick;
    }

    public interface  IItemClick{
        void onItemClick(TVObject tvObject,int pos);
    }
}
