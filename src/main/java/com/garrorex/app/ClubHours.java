/*
 * Holds one day's opening hours plus two growing lists: kids-club lines and extra-hour rows.
 * setKidsKlub and setExtraHours append rather than replace, and extra-hour rows are read back by
 * index.
 */
package com.garrorex.app;

import java.util.ArrayList;

public class ClubHours {
  String day;
  String hours;
  ArrayList<String> kidsKlub = new ArrayList<String>();
  ArrayList<ArrayList<String>> extraHours = new ArrayList<ArrayList<String>>();
  
  public ClubHours(){
    
  }
  
  public ClubHours(String day, String hours){
    this.day = day;
    this.hours = hours;
  }
  
  public ClubHours(String day, String hours, String kidsKlub){
    this.day = day;
    this.hours = hours;
    this.kidsKlub.add(kidsKlub);
  }
  
  public String getDay(){
    return day;
  }
  
  public String getHours(){
    return hours;
  }
  
  /**
   * Joins the kids-club entries with newlines and adds no trailing newline, so ["9-12", "4-7"]
   * becomes "9-12\n4-7".
   */
  public String getKidsKlub(){
    String val = "";
    for (int i = 0; i < kidsKlub.size();i++){
      if (i == kidsKlub.size() - 1){
        val = val + kidsKlub.get(i);
      }else{
        val = val + kidsKlub.get(i) + "\n";
      }
    }
    return val;
  }
  
  public int getExtraHoursSize(){
    return extraHours.size();
  }
  
  public ArrayList<String> getExtraHoursType(int location){
    return extraHours.get(location);
  }
    
  public String getExtraHours(int location){
    return getExtraHoursSpecific(location, 1);
  }
  
  /**
   * Out-of-range row indexes return a blank string, but item is not checked, so a row too short
   * for it throws. getExtraHours asks for item 1, the second entry of a row.
   */
  public String getExtraHoursSpecific(int location, int item){
    if (location < 0) return "";
    if (location >= getExtraHoursSize()) return "";
    return getExtraHoursType(location).get(item);
  }
  
  public void setDay(String day){
    this.day = day;
  }
  
  public void setHours(String hours){
    this.hours = hours;
  }
  
  /**
   * Each call adds another entry, so two calls keep both lines for getKidsKlub to join.
   */
  public void setKidsKlub(String kidsKlub){
    this.kidsKlub.add(kidsKlub);
  }
  
  public void setExtraHours(ArrayList<String> eHours){
    extraHours.add(eHours);
  }
}
