/*
 * A serializable holder pairing a service's numeric ID with its name.
 */
package com.garrorex.app;

import java.io.Serializable;

public class Service implements Serializable {


    public Service()
    {
    }

    public int ServiceID;
    public String ServiceName;

}
