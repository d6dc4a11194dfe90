/*
 * Serializable log of pending favorite changes, each entry naming a table, an action and a map of
 * column values as strings, appended in call order.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesChangeQueue implements Serializable {
    private static final long serialVersionUID = 1;

    public ArrayList<Entry> queue = new ArrayList<Entry>();

    public void Add(String table, String action, HashMap<String,String> row){
        queue.add(new Entry(table, action, row));
    }

    /**
     * A non-static inner class, so each Entry also holds and serializes a reference to its
     * enclosing queue.
     */
    public class Entry implements Serializable {
        public String table;
        public String action;
        public HashMap<String,String> data;

        public Entry(){
            data = new HashMap<String,String>();
        }

        public Entry(String table, String action, HashMap<String,String> row){
            this.table = table;
            this.action = action;
            this.data = row;
        }
    }
}
