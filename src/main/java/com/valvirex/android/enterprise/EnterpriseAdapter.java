/*
 * Adapter that shows a list of company names in a RecyclerView, highlighting the current search
 * keyword in each name through KeywordUtil and reporting a tap on a name with its position and
 * text. The caller supplies data through setCompanies and setKeyword. Neither setter notifies the
 * RecyclerView, so the caller has to refresh it after changing them. getItemCount reads the list
 * directly, so setCompanies must be called before the list is laid out.
 */
package com.valvirex.android.enterprise;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.contact.CompanyResponse;
import com.valvirex.android.utils.KeywordUtil;

import java.util.List;

public class EnterpriseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<CompanyResponse> companies;
    private Context context;
    private OnItemClickListener itemClickListener;
    private String keyword;


    public EnterpriseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setCompanies(List<CompanyResponse> companies) {
        this.companies = companies;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.enterprise_list_item, parent, false);
        return new EnterpriseViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates EnterpriseViewHolder, so this check passes for every
        // holder this adapter makes.
        if(holder instanceof EnterpriseViewHolder)
         bindItem((EnterpriseViewHolder)holder, position);
    }


    /**
     * Position and name are captured when the row is bound, and the listener sits on the name view
     * rather than the whole row, so a tap reports the values from that bind.
     */
    private void bindItem(EnterpriseViewHolder viewHolder, final int position){
        final String name = companies.get(position).getName();
        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    itemClickListener.onClick(position, name);
                }
            }
        });

        // The name is matched against the keyword and matches are coloured with the jalrovik_blue
        // resource; the resulting span replaces any earlier text on a recycled view.
        SpannableString spannableString = KeywordUtil.matcherSearchTitle(context.getResources().getColor(R.color.jalrovik_blue),
                name, keyword);

        viewHolder.nameView.setText(spannableString);
    }


    @Override
    public int getItemCount() {
        // Size of the list last passed to setCompanies.
        return companies.size();
    }


    class EnterpriseViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private TextView nameView;


        public EnterpriseViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            nameView = (TextView) itemView.findViewById(R.id.tv_enterprise_name);
        }

    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position, String name);
    }

    /**
     * Returns the position itself, so every row has its own view type, and a recycled holder is
     * only reused for a row at the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
