/*
 * Counts guide ids that start with "1" and reports whether there are at least two of them.
 */
package com.zentalin.dkm.util;

import java.util.List;

public class GuideHelper {
	
	/**
	 * 判断是否有两个或两个以上以"1"开头的guide
	 * @param guideIds
	 */
	public static boolean isHaveTwoSpeciel(List<String> guideIds){
		// An empty list gives a count of 0 and so returns false.
		int count = 0;
		for (String guide : guideIds) {
			if(guide.startsWith("1")){
				count++;
			}
		}
		return count >= 2 ? true : false;
	}
}
