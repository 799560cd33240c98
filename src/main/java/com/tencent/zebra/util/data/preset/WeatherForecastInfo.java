/*
 * Plain holder for one day's weather forecast: the date, daytime and night weather, wind direction
 * and wind power, and the maximum and minimum temperature. Most index topics come as a pair of
 * fields, a short value and a Detail text. All fields are public and unchecked, and the only
 * method is toString.
 */
package com.tencent.zebra.util.data.preset;

import java.util.Date;

public class WeatherForecastInfo {
    public Date date;
    public String weatherDaytime;
    public String weatherNight;
    public String windDirectionDaytime;
    public String windDirectionNight;
    public String windPowerDaytime;
    public String windPowerNight;
    /**
     * Kept as short, so values outside −32768 to 32767 cannot be stored here.
     */
    public short maxTemperature;
    public short minTemperature;
    public String dressingDetail;
    public String dressing;
    public String catchColdDetail;
    /**
     * Pairs with catchColdDetail despite the different spelling, and toString labels it catchCode.
     */
    public String catchCode;
    public String morningExeDetail;
    public String morningExe;
    /**
     * The gm and bp fields each come as a daytime and night pair, not as a value and Detail pair.
     */
    public String gmDaytime;
    public String gmNight;
    public String airCondDetail;
    public String airCond;
    public String carWashDetail;
    public String carWash;
    public String umbrellaDetail;
    public String umbrella;
    public String polutionDetail;
    public String polution;
    public String beerDetail;
    public String beer;
    public String dryingDetail;

    public String drying;
    public String tourDetail;
    public String tour;
    public String shoppingDetail;

    public String shopping;
    public String uvDetail;
    public String uv;
    public String heatstrokeDetail;

    public String heatstroke;
    public String bpDaytime;
    public String bpNight;

    @Override
    public String toString() {
	// Prints all 39 fields. gmDaytime, gmNight, bpDaytime and bpNight appear under the labels _gm,
	// _gm_n, _bp and _bp_n, so logs show those names instead of the field names. The date prints
	// through Date.toString, and null text fields print as 'null'.
	return "WeatherForecastInfo{" + "date=" + date + ", weatherDaytime='"
		+ weatherDaytime + '\'' + ", weatherNight='" + weatherNight
		+ '\'' + ", windDirectionDaytime='" + windDirectionDaytime
		+ '\'' + ", windDirectionNight='" + windDirectionNight + '\''
		+ ", windPowerDaytime='" + windPowerDaytime + '\''
		+ ", windPowerNight='" + windPowerNight + '\''
		+ ", maxTemperature=" + maxTemperature + ", minTemperature="
		+ minTemperature + ", dressingDetail='" + dressingDetail
		+ '\'' + ", dressing='"
		+ dressing + '\'' + ", catchColdDetail='" + catchColdDetail
		+ '\'' + ", catchCode='" + catchCode
		+ '\'' + ", morningExeDetail='" + morningExeDetail + '\''
		+ ", morningExe='" + morningExe + '\'' + ", _gm='" + gmDaytime
		+ '\'' + ", _gm_n='" + gmNight + '\'' + ", airCondDetail='"
		+ airCondDetail + '\'' + ", airCond='" + airCond + '\''
		+ ", carWashDetail='" + carWashDetail + '\'' + ", carWash='"
		+ carWash + '\'' + ", umbrellaDetail='" + umbrellaDetail + '\''
		+ ", umbrella='" + umbrella + '\'' + ", polutionDetail='"
		+ polutionDetail + '\'' + ", polution='" + polution + '\''
		+ ", beerDetail='" + beerDetail + '\'' + ", beer='" + beer
		+ '\'' + ", dryingDetail='" + dryingDetail + '\'' + ", drying='"
		+ drying + '\'' + ", tourDetail='" + tourDetail + '\''
		+ ", tour='" + tour + '\'' + ", shoppingDetail='"
		+ shoppingDetail + '\'' + ", shopping='" + shopping + '\''
		+ ", uvDetail='" + uvDetail + '\'' + ", uv='" + uv + '\''
		+ ", heatstrokeDetail='" + heatstrokeDetail + '\''
		+ ", heatstroke='" + heatstroke + '\'' + ", _bp='" + bpDaytime
		+ '\'' + ", _bp_n='" + bpNight + '\'' + '}';
    }
}
