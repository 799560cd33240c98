/*
 * Plain holder for one weather alarm: the station's id, name and coordinates, the signal type and
 * level as both text and int, the issue and remission times, and the issue text. It has public
 * fields, no logic, and only a toString that prints every field.
 */
package com.tencent.zebra.util.data.preset;

public class WeatherAlarmInfo {

    public long stationId;
    public String stationName;
    public String signalType;
    public String signalLevel;
    public int issueTime;
    public int remissionTime;
    public String issueContent;
    public float lon;
    public float lat;
    public int signalTypeInt;
    public int signalLevelInt;

    @Override
    public String toString() {
	// Text fields are quoted, so a missing value prints as 'null'.
	return "WeatherAlarmInfo{" + "stationId=" + stationId
		+ ", stationName='" + stationName + '\'' + ", signalType='"
		+ signalType + '\'' + ", signalLevel='" + signalLevel + '\''
		+ ", issueTime=" + issueTime + ", remissionTime="
		+ remissionTime + ", issueContent='" + issueContent + '\''
		+ ", lon=" + lon + ", lat=" + lat + ", signalTypeInt="
		+ signalTypeInt + ", signalLevelInt=" + signalLevelInt + '}';
    }
}
