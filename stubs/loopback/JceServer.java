/* Loopback stand-in for the app's JCE servers: .../LBS/GetLBSCombin (the position and the places
   nearest a fix), .../LBS/GetPoiInfo (places whose name holds a keyword, within a distance, by
   page), .../LBS/GetWeather (the weather of the city nearest a fix) and
   .../dataCollection/uploadData (report packages, each kept as one report). It answers from the
   cities, places and weather it is given; a request it cannot serve gets stRspHeader.iRet = -1,
   one without its request struct 400. */
package loopback;

import CommonClientInterface.stRspHeader;
import DCClientInterface.stDataCollectionReq;
import DCClientInterface.stDataPackage;
import LBSClientInterfaceV2.stGPS;
import LBSClientInterfaceV2.stGetLbsCombinReq;
import LBSClientInterfaceV2.stGetLbsCombinRsp;
import LBSClientInterfaceV2.stGetPoiInfoReq;
import LBSClientInterfaceV2.stGetPoiInfoRsp;
import LBSClientInterfaceV2.stGetWeatherReq;
import LBSClientInterfaceV2.stGetWeatherRsp;
import LBSClientInterfaceV2.stPoiInfo;
import LBSClientInterfaceV2.stPosition;
import LBSClientInterfaceV2.stWeather;

import com.qq.a.a.f;
import com.tencent.zebra.util.download.JceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JceServer extends LoopbackServer {
    private static class City {
        stPosition position;
        stGPS gps;
        stWeather weather;
    }

    private final List<City> cities = new ArrayList<City>();
    private final List<stPoiInfo> places = new ArrayList<stPoiInfo>();
    public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

    public JceServer() throws IOException {
        super();
    }

    /** Holds a city (its weather may be null). */
    public synchronized void addCity(String country, String province, String name, double lat, double lon, stWeather weather) {
        City city = new City();
        city.position = new stPosition();
        city.position.strCountry = country;
        city.position.strProvince = province;
        city.position.strDisplayName = name;
        city.gps = gps(lat, lon);
        city.weather = weather;
        cities.add(city);
    }

    /** Holds a place; type is the category times 10000 plus a sub-type. */
    public synchronized void addPlace(String id, String country, String name, int type, double lat, double lon) {
        stPoiInfo place = new stPoiInfo();
        place.strPoiId = id;
        place.strCountry = country;
        place.strName = name;
        place.iType = type;
        place.stGps = gps(lat, lon);
        places.add(place);
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, byte[] body, String range) {
        f request;
        try {
            request = JceUtils.buildPacket(body);
        } catch (RuntimeException e) {
            return new Reply(400, "not a JCE packet");
        }
        String command = path.substring(path.lastIndexOf('/') + 1);
        stRspHeader header = new stRspHeader();
        f response = new f();
        response.a("UTF-8");
        if (path.endsWith("/LBS/GetLBSCombin")) {
            stGetLbsCombinReq req = (stGetLbsCombinReq) request.d("stGetLbsCombinReq");
            if (req == null || req.stGps == null) {
                return new Reply(400, "no stGetLbsCombinReq");
            }
            City city = nearestCity(req.stGps);
            if (city == null) {
                return error(response, header, "no city near the fix");
            }
            stGetLbsCombinRsp rsp = new stGetLbsCombinRsp();
            rsp.stPosition = city.position;
            rsp.stPoiInfo = new stGetPoiInfoRsp();
            rsp.stPoiInfo.vPoiList = nearest(req.stGps, "", Double.MAX_VALUE, 0, req.iReqNum);
            response.a("stGetLbsCombinRsp", rsp);
        } else if (path.endsWith("/LBS/GetPoiInfo")) {
            stGetPoiInfoReq req = (stGetPoiInfoReq) request.d("stGetPoiInfoReq");
            if (req == null || req.stGps == null) {
                return new Reply(400, "no stGetPoiInfoReq");
            }
            stGetPoiInfoRsp rsp = new stGetPoiInfoRsp();
            rsp.vPoiList = nearest(req.stGps, req.strKeyWord, req.iDistance, (Math.max(req.iPage, 1) - 1) * req.iNum, req.iNum);
            response.a("stGetPoiInfoRsp", rsp);
        } else if (path.endsWith("/LBS/GetWeather")) {
            stGetWeatherReq req = (stGetWeatherReq) request.d("stGetWeatherReq");
            if (req == null || req.stGps == null) {
                return new Reply(400, "no stGetWeatherReq");
            }
            City city = nearestCity(req.stGps);
            if (city == null || city.weather == null) {
                return error(response, header, "no weather near the fix");
            }
            stGetWeatherRsp rsp = new stGetWeatherRsp();
            rsp.stWeather = city.weather;
            response.a("stGetWeatherRsp", rsp);
        } else if (path.endsWith("/dataCollection/uploadData")) {
            stDataCollectionReq req = (stDataCollectionReq) request.d("stDataCollectionReq");
            if (req == null || req.dataPackages == null) {
                return new Reply(400, "no stDataCollectionReq");
            }
            if (req.dataPackages.isEmpty()) {
                return error(response, header, "no packages");
            }
            for (stDataPackage data : req.dataPackages) {
                Map<String, String> report = new LinkedHashMap<String, String>();
                report.putAll(data.numData);
                report.putAll(data.strData);
                reports.add(report);
            }
        } else {
            return new Reply(404, "no command " + command);
        }
        response.a("stRspHeader", header);
        return new Reply(200, response.f());
    }

    private static Reply error(f response, stRspHeader header, String message) {
        header.iRet = -1;
        header.sErrmsg = message;
        response.a("stRspHeader", header);
        return new Reply(200, response.f());
    }

    private City nearestCity(stGPS at) {
        City nearest = null;
        for (City city : cities) {
            if (nearest == null || meters(at, city.gps) < meters(at, nearest.gps)) {
                nearest = city;
            }
        }
        return nearest;
    }

    /** The places within range whose name holds the keyword, nearest first, from skip, at most count. */
    private ArrayList<stPoiInfo> nearest(final stGPS at, String keyword, double range, int skip, int count) {
        List<stPoiInfo> found = new ArrayList<stPoiInfo>();
        for (stPoiInfo place : places) {
            if (place.strName.contains(keyword) && meters(at, place.stGps) <= range) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<stPoiInfo>() {
            @Override
            public int compare(stPoiInfo one, stPoiInfo two) {
                return Double.compare(meters(at, one.stGps), meters(at, two.stGps));
            }
        });
        return new ArrayList<stPoiInfo>(found.subList(Math.min(skip, found.size()), Math.min(skip + count, found.size())));
    }

    private static stGPS gps(double lat, double lon) {
        stGPS gps = new stGPS();
        gps.fLat = lat;
        gps.fLon = lon;
        return gps;
    }

    /** Great-circle distance in meters. */
    static double meters(stGPS a, stGPS b) {
        double dLat = Math.toRadians(b.fLat - a.fLat);
        double dLon = Math.toRadians(b.fLon - a.fLon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.fLat))
                * Math.cos(Math.toRadians(b.fLat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
