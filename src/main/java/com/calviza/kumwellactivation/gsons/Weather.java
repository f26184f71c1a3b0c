package com.calviza.kumwellactivation.gsons;

import java.util.List;

/**
 * Gson model of the weather answer: {"weather":[{...}, ...]}.
 */
public class Weather {
    /**
     * Null, not empty, when the answer has no weather key.
     */
    private List<WeatherTab> weather;

    public List<WeatherTab> getWeather() {
        return weather;
    }
}
