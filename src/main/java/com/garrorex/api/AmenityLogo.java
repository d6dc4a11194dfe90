/*
 * Logo record for an amenity service, with a name, an image format and LogoBinary text.
 */
package com.garrorex.api;

public class AmenityLogo {
    public int AmenityServiceID;
    public String LogoName;
    public String ImageFormat;
    public String LogoBinary;
}
