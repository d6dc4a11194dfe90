/*
 * Wraps a HashMap from string keys to arbitrary values in a Serializable object, which serializes
 * only if every stored value can. get() hands out the map itself.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataMap implements Serializable {
    Map<String, Object> map = new HashMap<String, Object>();

    public Map get(){
        return map;
    }

    public void Add(String key, Object obj){
        map.put(key, obj);
    }

    public Object Get(String key){
        return map.get(key);
    }

    /**
     * The typed getters cast the stored value: a wrong type throws, and a missing key throws here
     * and in GetInt on unboxing, while GetLong returns null.
     */
    public boolean GetBoolean(String key){
        return (Boolean)map.get(key);
    }

    public Date GetDate(String key){
        return (Date)map.get(key);
    }

    public int GetInt(String key){
        return (Integer)map.get(key);
    }

    public Long GetLong(String key){
        return (Long)map.get(key);
    }

    public String GetString(String key){
        return (String)map.get(key);
    }


}
