/*
 * Collects candidate text values per tag (main impression, character, looks, features, happy) and
 * hands them out at random. Each of the first four full lists has a working "Left" copy:
 * pickRandomValue draws from that copy and removes the drawn value, refilling it from the full
 * list only when it is empty, so values do not repeat until a round is used up. Happy values have
 * no copy and are drawn with replacement. Each list is created lazily on its first non-empty add,
 * and the face node is only stored alongside.
 */
package com.tencent.watermark;

import android.text.TextUtils;

import com.tencent.zebra.util.qqface.QQFaceNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class FaceFeaturePool
{
  private QQFaceNode faceNode;
  private ArrayList<String> featureValues;
  private ArrayList<String> featuresLeft;
  private ArrayList<String> mainImpressions;
  private ArrayList<String> mainImpressionsLeft;
  private ArrayList<String> characters;
  private ArrayList<String> charactersLeft;
  private ArrayList<String> looksValues;
  private ArrayList<String> looksLeft;
  /**
   * One Random per pool, created without a seed, so the draw order differs between runs.
   */
  private Random random = new Random();
  private ArrayList<String> happyValues;

  public void addCharacter(String value)
  {
    if (!TextUtils.isEmpty(value))
    {
      if (this.characters == null) {
        this.characters = new ArrayList();
      }
      this.characters.add(value);
    }
  }

  public void addFeature(String value)
  {
    if (!TextUtils.isEmpty(value))
    {
      if (this.featureValues == null) {
        this.featureValues = new ArrayList();
      }
      this.featureValues.add(value);
    }
  }

  public void addHappy(String value)
  {
    if (!TextUtils.isEmpty(value))
    {
      if (this.happyValues == null) {
        this.happyValues = new ArrayList();
      }
      this.happyValues.add(value);
    }
  }

  public void addLooks(String value)
  {
    if (!TextUtils.isEmpty(value))
    {
      if (this.looksValues == null) {
        this.looksValues = new ArrayList();
      }
      this.looksValues.add(value);
    }
  }

  public void addMainImpression(String value)
  {
    if (!TextUtils.isEmpty(value))
    {
      if (this.mainImpressions == null) {
        this.mainImpressions = new ArrayList();
      }
      this.mainImpressions.add(value);
    }
  }

  /**
   * Has the same effect as the five add methods, chosen by tag. An empty tag, an empty value, or
   * any tag other than those five adds nothing.
   */
  public void addValue(String tag, String value)
  {
    if ((TextUtils.isEmpty(tag)) || (TextUtils.isEmpty(value))) {
      return;
    }
    if (tag.equals("mainImpression"))
    {
      if (this.mainImpressions == null) {
        this.mainImpressions = new ArrayList();
      }
      this.mainImpressions.add(value);
    }
    else if (tag.equals("character"))
    {
      if (this.characters == null) {
        this.characters = new ArrayList();
      }
      this.characters.add(value);
    }
    else if (tag.equals("looks"))
    {
      if (this.looksValues == null) {
        this.looksValues = new ArrayList();
      }
      this.looksValues.add(value);
    }
    else if (tag.equals("features"))
    {
      if (this.featureValues == null) {
        this.featureValues = new ArrayList();
      }
      this.featureValues.add(value);
    }
    else if (tag.equals("happy"))
    {
      if (this.happyValues == null) {
        this.happyValues = new ArrayList();
      }
      this.happyValues.add(value);
    }
  }

  /**
   * Returns null for a null or empty source. Otherwise it builds a list of source.size() nulls,
   * because Collections.copy needs a destination at least as long as the source, and then fills it
   * with the source values.
   */
  public ArrayList<String> copyList(ArrayList<String> source, ArrayList<String> target)
  {
    if ((source == null) || (source.size() <= 0)) {
      return null;
    }
    if (target == null)
    {
      target = new ArrayList(Arrays.asList(new String[source.size()]));
      Collections.copy(target, source);
      return target;
    }
    // A non-null target is cleared and a new list is returned instead, so the caller must keep the
    // return value while target itself ends up empty.
    target.clear();
    ArrayList copy = new ArrayList(Arrays.asList(new String[source.size()]));
    Collections.copy(copy, source);
    return copy;
  }

  public QQFaceNode getFaceNode()
  {
    return this.faceNode;
  }

  public String pickRandomValue(String tag)
  {
    String value = null;
    if (TextUtils.isEmpty(tag)) {
      return null;
    }
    if (tag.equals("mainImpression"))
    {
      if (((this.mainImpressionsLeft == null) || (this.mainImpressionsLeft.size() == 0)) && (this.mainImpressions != null) && (this.mainImpressions.size() > 0)) {
        // Refills only when the working list is absent or used up. With mainImpressions [a, b],
        // two calls take both values and the third copies [a, b] back before drawing.
        this.mainImpressionsLeft = copyList(this.mainImpressions, this.mainImpressionsLeft);
      }
      if ((this.mainImpressionsLeft != null) && (this.mainImpressionsLeft.size() > 0))
      {
        int size = this.mainImpressionsLeft.size();
        value = (String)this.mainImpressionsLeft.get(this.random.nextInt(size));
        // remove(Object) drops the first equal entry rather than the drawn index. With duplicates
        // that is the same text, so a value listed twice can be drawn twice per round.
        this.mainImpressionsLeft.remove(value);
      }
    }
    else if (tag.equals("character"))
    {
      if (((this.charactersLeft == null) || (this.charactersLeft.size() == 0)) && (this.characters != null) && (this.characters.size() > 0)) {
        this.charactersLeft = copyList(this.characters, this.charactersLeft);
      }
      if ((this.charactersLeft != null) && (this.charactersLeft.size() > 0))
      {
        int size = this.charactersLeft.size();
        value = (String)this.charactersLeft.get(this.random.nextInt(size));
        this.charactersLeft.remove(value);
      }
    }
    else if (tag.equals("looks"))
    {
      if (((this.looksLeft == null) || (this.looksLeft.size() == 0)) && (this.looksValues != null) && (this.looksValues.size() > 0)) {
        this.looksLeft = copyList(this.looksValues, this.looksLeft);
      }
      if ((this.looksLeft != null) && (this.looksLeft.size() > 0))
      {
        int size = this.looksLeft.size();
        value = (String)this.looksLeft.get(this.random.nextInt(size));
        this.looksLeft.remove(value);
      }
    }
    else if (tag.equals("features"))
    {
      if (((this.featuresLeft == null) || (this.featuresLeft.size() == 0)) && (this.featureValues != null) && (this.featureValues.size() > 0)) {
        this.featuresLeft = copyList(this.featureValues, this.featuresLeft);
      }
      if ((this.featuresLeft != null) && (this.featuresLeft.size() > 0))
      {
        int size = this.featuresLeft.size();
        value = (String)this.featuresLeft.get(this.random.nextInt(size));
        this.featuresLeft.remove(value);
      }
    }
    else if ((tag.equals("happy")) && (this.happyValues != null) && (this.happyValues.size() > 0))
    {
      // Drawn with replacement, so the same happy value may come back on consecutive calls.
      value = (String)this.happyValues.get(this.random.nextInt(this.happyValues.size()));
    }
    return value;
  }

  /**
   * Each call clears a working list that already exists and discards the copy that copyList
   * returns. The next pickRandomValue for that tag then refills it from the full list, while a
   * working list that is still null stays null.
   */
  public void resetPools()
  {
    copyList(this.mainImpressions, this.mainImpressionsLeft);
    copyList(this.characters, this.charactersLeft);
    copyList(this.looksValues, this.looksLeft);
    copyList(this.featureValues, this.featuresLeft);
  }

  public void setFaceNode(QQFaceNode faceNode)
  {
    this.faceNode = faceNode;
  }
}
