/*
 * Plain in-memory holder for the four text parts of an address (city, country code, street and
 * street number), each read and written only through its getter and setter, with no database or
 * XML mapping.
 */
package com.zalribex.android.journal.model;

public class Adresse {

	private String adrCity;
	private String adrCountryIso;
	private String adrStreet;
	private String adrStreetNumber;

	public String getAdrCity() {
		return adrCity;
	}

	public void setAdrCity(String adrCity) {
		this.adrCity = adrCity;
	}

	public String getAdrCountryIso() {
		return adrCountryIso;
	}

	public void setAdrCountryIso(String adrCountryIso) {
		this.adrCountryIso = adrCountryIso;
	}

	public String getAdrStreet() {
		return adrStreet;
	}

	public void setAdrStreet(String adrStreet) {
		this.adrStreet = adrStreet;
	}

	public String getAdrStreetNumber() {
		return adrStreetNumber;
	}

	public void setAdrStreetNumber(String adrStreetNumber) {
		this.adrStreetNumber = adrStreetNumber;
	}
}
