/*
 * Carries nineteen public values: nine strings, five longs, one int, two doubles, a map keyed by
 * Long and a byte array. The class can write them out, read them back, print them and compare them
 * field by field. writeTo, readFrom and display all visit these fields in one fixed order, and
 * writeTo and readFrom pair each field with the same number from 0 to 18, so adding or reordering
 * a field means changing all three methods together. readFrom overwrites every field through the
 * setters and lazily builds two static prototypes that all instances share.
 */
package zentelix;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

import java.util.HashMap;
import java.util.Map;

public final class stUppPhoto
  extends JceStruct
  implements Cloneable
{
  // Prototype values that tell the decoder which element types to read
  static Map<Long, stPhotoSepcInfo> cache_mapPhotoSpecInfo;
  /**
   * Stays null until the first readFrom call, which sets it and the map above once; every later
   * call and every instance reuses the same objects.
   */
  static byte[] cache_vecMD5;
  public double dLatitude = 0.0D;
  public double dLongitude = 0.0D;
  public String sDesc = "";
  public String sFace = "";
  public String sFirm = "";
  public String sLocate = "";
  public String sPOIName = "";
  public String sPOIType = "";
  public String sPhotoId = "";
  public String sTitle = "";
  public String sUrl = "";
  public long iPicTime = 0L;
  public int iType = 0;
  public long iUpdateTime = 0L;
  public long iUploadTime = 0L;
  public long iUploadUin = 0L;
  public long lFilesize = 0L;
  /**
   * Unlike the strings, which start empty, the map and byte array start null, so a default-built
   * object still holds null for numbers 4 and 18 when writeTo runs.
   */
  public Map<Long, stPhotoSepcInfo> mapPhotoSpecInfo = null;
  public byte[] vecMD5 = null;
  
  /**
   * Each setter receives the field's own initializer, so the result matches plain field
   * initialization: empty strings, zeros, and null for the map and byte array.
   */
  public stUppPhoto()
  {
    setSPhotoId(this.sPhotoId);
    setIUploadUin(this.iUploadUin);
    setIUploadTime(this.iUploadTime);
    setIUpdateTime(this.iUpdateTime);
    setMapPhotoSpecInfo(this.mapPhotoSpecInfo);
    setSTitle(this.sTitle);
    setSDesc(this.sDesc);
    setIType(this.iType);
    setSUrl(this.sUrl);
    setLFilesize(this.lFilesize);
    setSLocate(this.sLocate);
    setSFace(this.sFace);
    setIPicTime(this.iPicTime);
    setSFirm(this.sFirm);
    setDLongitude(this.dLongitude);
    setDLatitude(this.dLatitude);
    setSPOIName(this.sPOIName);
    setSPOIType(this.sPOIType);
    setVecMD5(this.vecMD5);
  }
  
  /**
   * Stores every argument as given, with no null checks or copies, so the caller's map and byte
   * array end up shared with this object.
   */
  public stUppPhoto(String sPhotoId, long iUploadUin, long iUploadTime, long iUpdateTime, Map<Long, stPhotoSepcInfo> mapPhotoSpecInfo, String sTitle, String sDesc, int iType, String sUrl, long lFilesize, String sLocate, String sFace, long iPicTime, String sFirm, double dLongitude, double dLatitude, String sPOIName, String sPOIType, byte[] vecMD5)
  {
    setSPhotoId(sPhotoId);
    setIUploadUin(iUploadUin);
    setIUploadTime(iUploadTime);
    setIUpdateTime(iUpdateTime);
    setMapPhotoSpecInfo(mapPhotoSpecInfo);
    setSTitle(sTitle);
    setSDesc(sDesc);
    setIType(iType);
    setSUrl(sUrl);
    setLFilesize(lFilesize);
    setSLocate(sLocate);
    setSFace(sFace);
    setIPicTime(iPicTime);
    setSFirm(sFirm);
    setDLongitude(dLongitude);
    setDLatitude(dLatitude);
    setSPOIName(sPOIName);
    setSPOIType(sPOIType);
    setVecMD5(vecMD5);
  }
  
  /**
   * className and fullClassName return the same fixed string.
   */
  public String className()
  {
    return "zentelix.stUppPhoto";
  }
  
  @Override
  public Object clone()
  {
    Object cloned = null;
    try
    {
      // Object.clone makes a shallow copy, so the clone shares the map, its stPhotoSepcInfo values
      // and the MD5 array with the original; changing any of these through one object is visible
      // through the other.
      Object copy = super.clone();
      cloned = copy;
    }
    catch (CloneNotSupportedException ex)
    {
      // Not reachable while the class implements Cloneable; if it were reached, the method would
      // return null, and the assert only fires when assertions are enabled.
      assert (false);
    }
    return cloned;
  }
  
  @Override
  public void display(StringBuilder builder, int indent)
  {
    // Each field name is passed as its label, in the same order as the numbers used by writeTo and
    // readFrom.
    c displayer = new c(builder, indent);
    displayer.a(this.sPhotoId, "sPhotoId");
    displayer.a(this.iUploadUin, "iUploadUin");
    displayer.a(this.iUploadTime, "iUploadTime");
    displayer.a(this.iUpdateTime, "iUpdateTime");
    displayer.a(this.mapPhotoSpecInfo, "mapPhotoSpecInfo");
    displayer.a(this.sTitle, "sTitle");
    displayer.a(this.sDesc, "sDesc");
    displayer.a(this.iType, "iType");
    displayer.a(this.sUrl, "sUrl");
    displayer.a(this.lFilesize, "lFilesize");
    displayer.a(this.sLocate, "sLocate");
    displayer.a(this.sFace, "sFace");
    displayer.a(this.iPicTime, "iPicTime");
    displayer.a(this.sFirm, "sFirm");
    displayer.a(this.dLongitude, "dLongitude");
    displayer.a(this.dLatitude, "dLatitude");
    displayer.a(this.sPOIName, "sPOIName");
    displayer.a(this.sPOIType, "sPOIType");
    displayer.a(this.vecMD5, "vecMD5");
  }
  
  @Override
  public boolean equals(Object obj)
  {
    boolean result = false;
    // A null argument yields false; otherwise all nineteen fields must match pairwise, and the &&
    // chain stops at the first mismatch.
    if (obj != null)
    {
      stUppPhoto other = (stUppPhoto)obj;
      if (g.a((Object)this.sPhotoId, (Object)other.sPhotoId)
          && g.a(this.iUploadUin, other.iUploadUin)
          && g.a(this.iUploadTime, other.iUploadTime)
          && g.a(this.iUpdateTime, other.iUpdateTime)
          && g.a(this.mapPhotoSpecInfo, other.mapPhotoSpecInfo)
          && g.a((Object)this.sTitle, (Object)other.sTitle)
          && g.a((Object)this.sDesc, (Object)other.sDesc)
          && g.a(this.iType, other.iType)
          && g.a((Object)this.sUrl, (Object)other.sUrl)
          && g.a(this.lFilesize, other.lFilesize)
          && g.a((Object)this.sLocate, (Object)other.sLocate)
          && g.a((Object)this.sFace, (Object)other.sFace)
          && g.a(this.iPicTime, other.iPicTime)
          && g.a((Object)this.sFirm, (Object)other.sFirm)
          && g.a(this.dLongitude, other.dLongitude)
          && g.a(this.dLatitude, other.dLatitude)
          && g.a((Object)this.sPOIName, (Object)other.sPOIName)
          && g.a((Object)this.sPOIType, (Object)other.sPOIType)
          && g.a((Object)this.vecMD5, (Object)other.vecMD5)) {
        result = true;
      }
    }
    return result;
  }
  
  public String fullClassName()
  {
    return "zentelix.stUppPhoto";
  }
  
  public double getDLatitude()
  {
    return this.dLatitude;
  }
  
  public double getDLongitude()
  {
    return this.dLongitude;
  }
  
  public String getSDesc()
  {
    return this.sDesc;
  }
  
  public String getSFace()
  {
    return this.sFace;
  }
  
  public String getSFirm()
  {
    return this.sFirm;
  }
  
  public String getSLocate()
  {
    return this.sLocate;
  }
  
  public String getSPOIName()
  {
    return this.sPOIName;
  }
  
  public String getSPOIType()
  {
    return this.sPOIType;
  }
  
  public String getSPhotoId()
  {
    return this.sPhotoId;
  }
  
  public String getSTitle()
  {
    return this.sTitle;
  }
  
  public String getSUrl()
  {
    return this.sUrl;
  }
  
  public long getIPicTime()
  {
    return this.iPicTime;
  }
  
  public int getIType()
  {
    return this.iType;
  }
  
  public long getIUpdateTime()
  {
    return this.iUpdateTime;
  }
  
  public long getIUploadTime()
  {
    return this.iUploadTime;
  }
  
  public long getIUploadUin()
  {
    return this.iUploadUin;
  }
  
  public long getLFilesize()
  {
    return this.lFilesize;
  }
  
  /**
   * The getters return the stored references themselves, so mutating the returned map or array
   * changes this object.
   */
  public Map<Long, stPhotoSepcInfo> getMapPhotoSpecInfo()
  {
    return this.mapPhotoSpecInfo;
  }
  
  public byte[] getVecMD5()
  {
    return this.vecMD5;
  }
  
  // No key fields are defined, so hashing only logs a stack trace and yields 0
  @Override
  public int hashCode()
  {
    try
    {
      throw new Exception("Need define key first!");
    }
    catch (Exception ex)
    {
      // Every call prints a stack trace. Because every instance hashes to 0, equal objects do
      // share a hash code, but hash-based collections put all of them in one bucket.
      ex.printStackTrace();
    }
    return 0;
  }
  
  @Override
  public void readFrom(e in)
  {
    // Fields are set in number order from 0 to 18, the same sequence writeTo emits. Primitive
    // fields pass their current value alongside the number, while string fields pass only the
    // number. Every field is replaced, including a map or array set earlier.
    setSPhotoId(in.a(0, true));
    setIUploadUin(in.a(this.iUploadUin, 1, true));
    setIUploadTime(in.a(this.iUploadTime, 2, true));
    setIUpdateTime(in.a(this.iUpdateTime, 3, true));
    // On first use the map prototype gets one entry, key 0L mapped to a fresh stPhotoSepcInfo;
    // later calls reuse that same static instance. The cast to a raw Map drops generic checking,
    // so the element types in the stored map depend on what the call returns.
    if (cache_mapPhotoSpecInfo == null)
    {
      cache_mapPhotoSpecInfo = new HashMap<Long, stPhotoSepcInfo>();
      Long key = Long.valueOf(0L);
      stPhotoSepcInfo info = new stPhotoSepcInfo();
      cache_mapPhotoSpecInfo.put(key, info);
    }
    setMapPhotoSpecInfo((Map)in.a((Object)cache_mapPhotoSpecInfo, 4, true));
    setSTitle(in.a(5, true));
    setSDesc(in.a(6, true));
    setIType(in.a(this.iType, 7, true));
    setSUrl(in.a(8, true));
    setLFilesize(in.a(this.lFilesize, 9, true));
    setSLocate(in.a(10, true));
    setSFace(in.a(11, true));
    setIPicTime(in.a(this.iPicTime, 12, true));
    setSFirm(in.a(13, true));
    setDLongitude(in.a(this.dLongitude, 14, true));
    setDLatitude(in.a(this.dLatitude, 15, true));
    setSPOIName(in.a(16, true));
    setSPOIType(in.a(17, true));
    if (cache_vecMD5 == null)
    {
      // A prototype holding a single zero byte, built once in the same way as the map above.
      cache_vecMD5 = new byte[1];
      cache_vecMD5[0] = 0;
    }
    setVecMD5(in.a(cache_vecMD5, 18, true));
  }
  
  public void setDLatitude(double dLatitude)
  {
    this.dLatitude = dLatitude;
  }
  
  public void setDLongitude(double dLongitude)
  {
    this.dLongitude = dLongitude;
  }
  
  /**
   * The setters assign without validation, so a null string or map stored here reaches writeTo
   * unchanged.
   */
  public void setSDesc(String sDesc)
  {
    this.sDesc = sDesc;
  }
  
  public void setSFace(String sFace)
  {
    this.sFace = sFace;
  }
  
  public void setSFirm(String sFirm)
  {
    this.sFirm = sFirm;
  }
  
  public void setSLocate(String sLocate)
  {
    this.sLocate = sLocate;
  }
  
  public void setSPOIName(String sPOIName)
  {
    this.sPOIName = sPOIName;
  }
  
  public void setSPOIType(String sPOIType)
  {
    this.sPOIType = sPOIType;
  }
  
  public void setSPhotoId(String sPhotoId)
  {
    this.sPhotoId = sPhotoId;
  }
  
  public void setSTitle(String sTitle)
  {
    this.sTitle = sTitle;
  }
  
  public void setSUrl(String sUrl)
  {
    this.sUrl = sUrl;
  }
  
  public void setIPicTime(long iPicTime)
  {
    this.iPicTime = iPicTime;
  }
  
  public void setIType(int iType)
  {
    this.iType = iType;
  }
  
  public void setIUpdateTime(long iUpdateTime)
  {
    this.iUpdateTime = iUpdateTime;
  }
  
  public void setIUploadTime(long iUploadTime)
  {
    this.iUploadTime = iUploadTime;
  }
  
  public void setIUploadUin(long iUploadUin)
  {
    this.iUploadUin = iUploadUin;
  }
  
  public void setLFilesize(long lFilesize)
  {
    this.lFilesize = lFilesize;
  }
  
  public void setMapPhotoSpecInfo(Map<Long, stPhotoSepcInfo> mapPhotoSpecInfo)
  {
    this.mapPhotoSpecInfo = mapPhotoSpecInfo;
  }
  
  public void setVecMD5(byte[] vecMD5)
  {
    this.vecMD5 = vecMD5;
  }
  
  @Override
  public void writeTo(f out)
  {
    // Strings go through c and all other types through a, each with the number readFrom uses for
    // that field. Changing a number on only one side would make readFrom no longer match what
    // writeTo produced.
    out.c(this.sPhotoId, 0);
    out.a(this.iUploadUin, 1);
    out.a(this.iUploadTime, 2);
    out.a(this.iUpdateTime, 3);
    out.a(this.mapPhotoSpecInfo, 4);
    out.c(this.sTitle, 5);
    out.c(this.sDesc, 6);
    out.a(this.iType, 7);
    out.c(this.sUrl, 8);
    out.a(this.lFilesize, 9);
    out.c(this.sLocate, 10);
    out.c(this.sFace, 11);
    out.a(this.iPicTime, 12);
    out.c(this.sFirm, 13);
    out.a(this.dLongitude, 14);
    out.a(this.dLatitude, 15);
    out.c(this.sPOIName, 16);
    out.c(this.sPOIType, 17);
    // This is the last field; a field appended after it needs matching lines, with the same new
    // number, in readFrom and display.
    out.a(this.vecMD5, 18);
  }
}
