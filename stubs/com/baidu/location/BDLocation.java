// Stand-in for Baidu location's BDLocation (see LocationClient.java). Each value is read from the
// system property "baidu.location." + its name (city, province, district, street, floor, addrStr,
// time, latitude, longitude, radius, direction, speed, locType, satelliteNumber, operators), taken
// when the fix is made; an unset value is null or 0, so with none set locType is 0, no fix.
package com.baidu.location;

public class BDLocation {
    private final String city = get("city"), province = get("province"), district = get("district"),
            street = get("street"), floor = get("floor"), addrStr = get("addrStr"), time = get("time");
    private final double latitude = number("latitude"), longitude = number("longitude");
    private final float radius = (float) number("radius"), direction = (float) number("direction"),
            speed = (float) number("speed");
    private final int locType = (int) number("locType"), satelliteNumber = (int) number("satelliteNumber"),
            operators = (int) number("operators");

    private static String get(String name) {
        return System.getProperty("baidu.location." + name);
    }

    private static double number(String name) {
        String value = get(name);
        // A non-numeric property throws NumberFormatException when the fix is made; int values
        // drop their fraction.
        return value == null ? 0 : Double.parseDouble(value);
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getFloor() {
        return floor;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public float getSpeed() {
        return speed;
    }

    public int getLocType() {
        return locType;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public int getOperators() {
        return operators;
    }
}
