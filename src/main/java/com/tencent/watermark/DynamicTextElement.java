/*
 * Holds a text element whose text comes from a DynamicData source. The copy constructor clones a
 * template under a suffixed key name, and resolveText then fills in the text for the element's
 * type at a given index.
 */
package com.tencent.watermark;

import android.util.SparseArray;

public class DynamicTextElement extends TextElement
{
    private static final String TAG = "DynamicTextElement";
    public String type;
    public String align;
    public int offsetX;
    public int offsetY;
    public int hAlign;
    public int vAlign;
    protected DynamicData resolver;
    public String text;

    public DynamicTextElement()
    {

    }

    /**
     * Copies only the key name (with the suffix appended), the offsets, align and type. Text,
     * hAlign, vAlign and properties are left unset, so callers set attributes afterwards.
     */
    public DynamicTextElement(DynamicTextElement origin, String keyname_suffix)
    {
        this();
        this.keyName = origin.keyName + keyname_suffix;
        this.offsetX = origin.offsetX;
        this.offsetY = origin.offsetY;
        this.align = origin.align;
        this.type = origin.type;
    }

    public void setResolver(final DynamicData resolver2)
    {
        this.resolver = resolver2;
    }

    /**
     * Replaces any resolver set earlier. The idx is passed with type to getTagValue, so two
     * elements of the same type can resolve different values.
     */
    public void resolveText(final DynamicData dynamicData, final int idx)
    {
        this.resolver = dynamicData;
        final String type = this.type;
        final String tag = this.resolver.getTagValue(type, idx);
        this.text = tag;
    }

    public void setAttributes(final SparseArray<Object> parameter)
    {
        this.properties = parameter;
    }


    @Override
    public String toString()
    {
        return String.format("DynamicTextElement { keyname='%s' }", this.keyName);
    }
}
