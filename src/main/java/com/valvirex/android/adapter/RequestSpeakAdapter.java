/*
 * Shows up to 30 entries in a RecyclerView, each row giving a decoded name and a formatted start
 * time taken from an Information object. The caller passes the list in through setInformations;
 * bindItem reads from it by position, and getItemCount caps how many rows exist.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.utils.Base64Util;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.shared.call.Information;

import java.util.List;

public class RequestSpeakAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "RequestSpeakAdapter";

    private List<Information> informations;

    private Context context;
    private LayoutInflater inflater;

    public RequestSpeakAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the reference without notifying the adapter; a null list shows no rows.
     */
    public void setInformations(List<Information> informations){
        this.informations = informations;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.request_speak_layout_item, viewGroup, false);
        return new RequestSpeakViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof RequestSpeakViewHolder) {
            bindItem((RequestSpeakViewHolder) viewHolder, position);
        }
    }

    private void bindItem(RequestSpeakViewHolder holder, int position) {

        Information information = informations.get(position);
        // The name is decoded from Base64 with an empty fallback, and DateUtils.stampToDate turns
        // the start time into text.
        holder.nameText.setText(Base64Util.decodeBase64OrDefault(information.getName(), ""));
        holder.timeText.setText(DateUtils.stampToDate(information.getStartTime()));
    }

    @Override
    public int getItemCount() {
        // Caps the row count: 45 entries show 30, 12 entries show 12, and a null list shows 0.
        // Entries past index 29 are never bound.
        if(informations != null && informations.size() > 30)
            return 30;
        else if(informations != null)
            return informations.size();
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class RequestSpeakViewHolder extends RecyclerView.ViewHolder{

        private Context context;

        private android.widget.TextView nameText;

        private android.widget.TextView timeText;


        public RequestSpeakViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            nameText = itemView.findViewById(R.id.tv_user_name);
            timeText = itemView.findViewById(R.id.tv_time);
        }
    }
}
