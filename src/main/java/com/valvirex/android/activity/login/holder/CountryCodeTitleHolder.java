/*
 * Holds the single title text view of a country-code section header row, found once by id so each
 * bind can reuse it.
 */
package com.valvirex.android.activity.login.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;

public class CountryCodeTitleHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public CountryCodeTitleHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_country_code_title);
    }
}
