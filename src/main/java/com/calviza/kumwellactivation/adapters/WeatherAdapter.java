/*
 * Turns a list of WeatherTab entries into item_weather rows for a list view. Count and items are
 * read straight from the list given to the constructor, and each row shows the station, the
 * date-time and one line that joins temperature, humidity and rain.
 */
package com.calviza.kumwellactivation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.gsons.WeatherTab;

import java.util.List;

/**
 * One item_weather row per weather entry: station, date-time and the measured values.
 */
public class WeatherAdapter extends BaseAdapter {
    private Context context;
    private List<WeatherTab> listWeather;

    public WeatherAdapter(Context context, List<WeatherTab> listWeather) {
        this.context = context;
        this.listWeather = listWeather;
    }

    @Override
    public int getCount() {
        return listWeather.size();
    }

    @Override
    public Object getItem(int position) {
        return listWeather.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id belongs to a place in the list, not to a weather
        // entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list view offers no recycled one; a recycled row has all
        // three TextViews set again below, so nothing from its earlier entry stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_weather, parent, false);
        }
        TextView txt_weather_station = (TextView) convertView.findViewById(R.id.txt_weather_station);
        TextView txt_weather_datetime = (TextView) convertView.findViewById(R.id.txt_weather_datetime);
        TextView txt_weather_detail = (TextView) convertView.findViewById(R.id.txt_weather_detail);

        WeatherTab weatherTab = listWeather.get(position);
        txt_weather_station.setText(weatherTab.getStation());
        txt_weather_datetime.setText(weatherTab.getDate_time());
        // For example temperature "31.5", humidity "70" and rain "0" give "31.5 °C, humidity 70 %,
        // rain 0 mm"; a field missing from the JSON shows as "null".
        txt_weather_detail.setText(weatherTab.getTemperature() + " \u00B0C, humidity "
                + weatherTab.getHumidity() + " %, rain " + weatherTab.getRain() + " mm");
        return convertView;
    }
}
