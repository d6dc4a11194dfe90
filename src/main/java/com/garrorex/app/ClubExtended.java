/*
 * Serializable pairing of a Club with an integer rank.
 */
package com.garrorex.app;

import java.io.Serializable;

public class ClubExtended implements Serializable {

	public int rank;
	public Club club; 

	public ClubExtended(int rank, Club club) {
		this.rank = rank;
		this.club = club;
	}
}
