package com.valvirex.android.utils;

import static org.junit.Assert.assertEquals;

import com.valvirex.android.rest.model.CallRecordSearchModel;

import org.junit.Test;

import java.util.ArrayList;

/** Dial-pad search of call records: by number first, else by T9 keys over the name's pinyin. */
public class SearchHelperTest {

    private static CallRecordSearchModel record(String name, String number) {
        CallRecordSearchModel model = new CallRecordSearchModel();
        model.setDisplayName(name);
        model.setDailNumber(number);
        return model;
    }

    private static String found(ArrayList<CallRecordSearchModel> list, String keys) {
        StringBuilder out = new StringBuilder();
        for (CallRecordSearchModel model : SearchHelper.t9Search(list, keys)) {
            out.append(model.getDisplayName()).append('=').append(model.getMatchKeywords()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void namesMatchByInitialsOrSpellingsOfConsecutiveCharacters() {
        ArrayList<CallRecordSearchModel> list = new ArrayList<>();
        list.add(record("张三丰", "1001"));
        list.add(record("John Smith", "1002"));
        // initials, a full spelling then an initial, a spelling started in the middle
        assertEquals("张三丰=张三", found(list, "97"));
        assertEquals("张三丰=张三", found(list, "942647"));
        assertEquals("张三丰=三", found(list, "726"));
        // zh + f skips 三: the characters must follow each other
        assertEquals("", found(list, "93"));
        // latin words: initials, and a word typed part way
        assertEquals("John Smith=John S", found(list, "57"));
        assertEquals("John Smith=Jo", found(list, "56"));
    }

    @Test
    public void numberMatchComesFirstAndNameMatchesSortBeforeNumberMatches() {
        ArrayList<CallRecordSearchModel> list = new ArrayList<>();
        list.add(record("Bob", "3726"));
        list.add(record("李三", "5555"));
        // "726" is in Bob's number and spells 三 (san) of 李三
        assertEquals("李三=三 Bob=726", found(list, "726"));
        // a null query gives every record back, in list order
        assertEquals(2, SearchHelper.t9Search(list, null).size());
    }
}
