/*
 * Holds one face's description values (impression, character, looks and an ordered list of
 * features) and answers a tag name with the matching value. getTagValue reads a feature at an
 * index the caller passes, while nextTagValue hands out features in list order through
 * featureCursor, so repeated calls with "features" walk the list. Both return the text "null" for
 * an empty or unknown tag and for a feature outside the list, but return the three single fields
 * as stored, which may be a real null.
 */
package com.tencent.watermark;

import android.text.TextUtils;

import com.tencent.zebra.util.log.FileLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DynamicData
{
  private static final String TAG = "DynamicData";
  /**
   * Per instance, so each DynamicData walks its own features. Only nextTagValue moves it, and
   * nothing here resets it.
   */
  private int featureCursor = 0;
  public String character;
  public List<String> features = new ArrayList();
  public String impression;
  public String looks;

  public void addFeature(String feature)
  {
    if (!TextUtils.isEmpty(feature)) {
      // Inserting at the current size appends, so indexes follow insertion order. Null or empty
      // features are dropped and take no index.
      this.features.add(this.features.size(), feature);
    }
  }

  public String getFeature(int index)
  {
    int size = this.features.size();
    if ((index >= 0) && (index < size)) {
      return (String)this.features.get(index);
    }
    return "null";
  }

  public String getTagValue(String tag, int index)
  {
    FileLogger.debug("DynamicData", "dynamicTag=" + tag + " featureIndex=" + index);
    if (TextUtils.isEmpty(tag)) {
      return "null";
    }
    if (tag.equals("mainImpression")) {
      return this.impression;
    }
    if (tag.equals("character")) {
      return this.character;
    }
    if (tag.equals("looks")) {
      return this.looks;
    }
    if (tag.equals("features"))
    {
      int size = this.features.size();
      if ((index >= 0) && (index < size)) {
        return (String)this.features.get(index);
      }
    }
    return "null";
  }

  public String nextTagValue(String tag)
  {
    FileLogger.debug("DynamicData", "dynamicTag=" + tag + " featureIndex=" + featureCursor);
    if (TextUtils.isEmpty(tag)) {
      return "null";
    }
    if (tag.equals("mainImpression")) {
      return this.impression;
    }
    if (tag.equals("character")) {
      return this.character;
    }
    if (tag.equals("looks")) {
      return this.looks;
    }
    if (tag.equals("features"))
    {
      int size = this.features.size();
      if ((featureCursor >= 0) && (featureCursor < size))
      {
        String feature = (String)this.features.get(featureCursor);
        // The cursor moves only after a successful read. With features [a, b], three calls return
        // a, b and then "null", and every later call also returns "null".
        featureCursor += 1;
        return feature;
      }
    }
    return "null";
  }

  @Override
  public String toString()
  {
    String joined;
    if (this.features != null)
    {
      Iterator iterator = this.features.iterator();
      joined = "";
      while (iterator.hasNext()) {
        joined = joined + (String)iterator.next() + " ";
      }
    }
    else
    {
      joined = "";
    }
    return "QQFaceNode{impression=" + this.impression + ", character=" + this.character + ", fiveLines=" + joined + '}';
  }
}
