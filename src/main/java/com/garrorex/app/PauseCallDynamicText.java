/*
 * Serializable holder for a flag, a display text and a URL, which default to false and empty
 * strings.
 */
package com.garrorex.app;

import java.io.Serializable;

public class PauseCallDynamicText implements Serializable {
    
    public boolean Flag = false;
    public String DisplayText = "";
    public String Url = "";
    
    public PauseCallDynamicText() {
        
    }
}
