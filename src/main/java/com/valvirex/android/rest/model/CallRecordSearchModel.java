package com.valvirex.android.rest.model;

import com.valvirex.android.business.CallRecord;
import com.valvirex.android.search.model.PinyinSearchUnit;

import java.util.Comparator;

/**
 * A call record as the dial-pad search sees it: how it matched the last query (by number or by
 * name), which keyword matched and where it starts in the number or name.
 */
public class CallRecordSearchModel extends CallRecord {

    public enum SearchByType {
        SearchByNull, SearchByName, SearchByPhoneNumber
    }

    /**
     * Name matches come before number matches; within each, an earlier match start comes first.
     */
    public static final Comparator<CallRecordSearchModel> mSearchComparator = new Comparator<CallRecordSearchModel>() {
        @Override
        public int compare(CallRecordSearchModel lhs, CallRecordSearchModel rhs) {
            if (lhs.searchByType != rhs.searchByType) {
                return lhs.searchByType.ordinal() - rhs.searchByType.ordinal();
            }
            return lhs.matchStartIndex - rhs.matchStartIndex;
        }
    };

    private SearchByType searchByType = SearchByType.SearchByNull;
    private StringBuffer matchKeywords = new StringBuffer();
    private int matchStartIndex;
    private int matchLength;
    private PinyinSearchUnit namePinyinSearchUnits;

    public void setSearchByType(SearchByType searchByType) {
        this.searchByType = searchByType;
    }

    public StringBuffer getMatchKeywords() {
        return matchKeywords;
    }

    public void setMatchKeywords(String matchKeywords) {
        this.matchKeywords.setLength(0);
        this.matchKeywords.append(matchKeywords);
    }

    public void clearMatchKeywords() {
        matchKeywords.setLength(0);
    }

    public void setMatchStartIndex(int matchStartIndex) {
        this.matchStartIndex = matchStartIndex;
    }

    public void setMatchLength(int matchLength) {
        this.matchLength = matchLength;
    }

    /**
     * The pinyin units of the display name, made again when the name has changed.
     */
    public PinyinSearchUnit getNamePinyinSearchUnits() {
        String name = getDisplayName() == null ? "" : getDisplayName();
        if (namePinyinSearchUnits == null || !namePinyinSearchUnits.getName().equals(name)) {
            namePinyinSearchUnits = new PinyinSearchUnit(name);
        }
        return namePinyinSearchUnits;
    }
}
