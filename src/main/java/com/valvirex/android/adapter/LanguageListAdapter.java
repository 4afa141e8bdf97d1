/*
 * Shows meeting languages as a single-choice list of radio buttons, with a "close translator"
 * entry that setLanguages puts in front of the caller's languages. Each row gets a flag looked up
 * by its English name and a label chosen by the device locale. Tapping a row calls selectPosition,
 * which selects only that index and rebinds every row. Binding a selected row is what reports the
 * choice to the listener. Callers must notify the adapter themselves after setLanguages.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.valvirex.android.R;
import com.valvirex.android.model.MeetingLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Keys are en_US names, values are flag drawables. A name that is not a key gets no flag. The
     * map is filled only in the constructor.
     */
    private Map<String, Integer> flagResIds;
    /**
     * Created in the constructor and never reassigned. setLanguages clears and refills it, so it
     * is not null here.
     */
    private List<MeetingLanguage.Language> languages;
    private LanguageSelectListener listener;

    public LanguageListAdapter(Context context) {
        this.context = context;
        flagResIds = new HashMap<>();
        flagResIds.put("Chinese", R.drawable.flag_chinese);
        flagResIds.put("English", R.drawable.flag_english);
        flagResIds.put("Japanese", R.drawable.flag_japanese);
        flagResIds.put("Arabic", R.drawable.flag_arabic);
        flagResIds.put("French", R.drawable.flag_french);
        flagResIds.put("Korean", R.drawable.flag_korean);
        flagResIds.put("German", R.drawable.flag_german);
        flagResIds.put("Italian", R.drawable.flag_italian);
        flagResIds.put("Russian", R.drawable.flag_russian);
        flagResIds.put("Spanish", R.drawable.flag_spanish);
        languages = new ArrayList<>();
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_language_select_item, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        MeetingLanguage.Language language = languages.get(position);
        // After setLanguages with a list, position 0 is the close-translator entry, so it never
        // shows a flag. The flagless branches clear the drawable so that a recycled row does not
        // keep an earlier flag.
        if (position == 0) {
            holder.radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            if (flagResIds.containsKey(language.getEn_US())) {
                holder.radioButton.setCompoundDrawablesWithIntrinsicBounds(
                        context.getDrawable(flagResIds.get(language.getEn_US())), null, null, null);
            } else {
                holder.radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        //兼容语言
        Locale locale = context.getResources().getConfiguration().locale;
        // Any language code ending in "zh" shows the zh_CN label. Every other locale shows the
        // en_US label.
        String language1 = locale.getLanguage();
        if (language1 != null && language1.endsWith("zh"))
            holder.radioButton.setText(language.getZh_CN());
        else
            holder.radioButton.setText(language.getEn_US());

        holder.radioButton.setChecked(language.isSelected());
        // onClick reads this tag back to find the row, so it is set again on each bind.
        holder.radioButton.setTag(position);
        holder.radioButton.setOnClickListener(this);
        // The callback fires during binding, not on the click itself. After selectPosition calls
        // notifyDataSetChanged, the newly selected row's bind reports it. It fires again whenever
        // that row is rebound.
        if (listener != null && language.isSelected()) {
            listener.onLanguageSelected(language, position);
        }
    }

    @Override
    public int getItemCount() {
        return languages != null ? languages.size() : 0;
    }

    /**
     * Every other item is cleared, so at most one stays selected. A position outside the list
     * leaves none selected.
     */
    public void selectPosition(int position) {
        for (int i = 0; i < languages.size(); i++) {
            languages.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    public MeetingLanguage.Language getLanguage(int position) {
        // Returns null when position is at or past the end of the list.
        return languages != null && languages.size() > position ? languages.get(position) : null;
    }

    /**
     * 判断languages里面是否有传入的language
     * @param language 传入的语言
     * @return true/false
     */
    public boolean containsLanguage(MeetingLanguage.Language language) {
        if (languages != null && languages.size() > 0) {
            for (MeetingLanguage.Language lang : languages) {
                // Items match on id alone, not on names or selection state.
                if (lang.getId() == language.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int indexOfLanguage(MeetingLanguage.Language language) {
        if (languages != null && languages.size() > 0) {
            for (int i = 0; i < languages.size(); i++) {
                if (languages.get(i).getId() == language.getId()) {
                    return i;
                }
            }
        }
        // A language that is not found gives 0, the same index as the close-translator entry. For
        // example, an unknown id resolves to the "off" row.
        return 0;
    }

    /**
     * With a list of 3 languages the adapter holds 4 rows, and input item k shows at position k+1.
     * With null the list is emptied and no off entry is added. No notify call is made here.
     */
    public void setLanguages(List<MeetingLanguage.Language> languages) {
        if (languages != null) {
            this.languages.clear();
            MeetingLanguage.Language language = new MeetingLanguage.Language();
            // The id -1 marks the off entry. Both labels use the same string, so the entry reads
            // the same in either locale.
            language.setId(-1);
            language.setZh_CN(context.getString(R.string.str_close_translator_trannel));
            language.setEn_US(context.getString(R.string.str_close_translator_trannel));
            this.languages.add(language);
            this.languages.addAll(languages);
        } else {
            this.languages.clear();
        }
    }

    public void clearLanguages() {
        languages.clear();
        // The flag map is emptied too, and nothing refills it. Rows bound later show no flags.
        flagResIds.clear();
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in onBindViewHolder, unboxed by the cast.
        selectPosition((int) v.getTag());
    }

    public void setSelectListener(LanguageSelectListener listener) {
        this.listener = listener;
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        public LanguageViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rbLanguage);
        }
    }

    public interface LanguageSelectListener {
        void onLanguageSelected(MeetingLanguage.Language language, int position);
    }
}
