/*
 * Serializable holder for a banner's refresh interval and rotate interval.
 */
package com.garrorex.api;

import java.io.Serializable;

public class BannerConfiguration implements Serializable {
    public int RefreshInterval;
    public int RotateInterval;
}
