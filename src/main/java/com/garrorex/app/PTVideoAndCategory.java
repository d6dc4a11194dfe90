/*
 * Serializable pairing of one PTVideo with its PTVideoCategory and a sequence number.
 */
package com.garrorex.app;

import java.io.Serializable;

public  class PTVideoAndCategory implements Serializable
{
	public PTVideo Video;
	public PTVideoCategory Category;
	public int Seq;
}
