/*
 * Stand-in for the location of Baidu's location SDK: b() is the latitude, a() the longitude and
 * b.g a message (here the provider that gave the position).
 */
package com.baidu.location;

public final class a {
	public static final class Message {
		public String g;
	}

	private final double latitude;
	private final double longitude;
	public final Message b = new Message();

	a(double latitude, double longitude, String message) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.b.g = message;
	}

	public double a() {
		return longitude;
	}

	public double b() {
		return latitude;
	}
}
