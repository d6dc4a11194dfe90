package com.garrorex.api;

import java.io.Serializable;

/**
 * Class containing the club details.
 */
public class Club  implements Serializable {
    public int ID;
    public String Description;

    /**
     * Zero ID and empty description mark an unset club.
     */
    public Club(){
        ID = 0;
        Description = "";
    }

}
