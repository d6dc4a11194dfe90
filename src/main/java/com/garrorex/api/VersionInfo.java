/*
 * Reports a database version string, a numeric app version, feature text and when it was
 * retrieved.
 */
package com.garrorex.api;

import java.io.Serializable;

public class VersionInfo implements Serializable
{
	public String ClubDB        = "";
	public float  App           = 0;
	public String AppFeatures   = "";
	public String RetrievedDate = "";
}
