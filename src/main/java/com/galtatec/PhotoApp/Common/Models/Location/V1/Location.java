/*
 * Holds a place as six text fields and copies them to and from the nested LocationJSON, which uses
 * public fields. Each direction copies all six values one by one. A null source leaves every field
 * null instead of throwing. Latitude and longitude stay strings and are never parsed, so a round
 * trip returns exactly the text it was given.
 */
package com.galtatec.PhotoApp.Common.Models.Location.V1;

public class Location
{

	private String	address;
	private String	city;
	private String	state;
	private String	country;
	private String	latitude;
	private String	longitude;

	/**
	 * A null argument gives a Location whose fields are all null.
	 */
	public Location(Location.LocationJSON location)
	{
		if (location != null)
		{
			address = location.address;
			city = location.city;
			state = location.state;
			country = location.country;
			latitude = location.latitude;
			longitude = location.longitude;
		}
	}

	@Override
	public String toString()
	{
		return "Location{" + "address='" + address + '\'' + ", city='" + city + '\'' + ", state='" + state + '\'' + ", country='" + country + '\'' + ", latitude='" + latitude + '\'' + ", longitude='"
				+ longitude + '\'' + '}';
	}


	/**
	 * Public fields plus a no-argument constructor let the object be built empty and then filled
	 * field by field, for example by a JSON mapper.
	 */
	public static class LocationJSON
	{
		public String	address;
		public String	city;
		public String	state;
		public String	country;
		public String	latitude;
		public String	longitude;

		public LocationJSON()
		{

		}

		/**
		 * Reads the private fields of the enclosing class directly, so no getters are needed for
		 * city, state or country.
		 */
		public LocationJSON(Location location)
		{
			if (location != null)
			{
				address = location.address;
				city = location.city;
				state = location.state;
				country = location.country;
				latitude = location.latitude;
				longitude = location.longitude;
			}
		}
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}
}
