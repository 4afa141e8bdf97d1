/*
 * Shows a RecyclerView list of DbAvailableCMR entries, each row showing a display name and a
 * "department/meeting number" line. setCmrList replaces the whole list and refreshes every row,
 * while updateCmr swaps in one changed entry and refreshes only its row. onCreateViewHolder and
 * onBindViewHolder simply forward to createHolder and bindHolder.
 */
package com.valvirex.android.contact.adapter;

import android.content.Context;
import android.log.L;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.db.po.DbAvailableCMR;

import java.util.ArrayList;
import java.util.List;

public class AvailableCMRAdapter extends RecyclerView.Adapter{
    private static final String TAG = "AvailableCMRAdapter";

    private Context context;
    private List<DbAvailableCMR> cmrList;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared with a raw type, so the holder is cast back to CmrViewHolder;
        // the cast holds because onCreateViewHolder only returns holders built by createHolder.
        bindHolder((CmrViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AvailableCMRAdapter(Context context){
        this.context = context;
        cmrList = new ArrayList<>();
    }

    @NonNull
    public CmrViewHolder createHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_available_cmr, parent, false);
        return new CmrViewHolder(view);
    }

    public void bindHolder(@NonNull CmrViewHolder holder, int position){
        DbAvailableCMR cmr = cmrList.get(position);
        holder.nameView.setText(cmr.getDisplayName());
        // For example, a department "Sales" and meeting number 9001 give "Sales/9001". The status
        // icon is always hidden.
        holder.infoView.setText(String.format("%s/%s", cmr.getDeptName(), cmr.getMeetingNumber()));
        holder.statusView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return cmrList.size();
    }

    /**
     * A null list is logged and ignored, leaving the current rows unchanged; otherwise the entries
     * are copied into the adapter's own list.
     */
    public void setCmrList(List<DbAvailableCMR> cmrs){
        if (cmrs != null){
            L.i(TAG, "list size: " + cmrs.size());
            cmrList.clear();
            cmrList.addAll(cmrs);
            notifyDataSetChanged();
        } else {
            L.i(TAG, "set cmr list is null!");
        }
    }

    public void updateCmr(DbAvailableCMR cmr){
        // The entry is found through equals, so the match depends on how DbAvailableCMR defines
        // equality; the stored entry at that index is replaced by the passed one.
        if (cmrList.contains(cmr)){
            int index = cmrList.indexOf(cmr);
            cmrList.set(index, cmr);
            notifyItemChanged(index);
        } else {
            L.i(TAG, "cmr list not contain cmr:" + cmr);
        }
    }

    public DbAvailableCMR getItem(int position){
        return cmrList.get(position);
    }

    class CmrViewHolder extends RecyclerView.ViewHolder{

        ImageView iconView;
        TextView nameView;
        ImageView statusView;
        TextView infoView;

        public CmrViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.cmr_icon_riv);
            nameView = itemView.findViewById(R.id.cmr_name_tv);
            statusView = itemView.findViewById(R.id.cmr_status_iv);
            infoView = itemView.findViewById(R.id.cmr_info_tv);
        }
    }
}
