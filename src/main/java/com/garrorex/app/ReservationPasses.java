/*
 * Keeps a list of ReservationPass objects and stores it through Util under the key
 * "ReservationPasses" as a list of DataMaps. The no-argument constructor loads the saved list and
 * drops passes more than an hour old. Changes made through the list methods stay in memory until
 * Save is called; only removeExpired saves on its own.
 */
package com.garrorex.app;

import com.App;
import com.garrorex.lib.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class ReservationPasses implements Serializable {
    /**
     * list() returns this same list, so edits to the returned list change this object.
     */
    private ArrayList<ReservationPass> _passes = new ArrayList<ReservationPass>();
    /**
     * One hour in milliseconds; times are compared with Calendar milliseconds.
     */
    private static final int REMOVE_AFTER = 3600000;  //millisec

    public ReservationPasses() {
        Load();
    }
    
    /**
     * Uses the given list as it is, without loading or pruning.
     */
    public ReservationPasses(ArrayList<ReservationPass> passes) {
        _passes = passes;
    }
    
    public void add(ReservationPass pass) {
        // A pass counts as a duplicate only when type, id and time all match, so the same id at
        // another time is added.
        if (this.get(pass.type, pass.id, pass.time) == null)
            _passes.add(pass);
    }
    
    public ReservationPass get(int index) {
        return _passes.get(index);
    }
    
    /**
     * Returns the first match on type and id, whatever its time.
     */
    public ReservationPass get(int type, int id) {
        for(int i = 0; i < _passes.size(); i++){
            ReservationPass item = _passes.get(i);
            if ((type == item.type) && (id == item.id))
                return item;
        }
        
        return null;
    }

    public ReservationPass get(int type, int id, long time) {
        for(int i = 0; i < _passes.size(); i++){
            ReservationPass item = _passes.get(i);
            if ((type == item.type) && (id == item.id) && (item.time == time))
                return item;
        }
        
        return null;
    }

    public ReservationPass getReservation(int type, int ReservationID) {
        for(int i = 0; i < _passes.size(); i++){
            ReservationPass item = _passes.get(i);
            if ((type == item.type) && (ReservationID == item.reservationId))
                return item;
        }
        
        return null;
    }
    public ReservationPass getNext(int type) {
        // The cutoff is one hour before now. At 10:00, with passes at 8:30, 9:30 and 11:00, the
        // cutoff is 9:00, 8:30 is skipped and the earliest remaining pass, 9:30, is returned.
        long currentTime = Calendar.getInstance().getTimeInMillis() - REMOVE_AFTER;
        long lowestTime = Long.MAX_VALUE;
        int index = -1;
        
        for(int i = 0; i < _passes.size(); i++){
            ReservationPass item = _passes.get(i);
            if (type == item.type) {
                if ((item.time > currentTime) && (item.time < lowestTime)) {
                    lowestTime = item.time;
                    index = i;
                }
            }
        }
        
        if (index >= 0)
            return _passes.get(index);
        
        return null;
    }
        
    /**
     * Needs an exact match of the time in milliseconds.
     */
    public boolean timeReserved(int type, long time) {
        for(int i = 0; i < _passes.size(); i++){
            ReservationPass item = _passes.get(i);
            if (type == item.type) {
                if (time == item.time)
                    return true;
            }
        }
        
        return false;
    }
    
    public ReservationPass getReservationAtTime(int type, long time) {
        for(int i = 0; i < _passes.size(); i++){
            ReservationPass item = _passes.get(i);
            if (type == item.type) {
                if (time == item.time)
                    return item;
            }
        }
        
        return null;
    }
    
    public ArrayList<ReservationPass> list() {
        return _passes;
    }
    
    public void remove(int index) {
        _passes.remove(index);
    }
    
    public void remove(int type, int id) {
        // Removes only the first match and returns at once, so the index shift after removal does
        // not matter.
        for (int index = 0; index < _passes.size(); index++) {
            ReservationPass item = _passes.get(index);
            if ((type == item.type) && (id == item.id)) {
                _passes.remove(index);
                return;
            }
        }
    }
    
    public void removeReservationId(int type, int id) {
        for (int index = 0; index < _passes.size(); index++) {
            ReservationPass item = _passes.get(index);
            // Matches on reservationId, not on id.
            if ((type == item.type) && (id == item.reservationId)) {
                _passes.remove(index);
                return;
            }
        }
    }
    
    public void removeAll() {
        _passes.clear();
    }
    
    public void removeExpired() {
        ArrayList<ReservationPass> newList = new ArrayList<ReservationPass>();

        long now = Calendar.getInstance().getTimeInMillis();
        
        for(int i = 0; i < _passes.size(); i++){
            ReservationPass pass = _passes.get(i);
            // A pass stays until one hour after its time: a 9:00 pass is kept before 10:00 and
            // dropped from 10:00 on.
            if ((pass.time + REMOVE_AFTER) > now) {
                newList.add(pass);
            }
        }
        
        // Saves only when something was removed.
        if (_passes.size() != newList.size()) {
            _passes = newList;
            Save();
        }
    }
    
    public void set (int index, ReservationPass pass) {
        _passes.set(index, pass);
    }
    
    public int size() {
        return _passes.size();
    }

    public boolean Load() {
        try {
            // Clears the list first, so a failed load leaves it empty.
            _passes = new ArrayList<ReservationPass>();

            Util libMisc = new Util();
            // If the stored object is not a list of DataMaps, the cast or conversion throws, the
            // exception is swallowed and the list stays empty.
            ArrayList<DataMap> passes = (ArrayList<DataMap>) libMisc.LoadObject(App.AppContext(), "ReservationPasses");

            if (passes != null) {
                for(int i=0; i < passes.size(); i++) {
                    DataMap dataPass = passes.get(i);

                    ReservationPass pass = new ReservationPass(dataPass);
                    _passes.add(pass);
                }

                removeExpired();
            }
        } catch (Exception ex) {
        }

        // Returns true whether or not loading succeeded.
        return true;
    }

    /**
     * Converts each pass with getData and writes the whole list under the same key that Load
     * reads; it always returns true.
     */
    public boolean Save() {
        Util libMisc = new Util();

        ArrayList<DataMap> passes = new ArrayList<DataMap>();

        for(int i=0; i < _passes.size(); i++) {
            ReservationPass pass = _passes.get(i);
            passes.add(pass.getData());
        }

        libMisc.SaveObject(App.AppContext(), "ReservationPasses", passes);

        return true;
    }
    
}
