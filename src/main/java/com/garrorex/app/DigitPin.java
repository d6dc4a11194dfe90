/*
 * Serializable holder pairing a customer ID with a PIN string.
 */
package com.garrorex.app;

import java.io.Serializable;

public class DigitPin implements Serializable {
  public int CustomerID = 0;
  
  public String DigitPin = "";
}
