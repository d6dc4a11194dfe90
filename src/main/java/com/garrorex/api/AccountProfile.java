/*
 * Serializable holder that pairs a title, fixed at construction, with a list of string values that
 * stays null until setProfileValues is called.
 */
package com.garrorex.api;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountProfile implements Serializable {
    private String mTitle;
    private ArrayList<String> mList;

    public AccountProfile(String title){
        mTitle = title;
    }

    public String getTitle(){
        return mTitle;
    }

    public void setProfileValues (ArrayList<String> values){
        // Keeps the caller's list reference itself, so later changes to that list show through
        // getListofValues.
        mList = values;
    }

    public ArrayList<String> getListofValues (){
        return mList;
    }
}
