package com.valvirex.android.utils;

import com.valvirex.android.rest.model.CallRecordSearchModel;
import com.valvirex.android.rest.model.CallRecordSearchModel.SearchByType;
import com.valvirex.android.search.model.PinyinSearchUnit;
import com.valvirex.android.search.util.T9MatchUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Filters call-record search models by a T9 keypad query and marks where each one matched. The
 * match state of every record is reset first. Each record is then tested against its dial number
 * as a plain substring and, if that fails, against its name pinyin units through T9MatchUtil.
 * Matching records get their match type, keyword, start index and length set, and are sorted with
 * CallRecordSearchModel.mSearchComparator. A null query returns every record, unfiltered and
 * unsorted.
 */
public class SearchHelper {

	/***
	 * 获取匹配的联系人记录列表
	 * @param list 从这个有集合去判断
	 * @param sour 判断条件
	 * @return 匹配的记录，sour为null时返回全部记录
	 */
	public static ArrayList<CallRecordSearchModel> t9Search(ArrayList<CallRecordSearchModel> list, String sour){
		
		ArrayList<CallRecordSearchModel> returns = new ArrayList<CallRecordSearchModel>();
		if (list != null) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				// The reset changes the caller's objects, so highlights from a previous query are
				// cleared even on records that do not match now.
				list.get(i).setSearchByType(SearchByType.SearchByNull);
				list.get(i).clearMatchKeywords();
			}
		}
		
		if (list == null) {
			return returns;
		}
		
        if (sour == null) {
        	if (returns != null) {
        		returns.clear();
			}
        	else {
        		returns = new ArrayList<CallRecordSearchModel>();
			}
        	
            returns.addAll(list);        	
        } else {
			if (returns != null) {
				returns.clear();
			} 
			else {
				returns = new ArrayList<CallRecordSearchModel>();
			}
        	
			CallRecordSearchModel block = null;
	        PinyinSearchUnit bstr = null;
	        int count = list.size();

	        for (int i = 0; i < count; i++) {
	            block = list.get(i);
	            bstr = block.getNamePinyinSearchUnits();
	            
                // A number match takes priority over a name match. Example: the number
                // "13800138000" with the query "800" matches at index 2 with length 3.
                if (block.getDailNumber().contains(sour)) {   
                	block.setSearchByType(SearchByType.SearchByPhoneNumber);
                	block.setMatchKeywords(sour);
                	block.setMatchStartIndex(block.getDailNumber().indexOf(sour));
                	block.setMatchLength(sour.length());
                	                 	
                	returns.add(list.get(i));
                } 
                else{
		            if (true == T9MatchUtil.match(bstr, sour)) {          	
		            	block.setSearchByType(SearchByType.SearchByName);
		            	block.setMatchKeywords(bstr.getMatchKeyword().toString());
		            	// The start index comes from searching the display name for the keyword
		            	// that T9MatchUtil recorded. If that keyword is not a literal part of the
		            	// name, indexOf gives -1.
		            	block.setMatchStartIndex(block.getDisplayName().indexOf(bstr.getMatchKeyword().toString()));
		            	block.setMatchLength(block.getMatchKeywords().length());
		            	
		            	returns.add(list.get(i));
		            }
	            }
	        }
	        
	        if (returns.size() > 0) {	
				// Only a non-empty result for a non-null query is sorted.
				Collections.sort(returns,CallRecordSearchModel.mSearchComparator);
			}
	                
	        return returns;			
		}
		
		return returns;
	}
}
