/*
 * Serializable record of an event type's id, description, active flag, extra details, location
 * text and color string.
 */
package com.garrorex.app;

import java.io.Serializable;

public class EventType implements Serializable {
    public int EventTypeId;
    public String EventDescription;
    public int IsActive;
    public String AdditionalInfo;
    public String LocationInfo;
    public String Color;
}
