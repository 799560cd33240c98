/*
 * Holds a selection: an id, a tag, and two string sets of selected and excluded items. The join
 * methods turn each set into one comma-separated string and parseItems turns such a string back
 * into a set, so a selection can be stored as text and read back. Sets keep no order and drop
 * duplicates, and an item that itself contains a comma is split in two on the way back.
 */
package com.tencent.zebra.logic.filter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SelectionState {
    
    private static final String SEPARATOR = ",";

    /**
     * Stays -1 until setId is called.
     */
    private int id = -1;
    private String tag = "";
    private Set<String> selectedItems = new HashSet<String>();
    private Set<String> excludedItems = new HashSet<String>();

    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the live set, so changes made by the caller change this state.
     */
    public Set<String> getSelectedSet() {
        return selectedItems;
    }
    
    public void addSelectedItem(String itemValue) {
        selectedItems.add(itemValue);
    }
    
    /**
     * Appends every item followed by a comma, then cuts the final comma: {a, b} gives "a,b" or
     * "b,a", as HashSet order is not fixed, and an empty set gives "".
     */
    public String joinSelectedItems() {
        String selectedValue = "";
        Iterator<String> sets = selectedItems.iterator();
        while (sets.hasNext()) {
            selectedValue += sets.next();
            selectedValue += SEPARATOR;
        }
        if (selectedValue.length() > 0) {
            selectedValue = selectedValue.substring(0, selectedValue.length()
                    - SEPARATOR.length());
        }
        return selectedValue;
    }

    /**
     * Same joining as joinSelectedItems, applied to the excluded set.
     */
    public String joinExcludedItems() {
        String excludedValue = "";
        Iterator<String> sets = excludedItems.iterator();
        while (sets.hasNext()) {
            excludedValue += sets.next();
            excludedValue += SEPARATOR;
        }
        if (excludedValue.length() > 0) {
            excludedValue = excludedValue.substring(0, excludedValue.length()
                    - SEPARATOR.length());
        }
        return excludedValue;
    }
    
    /**
     * Returns null for null input; an empty string gives a set with one empty item, because
     * String.split keeps a single empty element there, and duplicates in the text collapse into
     * one.
     */
    public static Set<String> parseItems(String value) {
        Set<String> ret = null;
        if (value == null) {
            return null;
        }
        
        String[] values = value.split(SEPARATOR);
        ret = new HashSet<String>();
        for (String v : values) {
            ret.add(v);
        }
        return ret;
    }

    public Set<String> getExcludedSet() {
        return excludedItems;
    }
    
    public void addExcludedItem(String itemValue) {
        excludedItems.add(itemValue);
    }
}
