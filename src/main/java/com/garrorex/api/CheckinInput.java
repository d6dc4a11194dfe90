/*
 * Serializable date range, given as from and to strings, for check-ins.
 */
package com.garrorex.api;

import java.io.Serializable;

public class CheckinInput implements Serializable {
    public String FromDate;
    public String ToDate;
}
