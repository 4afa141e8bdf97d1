/*
 * Holds the country name, country code and divider views of one country-code list row. They are
 * looked up once by id when the row is created, so an adapter can fill them on every bind without
 * searching again.
 */
package com.valvirex.android.activity.login.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;

public class CountryCodeItemHolder extends RecyclerView.ViewHolder{
    public TextView countryNameView;
    public TextView countryCodeView;
    public View dividerView;

    public CountryCodeItemHolder(View itemView) {
        super(itemView);
        countryNameView = (TextView) itemView.findViewById(R.id.tv_country_name);
        countryCodeView = (TextView) itemView.findViewById(R.id.tv_country_code);
        dividerView = itemView.findViewById(R.id.v_divider);
    }
}
