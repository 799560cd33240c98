/*
 * Looks up places near the device's position and reports them through a LocationCallback. The
 * constructor snapshots longitude and latitude from SosoMapLocation and calls doJceRequest. That
 * method reports a missing fix at once, or else builds a GetLBSCombin request (no keyword) or a
 * GetPoiInfo request (keyword) and sends it on a new thread via HttpRequestTask. Byte replies go
 * to resolvePoiListInfo, which decodes the reply type matching the keyword mode, converts each POI
 * into a LocNameAndType and delivers them in a LocationInfoItem through onLocationLoaded. Problems
 * go to onResult with 1, 2 or 3 as first argument, depending on whether they arose while sending,
 * on the network or while parsing.
 */
package com.tencent.zebra.util;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import LBSClientInterfaceV2.GPSTYPE;
import LBSClientInterfaceV2.stGPS;
import LBSClientInterfaceV2.stGetLbsCombinReq;
import LBSClientInterfaceV2.stGetLbsCombinRsp;
import LBSClientInterfaceV2.stGetPoiInfoReq;
import LBSClientInterfaceV2.stGetPoiInfoRsp;
import LBSClientInterfaceV2.stPoiInfo;

import android.content.Context;
import android.text.TextUtils;

import com.qq.a.a.c;
import com.qq.a.a.f;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.version.callback.LocationCallback;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.download.HttpRequestTask;
import com.tencent.zebra.util.download.JceUtils;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.lz4.Lz4Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class LocInfo
{
  /**
   * Category codes as handled by getTypeStr; a POI's category is its iType divided by 10000.
   */
  public static final int kWMC_POI_BANK = 25;
  public static final int kWMC_POI_BEAUTY = 17;
  public static final int kWMC_POI_CAR = 19;
  public static final int kWMC_POI_CITY = -1;
  public static final int kWMC_POI_COM = 11;
  public static final int kWMC_POI_CULTURE = 23;
  public static final int kWMC_POI_ENTM = 16;
  public static final int kWMC_POI_ESTATE = 28;
  public static final int kWMC_POI_FOOD = 10;
  public static final int kWMC_POI_HEALTH = 20;
  public static final int kWMC_POI_HOTEL = 21;
  public static final int kWMC_POI_INFRA = 27;
  public static final int kWMC_POI_ORG = 12;
  public static final int kWMC_POI_PLACE = 26;
  public static final int kWMC_POI_SCHOOL = 24;
  public static final int kWMC_POI_SERVICE = 14;
  public static final int kWMC_POI_SHOPPING = 13;
  public static final int kWMC_POI_SPORT = 18;
  public static final int kWMC_POI_TOUR = 22;
  public static final int kWMC_POI_USER = -2;
  private static final double FACTOR = 1000000D;
  private static final String TAG = LocInfo.class.getSimpleName();
  private Context mContext;
  /**
   * Position snapshot taken once in the constructor; it is sent in the request and copied into the
   * result, so later location updates do not change this lookup.
   */
  double mLat;
  private LocationCallback mLocationReqCallback;
  double mLon;
  /**
   * Empty selects the combined nearby lookup, non-empty a keyword search; resolvePoiListInfo
   * checks it again to pick the matching response type.
   */
  private String mKeyword = "";

  private List<NameValuePair> mReq = new ArrayList<NameValuePair>();
  /**
   * Request bytes handed to HttpRequestTask; rebuilt on each doJceRequest call.
   */
  private byte[] mReqData = null;
  private JSONObject mRes;

  /**
   * Sends the request as a side effect of construction; the reply is handled on another thread, so
   * the callback may run after this returns. A null or empty keyword becomes empty.
   */
  public LocInfo(Context context, LocationCallback callback, String keyword)
    throws Exception
  {
    FileLogger.debug(TAG, "[LocInfo] Constructor + Begin");
    this.mLocationReqCallback = callback;
    this.mContext = context;
    this.mLon = SosoMapLocation.getInstance().getLongitude();
    this.mLat = SosoMapLocation.getInstance().getLatitude();
    this.mKeyword = TextUtils.isEmpty(keyword) ? "" : keyword;
    doJceRequest();
    FileLogger.debug(TAG, "[LocInfo] Constructor + End");
  }

  private void doJceRequest()
  {
    try
    {
      // Both coordinates exactly zero count as no fix, and no request is sent.
      if ((this.mLon == 0.0D) && (this.mLat == 0.0D))
      {
        // No position yet: tell whether location services are switched off
        if (this.mLocationReqCallback != null)
        {
          // Without a context the enabled check cannot run, so it gets the same code 6 as an
          // enabled service; code 5 is given only when the check reports location disabled.
          if (DataManager.getInstance().getContext() == null)
            this.mLocationReqCallback.onResult(1, 6);
          else if (SosoMapLocation.isLocationEnabled(DataManager.getInstance().getContext()))
            this.mLocationReqCallback.onResult(1, 6);
          else
            this.mLocationReqCallback.onResult(1, 5);
        }
      }
      else if (TextUtils.isEmpty(this.mKeyword))
      {
        // Combined lookup with no keyword; altitude and accuracy are read from SosoMapLocation
        // now, while coordinates come from the constructor snapshot.
        stReqHeader header = JceUtils.buildHeader("LBS", "GetLBSCombin", DataManager.getInstance().getCachedId(),
            DataManager.getInstance().getCachedPath());
        stGPS gps = new stGPS();
        gps.fLon = this.mLon;
        gps.fLat = this.mLat;
        gps.iAlt = (int)SosoMapLocation.getInstance().getAltitude();
        gps.eType = GPSTYPE.GPS_MARS.value();
        stGetLbsCombinReq req = new stGetLbsCombinReq();
        req.stGps = gps;
        req.iReqNum = 30;
        req.iAccuracy = (int)SosoMapLocation.getInstance().accuracy;
        req.iForecastDay = 5;
        f packet = new f();
        packet.f("LBS");
        packet.g("GetLBSCombin");
        ((c)packet).a("UTF-8");
        packet.a("stReqHeader", header);
        packet.a("stGetLbsCombinReq", req);
        this.mReqData = packet.f();
        // The thread is started and not joined. A byte response is parsed, a failure becomes
        // onResult(2, code) with the task's code, and the string and reader callbacks do nothing.
        new Thread(new HttpRequestTask(JceUtils.buildUrl("LBS", "GetLBSCombin"), new ResponseListener()
        {
          @Override
          public void onGetResponseSucceed(String response, int code)
          {
          }

          @Override
          public void onGetResponseSucceed(byte[] response, int code)
          {
            LocInfo.this.resolvePoiListInfo(response, false);
          }

          @Override
          public void onGetResponseFailed(Exception e, int code)
          {
            if (LocInfo.this.mLocationReqCallback != null)
              LocInfo.this.mLocationReqCallback.onResult(2, code);
          }

          @Override
          public void onCloseReaderFailed(Exception e)
          {
          }
        }, this.mReqData)).start();
      }
      else
      {
        // Keyword search: same header and GPS setup as the combined lookup, plus the keyword and
        // paging fields.
        stReqHeader header = JceUtils.buildHeader("LBS", "GetPoiInfo", DataManager.getInstance().getCachedId(),
            DataManager.getInstance().getCachedPath());
        stGPS gps = new stGPS();
        gps.fLon = this.mLon;
        gps.fLat = this.mLat;
        gps.iAlt = (int)SosoMapLocation.getInstance().getAltitude();
        gps.eType = GPSTYPE.GPS_MARS.value();
        stGetPoiInfoReq req = new stGetPoiInfoReq();
        req.stGps = gps;
        req.strKeyWord = this.mKeyword;
        req.iDistance = 500;
        req.iPage = 1;
        req.iNum = 30;
        req.iAccuracy = (int)SosoMapLocation.getInstance().accuracy;
        f packet = new f();
        packet.f("LBS");
        packet.g("GetPoiInfo");
        ((c)packet).a("UTF-8");
        packet.a("stReqHeader", header);
        packet.a("stGetPoiInfoReq", req);
        this.mReqData = packet.f();
        new Thread(new HttpRequestTask(JceUtils.buildUrl("LBS", "GetPoiInfo"), new ResponseListener()
        {
          @Override
          public void onGetResponseSucceed(String response, int code)
          {
          }

          @Override
          public void onGetResponseSucceed(byte[] response, int code)
          {
            LocInfo.this.resolvePoiListInfo(response, false);
          }

          @Override
          public void onGetResponseFailed(Exception e, int code)
          {
            if (LocInfo.this.mLocationReqCallback != null)
              LocInfo.this.mLocationReqCallback.onResult(2, code);
          }

          @Override
          public void onCloseReaderFailed(Exception e)
          {
          }
        }, this.mReqData)).start();
      }
    }
    catch (Exception e)
    {
      // Errors while building or starting the request become onResult(1, 7); network errors arrive
      // later through the listener instead.
      e.printStackTrace();
      if (this.mLocationReqCallback != null)
        this.mLocationReqCallback.onResult(1, 7);
    }
  }

  /**
   * Maps a category (iType / 10000) to a label. Unlisted values such as 15 fall to default and
   * give "place"; 28 has no return of its own and reaches the final "group". Example: iType 130502
   * gives 13 and "shopping".
   */
  private String getTypeStr(int category)
  {
    switch (category)
    {
    default:
      return "place";
    case -1:
      return "place";
    case -2:
      return "creat by me";
    case 10:
      return "food";
    case 11:
      return "group";
    case 12:
      return "group";
    case 13:
      return "shopping";
    case 14:
      return "edu";
    case 16:
      return "entertainment";
    case 17:
      return "entertainment";
    case 18:
      return "group";
    case 19:
      return "traffic";
    case 20:
      return "hospital";
    case 21:
      return "hotel";
    case 22:
      return "travel";
    case 23:
      return "edu";
    case 24:
      return "edu";
    case 25:
      return "office";
    case 26:
      return "place";
    case 27:
      return "place";
    case 28:
    }
    return "group";
  }

  /**
   * Decodes a reply and delivers the place list. An empty, undecodable or incomplete reply, or any
   * exception, becomes onResult(3, 4) and nothing is delivered.
   */
  private void resolvePoiListInfo(byte[] data, boolean compressed)
  {
    FileLogger.debug(TAG, "[resolvePoiListInfo] + Begin");
    try
    {
      if ((data == null) || (data.length == 0))
      {
        if (this.mLocationReqCallback != null)
          this.mLocationReqCallback.onResult(3, 4);
        return;
      }
      if (compressed)
      {
        // Decompression can itself yield nothing, which is checked again below.
        data = Lz4Utils.decompress(data, data.length, 100000);
        if ((data == null) || (data.length == 0))
        {
          if (this.mLocationReqCallback != null)
            this.mLocationReqCallback.onResult(3, 4);
          return;
        }
        FileLogger.debug(TAG, "[resolvePoiListInfo], response is compressed, length = " + data.length);
      }
      f packet = new f();
      ((c)packet).a("UTF-8");
      packet.a(data);
      stRspHeader header = (stRspHeader)packet.d("stRspHeader");
      FileLogger.error(TAG, "[resolvePoiListInfo] stRspHeader Poi header = " + header.iRet + ", " + header.sErrmsg);
      List<LocNameAndType> locList = new ArrayList<LocNameAndType>();
      // Reads the response type that matches the request sent, keyed again on mKeyword.
      if (TextUtils.isEmpty(this.mKeyword))
      {
        stGetLbsCombinRsp combinRsp = (stGetLbsCombinRsp)packet.d("stGetLbsCombinRsp");
        if ((combinRsp == null) || (combinRsp.stPoiInfo == null) || (combinRsp.stPoiInfo.vPoiList == null))
        {
          if (this.mLocationReqCallback != null)
            this.mLocationReqCallback.onResult(3, 4);
          return;
        }
        // When a position block is present, a city-level entry with the snapshot coordinates goes
        // first in the list, ahead of the POIs, with one character removed from its display name.
        if (combinRsp.stPosition != null)
        {
          LocNameAndType place = new LocNameAndType();
          place.poiId = "";
          place.countryName = combinRsp.stPosition.strCountry;
          place.name = combinRsp.stPosition.strDisplayName.replace("\u5e02", "");
          place.provinceName = combinRsp.stPosition.strProvince;
          place.type = "place";
          place.longitude = this.mLon;
          place.latitude = this.mLat;
          locList.add(place);
        }
        for (stPoiInfo info : combinRsp.stPoiInfo.vPoiList)
        {
          LocNameAndType poi = new LocNameAndType();
          poi.poiId = info.strPoiId;
          poi.countryName = info.strCountry;
          poi.name = info.strName;
          // In combined mode every POI shares the province of the position block, or null without
          // one.
          poi.provinceName = combinRsp.stPosition != null ? combinRsp.stPosition.strProvince : null;
          // The category sits in the digits above 10000 of the POI type
          poi.type = getTypeStr(info.iType / 10000);
          poi.longitude = info.stGps.fLon;
          poi.latitude = info.stGps.fLat;
          locList.add(poi);
        }
      }
      else
      {
        stGetPoiInfoRsp poiRsp = (stGetPoiInfoRsp)packet.d("stGetPoiInfoRsp");
        if ((poiRsp == null) || (poiRsp.vPoiList == null))
        {
          if (this.mLocationReqCallback != null)
            this.mLocationReqCallback.onResult(3, 4);
          return;
        }
        // Keyword results carry no poiId or province.
        for (stPoiInfo info : poiRsp.vPoiList)
        {
          LocNameAndType poi = new LocNameAndType();
          poi.countryName = info.strCountry;
          poi.name = info.strName;
          poi.type = getTypeStr(info.iType / 10000);
          poi.longitude = info.stGps.fLon;
          poi.latitude = info.stGps.fLat;
          locList.add(poi);
        }
      }
      LocationInfoItem item = new LocationInfoItem();
      item.setLocList(locList);
      item.setLatitude(this.mLat);
      item.setLongitude(this.mLon);
      // hasLocation is set only when there is a callback to receive the item, and only after it
      // has been delivered.
      if (this.mLocationReqCallback != null)
      {
        this.mLocationReqCallback.onLocationLoaded(item);
        SosoMapLocation.getInstance().hasLocation = true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (this.mLocationReqCallback != null)
        this.mLocationReqCallback.onResult(3, 4);
    }
  }

  private void sendCommond(String command)
  {
  }
}
