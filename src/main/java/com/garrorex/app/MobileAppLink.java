/*
 * Serializable holder for a link; GoToMyZonePage reads URL as a template.
 */
package com.garrorex.app;

import java.io.Serializable;

public class MobileAppLink implements Serializable {
    public String Text;
    public String URL;
    public String Name;
    public int Sequence;

}
