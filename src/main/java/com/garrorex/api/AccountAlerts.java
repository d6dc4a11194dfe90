/*
 * Serializable flags telling whether an account needs EFT or PIF renewal.
 */
package com.garrorex.api;

import java.io.Serializable;

public class AccountAlerts implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean NeedEFT;
    public boolean NeedPIFRenewal;
}
