/*
 * Picks the dominant beacon identifier from lists of repeated readings by counting how often each
 * distinct string occurs. The two single-list methods share one counting pass that finds the
 * highest count and returns a string holding it, with the text "null" meaning no answer.
 * sortBeaconReturnArray chains sortBeaconList over five lists, carrying each list's leftovers into
 * the next with earlier winners removed, and sortBeaconReturnTopThree counts with a map and orders
 * the counts through SortBeaconBean.
 */
package com.soltetor.tzsciencemuseum.util;

import com.soltetor.tzsciencemuseum.bean.SortBeaconBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SortUtli {
    /**
     * Returns a value only if it makes up more than 78% of the list, otherwise the string "null":
     * [a,a,a,a,b] gives 4/5 = 0.8 and returns "a", while [a,a,a,b] gives 0.75 and returns "null".
     * An empty list yields 0/0 = NaN, which fails the test, so it also returns "null".
     */
    public static String sortBeacon(List<String> list) {
        String result = "null";
        try {
            Object[] mostStrings = list.toArray();
            Set<Object> set = new HashSet<>();
            Collections.addAll(set, mostStrings);
            Object[] s = set.toArray();
            int c[] = new int[s.length];
            int maxCount = 0;
            // Each distinct value is counted against every reading, so the cost is quadratic in
            // list size; a null reading lands in the set, s[i].equals then throws, and the catch
            // returns "null".
            for (int i = 0; i < s.length; i++) {
                int n = 0;
                for (int j = 0; j < mostStrings.length; j++) {
                    if (s[i].equals(mostStrings[j])) {
                        n++;
                    }
                }
                c[i] = n;
                if (maxCount < n) {
                    maxCount = n;
                }
            }
            if ((double) maxCount / (double) list.size() > 0.78) {
                for (int i = 0; i < c.length; i++) {
                    // On a tie the winner is whichever tied value comes first in HashSet order,
                    // not in list order.
                    if (maxCount == c[i]) {
                        result = (String) s[i];
                        return result;
                    }
                }
            }
        } catch (NullPointerException e) {
            return "null";
        }
        return result;
    }

    /**
     * Both branches of the 0.69 test pick the first value with the highest count, so the result is
     * the most frequent reading whatever its share; only an empty or null list, or one with a null
     * element, gives "null".
     */
    public static String sortBeaconList(List<String> list) {
        String result = "null";
        try {
            Object[] mostStrings = list.toArray();
            Set<Object> set = new HashSet<>();
            Collections.addAll(set, mostStrings);
            Object[] s = set.toArray();
            int c[] = new int[s.length];
            int maxCount = 0;
            for (int i = 0; i < s.length; i++) {
                int n = 0;
                for (int j = 0; j < mostStrings.length; j++) {
                    if (s[i].equals(mostStrings[j])) {
                        n++;
                    }
                }
                c[i] = n;
                if (maxCount < n) {
                    maxCount = n;
                }
            }
            if ((double) maxCount / (double) list.size() > 0.69) {
                for (int i = 0; i < c.length; i++) {
                    if (maxCount == c[i]) {
                        result = (String) s[i];
                        return result;
                    }
                }
            }
            else{
                for (int i = 0; i < c.length; i++) {
                    if (maxCount == c[i]) {
                        result = (String) s[i];
                        return result;
                    }
                }
            }
        } catch (NullPointerException e) {
            return "null";
        }
        return result;
    }


    /**
     * Mutates listBeacon2 to listBeacon5: each gets the previous, already merged list appended,
     * then every occurrence of the winners so far removed. For example list1 [a,a,b] and list2
     * [b,c] give result1 "a", then list2 becomes [b,c,b] and result2 "b". A list left empty yields
     * "null" in its slot, and any exception, such as from a list that cannot be modified, makes
     * the whole call return null.
     */
    public static List<String> sortBeaconReturnArray(List<String> listBeacon1, List<String> listBeacon2, List<String> listBeacon3, List<String> listBeacon4, List<String> listBeacon5) {
        List<String> sortedList;
        try {
            String result1 = sortBeaconList(listBeacon1);
            List<String> resultRemain1 = new ArrayList<>();
            resultRemain1.add(result1);
            listBeacon2.addAll(listBeacon1);
            listBeacon2.removeAll(resultRemain1);
            String result2 = sortBeaconList(listBeacon2);
            List<String> resultRemain2 = new ArrayList<>();
            resultRemain2.add(result1);
            resultRemain2.add(result2);
            listBeacon3.addAll(listBeacon2);
            listBeacon3.removeAll(resultRemain2);
            String result3 = sortBeaconList(listBeacon3);
            List<String> resultRemain3 = new ArrayList<>();
            resultRemain3.add(result1);
            resultRemain3.add(result2);
            resultRemain3.add(result3);
            listBeacon4.addAll(listBeacon3);
            listBeacon4.removeAll(resultRemain3);
            String result4 = sortBeaconList(listBeacon4);
            List<String> resultRemain4 = new ArrayList<>();
            resultRemain4.add(result1);
            resultRemain4.add(result2);
            resultRemain4.add(result3);
            resultRemain4.add(result4);
            listBeacon5.addAll(listBeacon4);
            listBeacon5.removeAll(resultRemain4);
            String result5 = sortBeaconList(listBeacon5);
            sortedList = new ArrayList<>();
            sortedList.add(result1);
            sortedList.add(result2);
            sortedList.add(result3);
            sortedList.add(result4);
            sortedList.add(result5);
            return sortedList;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Returns up to three names from the front of the array after sorting by SortBeaconBean's own
     * ordering of (count, name) pairs, fewer when there are fewer distinct values, an empty list
     * for empty input and null on any exception.
     */
    public static List<String> sortBeaconReturnTopThree(List<String> list) {
        List<String> sortedList = null;
        try {
            Map<String, Integer> map = new HashMap<String, Integer>();
            for (String s : list) {
                Integer integer = map.get(s);
                integer = integer == null ? 1 : integer + 1;
                map.put(s, integer);
            }
            Set<Map.Entry<String, Integer>> entries = map.entrySet();
            int n = entries.size();
            SortBeaconBean[] n_name = new SortBeaconBean[n];
            int index = 0;
            for (Map.Entry<String, Integer> e : entries    ) {
                n_name[index]= new SortBeaconBean(e.getValue(), e.getKey());
                index++;
            }
            Arrays.sort(n_name);

            sortedList=new ArrayList<>();
            if (n>=3) {
                for (int i = 0; i <3; i++) {
                    sortedList.add(n_name[i].getName());
                }
            }
            else {
                for (int i = 0; i <n; i++) {
                    sortedList.add(n_name[i].getName());
                }
            }
        } catch (Exception e) {
            return null;
        }
        return sortedList;
    }

}
