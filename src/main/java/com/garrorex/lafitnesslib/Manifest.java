package com.garrorex.lafitnesslib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Constant for this permission name, so callers refer to it here instead of repeating the
     * string.
     */
    public static final String MAPS_RECEIVE = "com.citysportsfitness.permission.MAPS_RECEIVE";
  }
}
