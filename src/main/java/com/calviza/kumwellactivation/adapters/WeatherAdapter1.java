package com.calviza.kumwellactivation.adapters;

/**
 * Unused adapter type; WeatherActivity only declares a field of it.
 */
public class WeatherAdapter1 {
}
