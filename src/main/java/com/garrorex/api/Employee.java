/*
 * Serializable employee ID and name, defaulting to zero and empty.
 */
package com.garrorex.api;

import java.io.Serializable;

public class Employee implements Serializable {
    public int ID;
    public String Name;

    public Employee(){
        ID = 0;
        Name = "";
    }
}
