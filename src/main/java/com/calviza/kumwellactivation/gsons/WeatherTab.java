/*
 * Gson fills these fields by matching each field name to a JSON key; the getters return the
 * strings as received, or null for a key absent from the answer.
 */
package com.calviza.kumwellactivation.gsons;

/**
 * One entry of the weather list:
 * {"station":"...","date_time":"...","temperature":"...","humidity":"...","rain":"..."}.
 */
public class WeatherTab {
    private String station;
    private String date_time;
    private String temperature;
    private String humidity;
    private String rain;

    public String getStation() {
        return station;
    }

    public String getDate_time() {
        return date_time;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getRain() {
        return rain;
    }
}
