/*
 * One class or court reservation, held in public fields and converted to and from a DataMap under
 * fixed string keys.
 */
package com.garrorex.app;

public class ReservationPass {
    /**
     * Values for the type field; they are not final, so they can be reassigned.
     */
    public static int TYPE_CLASS = 1;
    public static int TYPE_COURT = 2;
    
    public int type = 0;
    public long time = 0;
    public int clubId = 0;
    public int id = 0;
    public String data = "";
    public int classID = 0;
    public int reservationId = 0;
    public Boolean IsCancelledClass = false;
    
    public ReservationPass(int type, long time, int id, String data, int classID, int reservationId, Boolean isCancelledClass, int clubID) {
        this.type = type;
        this.time = time;
        this.id = id;
        this.data = data;
        this.classID = classID;
        this.reservationId = reservationId;
        this.IsCancelledClass = isCancelledClass;
        this.clubId = clubID;
    }
    
    /**
     * Reads the same keys getData writes, including "classId" for classID and "resId" for
     * reservationId, so a round trip keeps all eight fields.
     */
    public ReservationPass(DataMap map) {
        this.type = map.GetInt("type");
        this.time = map.GetLong("time");
        this.clubId = map.GetInt("clubId");
        this.id = map.GetInt("id");
        this.data = map.GetString("data");
        this.classID = map.GetInt("classId");
        this.reservationId = map.GetInt("resId");
        this.IsCancelledClass = map.GetBoolean("IsCancelledClass");
    }

    /**
     * Overwrites every field from the map with the same keys as the DataMap constructor.
     */
    public void setData(DataMap map) {
        this.type = map.GetInt("type");
        this.time = map.GetLong("time");
        this.clubId = map.GetInt("clubId");
        this.id = map.GetInt("id");
        this.data = map.GetString("data");
        this.classID = map.GetInt("classId");
        this.reservationId = map.GetInt("resId");
        this.IsCancelledClass = map.GetBoolean("IsCancelledClass");
    }

    /**
     * A new map on each call, holding the eight keys the DataMap constructor and setData read.
     */
    public DataMap getData() {
        DataMap map = new DataMap();
        map.Add("type", this.type);
        map.Add("time", this.time);
        map.Add("clubId", this.clubId);
        map.Add("id", this.id);
        map.Add("data", this.data);
        map.Add("classId", this.classID);
        map.Add("resId", this.reservationId);
        map.Add("IsCancelledClass", this.IsCancelledClass);
        return map;
    }
}
