/*
 * Turns one watermark text entry into a positioned bitmap. update() merges logic-branch overrides,
 * saved user words, dictionary data and online content into the text stored under key 300, and
 * marks the node for relayout when that text or the logic result changes. layout2() runs only
 * while needsLayout is set. It reads geometry, font, color, stroke, shadow and line rules from the
 * same values array, fills a type-specific view, and snapshots that view into a drawable. It shows
 * the drawable in an image view added to the parent, and adds a padded click view for the listed
 * click types. The values array is assigned only by update(), so update() has to run before
 * layout2() reads any setting.
 */
package com.tencent.watermark;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.mojime.R;
import com.tencent.watermark.filter.TextFilter;
import com.tencent.zebra.foundation.widget.LunarCalendarView;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.foundation.widget.PropertyTextView;
import com.tencent.zebra.foundation.widget.SpeedPlateView;
import com.tencent.zebra.foundation.widget.StampTextView;
import com.tencent.zebra.foundation.widget.StrokeTextView;
import com.tencent.zebra.foundation.widget.TraditionalStampView;
import com.tencent.zebra.foundation.widget.VerticalTextView;
import com.tencent.zebra.logic.data.OnlineReqManager;
import com.tencent.zebra.logic.font.FontManager;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;

/**
 * Watermark tree node for a single text item. Its visible output is firstView, which holds the
 * rendered text bitmap, and for some click types secondView, which is a transparent click target
 * over the padded text bounds.
 */
public class TextElement extends WaterMarkNode {

    private static final String TAG = "TextElement";

    /**
     * Set as the tag of the click view so the shared WatermarkShow listener can identify the item.
     * update() copies the final text into its sid field whenever the text changes.
     */
    public WatermarkItem2 textHolder;
    /**
     * Used to look up saved words, dictionary logic data and online content. It also switches on
     * special cases: "lyricString" keeps line breaks and uses wrapLines, and "ultraviolet"
     * recolors by value.
     */
    public String keyName;
    /**
     * Final display text after filtering, truncation and wrapping in layout2(). The prefix and
     * suffix keys are added only to a local copy, so they never accumulate here across layouts.
     */
    public String textValue;
    /**
     * Shown by update() when the dictionary value, cut at its suffix marker, is empty; null is
     * treated as "".
     */
    public String textFallback;
    /**
     * When non-empty and no special type string matched, layout2() renders through
     * PropertyTextView with these per-character entries.
     */
    public SparseArray<CharInfo> propertyTexts = new SparseArray<>();
    /**
     * Refreshed on every layout2() call; getDefaultFontName() needs it to reach the default shared
     * preferences.
     */
    private Context context;
    /**
     * Created lazily by the first branch that runs and reused afterwards. Each branch casts it to
     * its own view class, so the type string must stay the same for the node between layouts.
     */
    private View view;
    /**
     * Read from key 304 on each layout. update() may overwrite that key for the "ultraviolet" item
     * before this read happens.
     */
    public int textColor;
    private final static String YES_FLAG = "YES";
    private static final float FLOAT_ONE = 1.0f;
    private static final float FLOAT_ZERO = 0.0f;
    /**
     * A merged clone of properties produced by update(). Every layout setting is read from here,
     * while properties keeps the unmerged defaults.
     */
    private SparseArray<Object> values;

    /**
     * Runs its body only while needsLayout is set, then clears the flag. It reads every setting
     * and picks a view by the type string at key 1. It renders that view to a bitmap, applies
     * alignment, anchoring, root offsets, rotation and scaling to the image view, and sets up the
     * click view. Each view is created once and only repositioned on later calls.
     */
    @Override
    public void layout2(final ViewGroup parent, final int orientation, final boolean isLand, final int shotDirection, final Context context) {
        this.context = context;
        markChanged(orientation, isLand);
        final String sid = ((FrameElement) getRoot()).sid;
        FileLogger.verbose(TAG, "layout(), sid = " + sid + ", keyname = " + keyName + " ; dirty = " + needsLayout);
        if (needsLayout) {
            visible = isLand;
            // Selects which key set describes the box. Index 0 uses keys 7, 8, 9 and 10; any other
            // value uses keys 3, 4, 5 and 6. For example, with isLand true and orientation 90 the
            // index is 90, so x, y, w and h come from keys 3, 4, 5 and 6.
            final int index = !isLand ? shotDirection : orientation;
            lastIndex = orientation;
            int x = KeyConstants.getInt(values, index == 0 ? 7 : 3);
            int y = KeyConstants.getInt(values, index == 0 ? 8 : 4);
            // Both widths are always read, even though only one becomes w, because the character
            // limit below is rescaled by their ratio.
            int w1 = KeyConstants.getInt(values, 9);
            int w2 = KeyConstants.getInt(values, 5);
            int w = index == 0 ? w1 : w2;
            int h = KeyConstants.getInt(values, index == 0 ? 10 : 6);

            textValue = KeyConstants.getString(values, 300);
            if (textValue == null) {
                textValue = "";
            }
            FileLogger.verbose(TAG, "layout(), sid = " + sid + ", keyname = " + keyName + " ; dirty = " + needsLayout
                    + ", textvalue = " + textValue);
            String str_text_filter = KeyConstants.getString(values, 317);
            String str_text_type = KeyConstants.getString(values, 1);
            int nClickType = KeyConstants.getInt(values, 2);
            // The -1 default means no limit. Values above 1000 carry an extra flag. For example,
            // 1012 becomes a 12-character limit that cuts without adding an ellipsis, keeping the
            // leading characters as they are.
            int nMaxChars = KeyConstants.getIntOrDefault(values, 320, -1);
            boolean bKeepHeaderChars = false;
            if (nMaxChars > 1000) {
                nMaxChars = nMaxChars - 1000;
                bKeepHeaderChars = true;
            }
            FileLogger.debug(TAG, "[length mod] origin maxLen=" + nMaxChars);
            if (index != 0) {
                // Scales the limit to the other width. For example, a limit of 10 with w1 = 200
                // and w2 = 300 becomes 15. An unset -1 stays at or below 0 after the cast, and
                // truncateText ignores limits that are not positive.
                nMaxChars = (int) (nMaxChars * ((float) w2 / w1));
            }
            FileLogger.debug(TAG, "[length mod] w_land=" + w2 + ",w_port=" + w1 + ", maxLen=" + nMaxChars);
            KeyConstants.getIntOrDefault(values, 321, -1);
            textColor = KeyConstants.getInt(values, 304);
            int nTextSize = KeyConstants.getIntOrDefault(values, 305, -1);
            int textMinSize = KeyConstants.getIntOrDefault(values, 306, -1);
            String special_font = KeyConstants.getString(values, 313);
            String placeholderImg = KeyConstants.getString(values, 324);
            float strokeW = KeyConstants.getFloat(values, 311);
            int strokeC = KeyConstants.getInt(values, 312);
            int shadowColor = KeyConstants.getInt(values, 307);
            int shadowDx = KeyConstants.getInt(values, 308);
            int shadowDy = KeyConstants.getInt(values, 309);
            int shadowSize = KeyConstants.getInt(values, 310);
            float lineSpacing1 = KeyConstants.getFloat(values, 325);
            // When the index is not 0, a positive value at key 326 replaces the spacing from key
            // 325. A non-zero result later triggers setViewSize and vertical centering on the
            // stroke view.
            float lineSpacing2 = KeyConstants.getFloat(values, 326);
            // 横屏才用新行间距
            if (index != 0 && lineSpacing2 > 0) {
                lineSpacing1 = lineSpacing2;
            }
            String defaultUseChange = KeyConstants.getString(values, 415);
            // lineMode defaults to 1, which means single line with a fitted size and ellipsis. 0
            // and all other values take the multi-line paths below.
            int lineMode = KeyConstants.getIntOrDefault(values, 322, 1);
            int nMaxLines = KeyConstants.getIntOrDefault(values, 323, -1);
            float lineSpace = KeyConstants.getFloat(values, 327);
            String preS = KeyConstants.getString(values, 328);
            String sufS = KeyConstants.getString(values, 329);
            boolean bBold = KeyConstants.getBoolean(values, 318);
            boolean bItalic = KeyConstants.getBoolean(values, 319);
            String align_y = KeyConstants.getString(values, 303);
            String align = KeyConstants.getString(values, 302);
            int paddingTop = KeyConstants.getInt(values, 11);
            int paddingBottom = KeyConstants.getInt(values, 12);
            int paddingLeft = KeyConstants.getInt(values, 13);
            int paddingRight = KeyConstants.getInt(values, 14);
            KeyConstants.getString(values, 15);
            boolean bNoAutoWarp = KeyConstants.getBoolean(values, 331);
            KeyConstants.getString(values, 336);
            KeyConstants.getString(values, 337);
            KeyConstants.getInt(values, 338);

            FileLogger.debug(TAG, "layout(), keyname = " + keyName + ", text color = " + textColor);
            // Starts with the configured box size and origin. The alignment code and the snapshot
            // size may change the size and margins later.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.topMargin = y;
            params.leftMargin = x;

            // The filter runs only on non-empty text. Line breaks are removed for every key except
            // "lyricString", which relies on them for its line splitting.
            if (!TextUtils.isEmpty(textValue)) {
                textValue = TextFilter.apply(textValue, str_text_filter);
                if (!"lyricString".equals(keyName)) {
                    textValue = textValue.replaceAll("\n", "");
                }
            }

            // Dispatch on the type string. Each branch creates its view on first use, and each
            // branch except the speed plate truncates the text.
            if ("circleLabel".equals(str_text_type)) {
                if (view == null) {
                    view = new StampTextView(this.context);
                }
                // Every "\n" in the text is added to the limit before the cut, which gives line
                // breaks extra room. For example, "abc\ndef" with a limit of 5 is cut at 6, giving
                // "abc\nd…".
                textValue = truncateText(textValue, nMaxChars + countOccurrences(textValue, "\n"), bKeepHeaderChars);

                StampTextView vv = (StampTextView) this.view;
                vv.setLayoutParams(params);
                vv.setTextColor(textColor);
                vv.setText(textValue);
                vv.setTextSize(w);
                vv.setTextColor2(nTextSize);

                try {
                    if (!TextUtils.isEmpty(special_font)) {
                        Log.d("SpecialFont", "-----> text = " + vv.getText());
                        Typeface tf = FontManager.getFontTypeface(special_font);
                        vv.setTypeface(tf);
                        Log.d("SpecialFont", "FontFace = " + tf);
                    } else {
                        // 读取保存的配置信息
                        Log.d(TAG, "[StrokeTextView] read default fontName from Preference");
                        // The preference falls back to "default" when unset. Any failure while
                        // loading the font file is caught below, and the view then keeps its
                        // current typeface.
                        String fontName = getDefaultFontName("tag_font_name");
                        Log.d(TAG, "[StrokeTextView] get default fontName = " + fontName);
                        if (fontName != null) {
                            vv.setTypeface(Typeface.createFromFile(FontManager.getFontTtfPath(FontManager.getFontIndex(fontName))));
                            Log.d(TAG, "[StrokeTextView] used fontName = " + fontName);
                        } else {
                            Log.d(TAG, "[StrokeTextView] used system default font");
                        }
                    }
                } catch (Exception e) {
                    Log.d("SpecialFont", "catch ex");
                }
            } else if ("verticalText".equals(str_text_type)) {
                textValue = truncateText(textValue, nMaxChars + countOccurrences(textValue, "\n"), bKeepHeaderChars);
                if (view == null) {
                    view = new VerticalTextView(context);
                }
                VerticalTextView vv = (VerticalTextView) this.view;
                vv.setLayoutParams(params);
                FrameElement root = (FrameElement) getRoot();
                Typeface tf = null;
                if (!TextUtils.isEmpty(special_font)) {
                    try {
                        tf = FontManager.getFontTypeface(special_font);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // tf stays null when no special font is set or loading fails. A null typeface is
                // passed through to the view in that case.
                vv.setTypeface(tf);
                vv.setImage(sid, placeholderImg);
                vv.setSize(w, h);
                vv.setTextColor(textColor);
                vv.setTextSize(nTextSize);
                if (strokeW > 0.0f) {
                    vv.setStrokeWidth(strokeW);
                    vv.setStrokeColor(strokeC);
                    vv.setShadow(shadowSize, shadowDx, shadowDy, shadowColor);
                } else {
                    vv.setShadow(shadowSize, shadowDx, shadowDy, shadowColor);
                }
                vv.setText(textValue);
            } else if ("lunarCalendarText".equals(str_text_type)) {
                textValue = truncateText(textValue, nMaxChars + countOccurrences(textValue, "\n"), bKeepHeaderChars);
                if (view == null) {
                    view = new LunarCalendarView(context);
                }
                LunarCalendarView vv = (LunarCalendarView) this.view;

                try {
                    // Two bundled asset fonts are loaded on every layout and assigned to slots 1
                    // and 0 of the calendar view. A loading failure is only printed, and the view
                    // keeps its previous fonts.
                    Typeface fontDate = Typeface.createFromAsset(context.getAssets(), "fonts/ygymini.ttf");
                    Typeface fontISO = Typeface.createFromAsset(context.getAssets(), "fonts/fzlbmini.ttf");
                    vv.setTypeface(fontDate, 1);
                    vv.setTypeface(fontISO, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                vv.setLayoutParams(params);
                vv.setSize(w, h);
                // Slot 1 takes the configured text color, while slot 0 is always black.
                vv.setColorByIndex(textColor, 1);
                vv.setColorByIndex(Color.BLACK, 0);
                if (strokeW > 0.0f) {
                    vv.setStrokeWidth(strokeW);
                    vv.setStrokeColor(strokeC);
                    vv.setShadow(shadowSize, shadowDx, shadowDy, shadowColor);
                } else {
                    vv.setShadow(shadowSize, shadowDx, shadowDy, shadowColor);
                }
                vv.setText(textValue);
            } else if ("stamptext".equals(str_text_type)) {
                textValue = truncateText(textValue, nMaxChars + countOccurrences(textValue, "\n"), bKeepHeaderChars);
                FrameElement root = (FrameElement) getRoot();

                if (view == null) {
                    view = new TraditionalStampView(this.context);
                }

                TraditionalStampView vv = (TraditionalStampView) this.view;
                vv.setStampImageName(sid);
                vv.setLayoutParams(params);
                vv.setPlaceHolderName(placeholderImg);
                vv.setStampSize(w, h);
                vv.setText(textValue);

                Typeface tf = null;
                if (!TextUtils.isEmpty(special_font)) {
                    try {
                        tf = FontManager.getFontTypeface(special_font);
                        FileLogger.debug(TAG, "layout(), keyname = " + keyName + ", specialFont = " + special_font + ", fontFace = " + tf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                vv.setTextTypeface(tf);
                vv.setTextColor(textColor);
                vv.setTextSize(nTextSize);
            } else if ("speedPlateLabel".equals(str_text_type)) {
                if (view == null) {
                    view = new SpeedPlateView(context);
                }
                SpeedPlateView vv = (SpeedPlateView) this.view;
                vv.setLayoutParams(params);
                vv.setSize(w);
                // The speed text is passed without truncation and without font, color or shadow
                // settings; only the width is applied.
                vv.setSpeed(textValue);
            } else if (propertyTexts != null && propertyTexts.size() > 0) {
                Log.i("property", "new propertyText");
                if (view == null) {
                    int[] wh = new int[]{w, h};
                    // Color and text size are passed only when the view is first built. Later
                    // layouts update geometry, stroke, shadow, font, image and text, but not those
                    // two values.
                    view = new PropertyTextView(context, propertyTexts, wh, textValue, textColor, nTextSize);
                }
                PropertyTextView vv = (PropertyTextView) this.view;
                vv.setTextLayout(x, x + w, align, nMaxChars);
                vv.setLayoutParams(params);
                vv.setStroke(strokeC, strokeW);
                vv.setShadow(shadowSize, shadowDx, shadowDy, shadowColor);
                FrameElement root = (FrameElement) getRoot();
                Typeface tf = null;
                if (!TextUtils.isEmpty(special_font)) {
                    try {
                        tf = FontManager.getFontTypeface(special_font);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                vv.setTypeface(tf);
                if (placeholderImg != null) {
                    vv.setImageSource(sid, placeholderImg);
                }
                // Truncation happens after the view's layout bounds are set, using the same limit
                // rule as the other branches.
                textValue = truncateText(textValue, nMaxChars + countOccurrences(textValue, "\n"), bKeepHeaderChars);
                vv.setText(textValue);
            } else {
                if (view == null) {
                    view = new StrokeTextView(this.context);
                }
                StrokeTextView vv = (StrokeTextView) this.view;
                vv.setLayoutParams(params);

                // Only a non-zero custom line spacing makes the view take the box size explicitly.
                if (FLOAT_ZERO != lineSpacing1) {
                    vv.setViewSize(w, h);
                }
                try {
                    if (!TextUtils.isEmpty(special_font)) {
                        Log.d("SpecialFont", "-----> text = " + vv.getText());
                        Typeface tf = FontManager.getFontTypeface(special_font);
                        // When the named font cannot be resolved, the view shows the placeholder
                        // image for this sid instead of a typeface. When it resolves, the
                        // placeholder is cleared with null.
                        if (tf == null) {
                            Log.d("SpecialFont", "not exist");
                            vv.setText("");
                            vv.setFontPlaceholder(sid, placeholderImg);
                        } else {
                            Log.d("SpecialFont", "exist");
                            vv.setTypeface(tf);
                            vv.setFontPlaceholder(sid, null);
                        }
                        Log.d("SpecialFont", "FontFace = " + tf);
                    } else {
                        // 读取保存的配置信息
                        Log.d(TAG, "[StrokeTextView] read default fontName from Preference");
                        // The saved default font is applied only when key 415 is exactly "YES".
                        // The value "default" resets the view to the system typeface by passing
                        // null.
                        if (!TextUtils.isEmpty(defaultUseChange) && YES_FLAG.equals(defaultUseChange)) {
                            String fontName = getDefaultFontName("tag_font_name");
                            Log.d(TAG, "[StrokeTextView] get default fontName = " + fontName);
                            if (fontName != null) {
                                if ("default".equals(fontName)) {
                                    vv.setTypeface(null);
                                } else {
                                    vv.setTypeface(Typeface.createFromFile(FontManager.getFontTtfPath(FontManager.getFontIndex(fontName))));
                                    Log.d(TAG, "[StrokeTextView] used fontName = " + fontName);
                                    Log.d("SpecialFont", "change font");
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    Log.d("SpecialFont", "catch ex");
                }

                // A text size of exactly 0 skips all sizing, truncation and line handling, so the
                // text is shown untruncated. The unset value -1 still enters this block.
                if (0 != nTextSize) {
                    if (lineMode == 1) {
                        // fitTextSize caps the size at the largest size whose line height stays
                        // under 1.3 times the box height. A configured size below the cap is kept.
                        float fit_size = fitTextSize(vv, h, textValue);
                        if (nTextSize > fit_size) {
                            nTextSize = (int) fit_size;
                        }
                    }

                    textValue = truncateText(textValue, nMaxChars + countOccurrences(textValue, "\n"), bKeepHeaderChars);

                    if (lineMode == 1) {
                        // Text that still contains "\n" after truncation is shown on several
                        // lines. Otherwise it is cut to the box width with an ellipsis and forced
                        // onto one line.
                        if (textValue.indexOf("\n") != -1) {
                            vv.setSingleLine(false);
                        } else {
                            textValue = ellipsizeText(vv, w, textValue, nTextSize);
                            vv.setSingleLine(true);
                        }
                    } else if (lineMode == 0) {
                        // When the max-line key is unset, the line count is derived from width
                        // divided by size, minus 0.3. For example, w = 100 and size 30 give 3.03,
                        // which becomes 3. w = 20 and size 30 give 0.37, which becomes 0, and the
                        // check below raises that to 1.
                        vv.setSingleLine(false);
                        if (nMaxLines == -1) {
                            nMaxLines = (int) (w / (float) nTextSize - 0.3);
                        }
                        if (nMaxLines == 0) {
                            nMaxLines = 1;
                        }
                        // Automatic splitting is skipped when key 331 disables it or a minimum
                        // size is set. In the second case shrinkTextToHeight breaks the lines
                        // instead.
                        if (!bNoAutoWarp && !isSet(textMinSize)) {
                            textValue = WatermarkShow.splitText(textValue, nMaxLines, nMaxChars);
                        }
                    } else {
                        // Same line-count handling as mode 0. For "lyricString", wrapLines also
                        // receives lineMode as its line count and nMaxLines as its per-line
                        // length.
                        vv.setSingleLine(false);
                        if (nMaxLines == -1) {
                            nMaxLines = (int) (w / (float) nTextSize - 0.3);
                        }
                        if (nMaxLines == 0) {
                            nMaxLines = 1;
                        }

                        if (!bNoAutoWarp && !isSet(textMinSize)) {
                            textValue = WatermarkShow.splitText(textValue, nMaxLines, nMaxChars);
                        }

                        if ("lyricString".equals(keyName)) {
                            textValue = wrapLines(textValue, lineMode, nMaxLines);
                        }
                    }

                    // The size is given in raw pixels, matching the pixel box the values describe.
                    vv.setTextSize(TypedValue.COMPLEX_UNIT_PX, nTextSize);
                    // Shrinking rewrites the view's text with explicit line breaks. That text is
                    // read back so textValue and the later SpannableString carry the same breaks.
                    if (isSet(textMinSize)) {
                        shrinkTextToHeight(vv, textValue, params.width, params.height, textMinSize, nTextSize);
                        if (!TextUtils.isEmpty(textValue)) {
                            textValue = vv.getText().toString();
                        }
                    }
                    // lineSpace is added as extra pixels with a multiplier of 1.
                    if (FLOAT_ZERO != lineSpace) {
                        vv.setLineSpacing(lineSpace, FLOAT_ONE);
                    }
                }
                vv.setTextColor(textColor);
                if (strokeW > 0.0f) {
                    vv.setStrokeWidth(strokeW);
                    vv.setStrokeColor(strokeC);
                }
                // The shadow is always applied, even with zero values, while the stroke is set
                // only when its width is positive.
                vv.setShadowLayer(shadowSize, shadowDx, shadowDy, shadowColor);

                // The prefix and suffix wrap a local copy, so textValue and the length checks
                // above never include them.
                String text = this.textValue;
                if (!TextUtils.isEmpty(preS)) {
                    text = preS + text;
                }
                if (!TextUtils.isEmpty(sufS)) {
                    text += sufS;
                }

                // "longText" rereads key 322, the same key lineMode came from, as a max line count
                // defaulting to 1. It then re-wraps by pixel width. The view's line limit becomes
                // the smaller of the wrapped line count and that value, so 5 wrapped lines with a
                // max of 3 show 3.
                if ("longText".equals(str_text_type)) {
                    nMaxLines = KeyConstants.getIntOrDefault(values, 322, 1);
                    vv.setMaxLines(nMaxLines);
                    text = wrapText(vv, text, w, nTextSize, vv.getTypeface());
                    if (text != null && text.contains("\n")) {
                        String[] texts = text.split("\n");
                        if (texts != null && texts.length <= nMaxLines) {
                            vv.setMaxLines(texts.length);
                        } else if (texts.length > nMaxLines) {
                            vv.setMaxLines(nMaxLines);
                        }
                    }
                }
                // Each style span covers the whole text, so bold and italic apply to every
                // character, including the prefix and suffix.
                SpannableString ss = new SpannableString(text);
                if (bBold) {
                    ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ss.length(), 0);
                }
                if (bItalic) {
                    ss.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, ss.length(), 0);
                }
                vv.setText(ss);
                if (FLOAT_ZERO != lineSpacing1) {
                    vv.setGravity(Gravity.CENTER_VERTICAL);
                    vv.setLineSpacingValue(lineSpacing1);
                }
            }

            // The snapshot is taken here, so every view setting must be applied above. The
            // drawable's intrinsic size becomes the shown image size, and alignment is computed
            // from it.
            RecyclingBitmapDrawable d = new RecyclingBitmapDrawable(context.getResources(),
                    WatermarkShow.convertViewToBitmap(view));
            Log.d("Dialect", "Text = " + textValue + "; y_origin = " + align_y);
            //文字对齐方式处理
            if (view instanceof TextView && align != null) {
                // A box side of 0 stays 0; otherwise the snapshot's size replaces the configured
                // size. For right alignment with w = 200 and a 150-wide snapshot, leftMargin grows
                // by 50, and center alignment adds 25. A vertical "center" treats y as the text's
                // middle by moving up by half the snapshot height. "bottom" moves the top down by
                // h - ih.
                final int iw = d.getIntrinsicWidth(), ih = d.getIntrinsicHeight();
                params.width = (int) (w == 0 ? 0 : d.getIntrinsicWidth());
                params.height = (int) (h == 0 ? 0 : d.getIntrinsicHeight());
                Log.d("Dialect", "<-- (" + params.leftMargin + ", " + params.topMargin + "), (" + iw + ", " + ih + ")");
                Log.d("Dialect", "<-- (" + w + ", " + h + ")");
                // Left alignment with no vertical value only sets gravity and leaves the margins
                // unchanged. "top" likewise changes only gravity.
                if (null != align && align.equals("left")) {
                    if (TextUtils.isEmpty(align_y)) {
                        Log.d("Dialect", "left | default_center");
                        ((TextView) view).setGravity(Gravity.LEFT
                               | Gravity.CENTER_VERTICAL);
                    } else if (null != align_y && align_y.equals("center")) {
                        Log.d("Dialect", "left | center");
                        if (d != null) {
                            params.topMargin -= (ih / 2);
                            ((TextView) view).setLayoutParams(params);
                        }
                    } else if (null != align_y && align_y.equals("top")) {
                        Log.d("Dialect", "left | top");
                        ((TextView) view).setGravity(Gravity.LEFT
                                | Gravity.TOP);
                    } else if (null != align_y && align_y.equals("bottom")) {
                        Log.d("Dialect", "left | bottom");
                        if (d != null) {
                            params.topMargin += h - ih;
                            ((TextView) view).setLayoutParams(params);
                        }
                    }
                } else if (null != align && align.equals("right")) {
                    if (d != null) {
                        params.leftMargin += w - iw; //对齐矫正
                        if (null != align_y && align_y.equals("center")) {
                            Log.d("Dialect", "right | center");
                            params.topMargin -= (ih / 2);
                        } else if (null != align_y && align_y.equals("top")) {
                            Log.d("Dialect", "right | top");
                        } else if (null != align_y && align_y.equals("bottom")) {
                            Log.d("Dialect", "right | bottom");
                            params.topMargin += h - ih;
                        }
                        ((TextView) view).setLayoutParams(params);
                    }
                } else if (null != align && align.equals("center")) {
                    if (d != null) {
                        params.leftMargin += (w - iw) / 2;
                        if (null != align_y && align_y.equals("center")) {
                            Log.d("Dialect", "center | center");
                            params.topMargin -= (ih / 2);
                        } else if (null != align_y && align_y.equals("top")) {
                            Log.d("Dialect", "center | top");
                        } else if (null != align_y && align_y.equals("bottom")) {
                            Log.d("Dialect", "center | bottom");
                            params.topMargin += h - ih;
                        }
                        ((TextView) view).setLayoutParams(params);
                    }
                }
                Log.d("Dialect", "(" + params.leftMargin + ", " + params.topMargin + "), (" + iw + ", " + ih + ")");
                Log.d("Size", "x, y, w, h: (" + params.leftMargin + ", " + params.topMargin + ", " + iw + ", " + ih + ")");
            }

            // The view's final parameters set the image view's origin and size. They are read back
            // here so the alignment changes above carry over.
            RelativeLayout.LayoutParams auto = (RelativeLayout.LayoutParams) view.getLayoutParams();
            auto.width = (int) (w == 0 ? 0 : d.getIntrinsicWidth());
            auto.height = (int) (h == 0 ? 0 : d.getIntrinsicHeight());
            view.setLayoutParams(auto);

            int left = auto.leftMargin;
            int top = auto.topMargin;
            int width = auto.width;
            int height = auto.height;

            // The image view is created and added to the parent only once. Dynamic subclasses are
            // tagged "Dynamic" so other code can tell them apart.
            if (firstView == null) {
                final ImageView vv;
                firstView = (PowerImageView) (vv = new PowerImageView(context));
                vv.setScaleType(ImageView.ScaleType.FIT_XY);
                if (this instanceof DynamicTextElement) {
                    vv.setTag("Dynamic");
                }
                parent.addView(firstView);
            }

            // New parameters are built on each layout, using the snapshot's size and the aligned
            // margins.
            RelativeLayout.LayoutParams first = new RelativeLayout.LayoutParams(width, height);
            firstView.setImageDrawable(d);
            first.topMargin = top;
            first.leftMargin = left;
            firstView.setLayoutParams(first);
            firstView.name = keyName;
            int x0 = first.leftMargin;
            int y0 = first.topMargin;
            // Anchor layout receives the raw x, y, w and h from the keys, not the aligned margins.
            // It works on first, the image view's parameters.
            final int[] deftParams = new int[]{x, y, w, h};
            layoutByAnchor(first, firstView, deftParams);

            // The options are captured after anchoring, so they record the anchored position and
            // the snapshot size.
            firstView.watermarkOptions = new WatermarkOptions(firstView, first.leftMargin, first.topMargin, width, height);

            FileLogger.debug(TAG, "layout(), keyname = " + keyName + ", type = " + str_text_type + ", clickType = " + nClickType + ", textvalue = " + textValue);
            // Only these click types get a click view. For other types, no new click view is made,
            // and one kept from an earlier layout is neither moved nor removed.
            if (nClickType == 1 || nClickType == 13 || nClickType == 3 || nClickType == 2 || nClickType == 4
                    || nClickType == 5 || nClickType == 17 || nClickType == 16 || nClickType == 11
                    || nClickType == 12 || nClickType == 15 || nClickType == 6 || nClickType == 7
                    || nClickType == 20 || nClickType == 21 || nClickType == 22 || nClickType == 19) {

                if (secondView == null) {
                    secondView = new PowerImageView(context);
                    parent.addView(secondView);
                }

                firstView.enabled = true;
                secondView.highlight = true;

                int w0 = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).width;
                int h0 = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).height;
                x = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).leftMargin;
                y = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).topMargin;

                // The click view covers the image plus padding on all sides. For example, a 100×40
                // image at (50, 60) with padding 10 gives a 120×60 area at (40, 50).
                RelativeLayout.LayoutParams second = new RelativeLayout.LayoutParams(w0 + paddingLeft + paddingRight,
                        h0 + paddingTop + paddingBottom);
                second.topMargin = (int) (y - paddingTop);
                second.leftMargin = (int) (x - paddingLeft);
                secondView.setLayoutParams(second);
                // The tag lets the shared click listener find this item's holder; the same
                // WatermarkShow instance handles clicks for all items.
                secondView.setTag(textHolder);
                if (Util.WM_BTN_DEBUG_MODE) {
                    secondView.setBackgroundColor(context.getResources().getColor(R.color.wm_text_btn_bg));
                }
                secondView.setOnClickListener(WatermarkShow.getInstance());
            }

            // 子图层需要统一按照父图层的偏移位置进行重新偏移
            if (!(this.parent instanceof LayoutElement2)) {
                // The root offset uses the same index rule as this node's own box, keys 8/7 for
                // index 0 and 4/3 otherwise. It is added on top of margins already set above.
                RelativeLayout.LayoutParams firstViewParams = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
                firstViewParams.topMargin += KeyConstants.getInt(getRoot().properties, index == 0 ? 8 : 4);
                firstViewParams.leftMargin += KeyConstants.getInt(getRoot().properties, index == 0 ? 7 : 3);
                if (secondView != null) {
                    RelativeLayout.LayoutParams secondViewParams = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
                    secondViewParams.topMargin += KeyConstants.getInt(getRoot().properties, index == 0 ? 8 : 4);
                    secondViewParams.leftMargin += KeyConstants.getInt(getRoot().properties, index == 0 ? 7 : 3);
                }
            }

            // Only orientation 90 gets the extra applyLayout step, and only outside a
            // LayoutElement2 parent.
            if (orientation == 90 && !(this.parent instanceof LayoutElement2)) {
                applyLayout(orientation);
            }

            // 对符合条件的元素进行缩放调整
            if (!(this.parent instanceof LayoutElement2)) {
                // Both views are scaled with the same arguments so the click area stays aligned
                // with the image.
                scaleView(firstView, orientation, isLand, shotDirection);
                scaleView(secondView, orientation, isLand, shotDirection);
            }

            // For click type 17, a non-empty special font name is stored as the current sid on the
            // shared WatermarkShow instance.
            if (nClickType == 17) {
                if (!TextUtils.isEmpty(special_font)) {
                    WatermarkShow.getInstance().mCurrentSid = special_font;
                }
            }

            // 根据 state 属性 进行状态显隐
            final String state = KeyConstants.getString(values, 19);
            // "invisible" hides both views. Any other state, including an absent one, shows them
            // again, so a state change is reversed on the next layout.
            if ("invisible".equals(state)) {
                if (null != firstView) {
                    firstView.setVisibility(View.INVISIBLE);
                }
                if (null != secondView) {
                    secondView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (null != firstView && firstView.getVisibility() != View.VISIBLE) {
                    firstView.setVisibility(View.VISIBLE);
                }
                if (null != secondView && secondView.getVisibility() != View.VISIBLE) {
                    secondView.setVisibility(View.VISIBLE);
                }
            }

            // The base class runs after this node's own views are placed. Clearing the flag
            // afterwards makes later calls do nothing until invalidateLayout, which update()
            // calls, sets it again.
            super.layout2(parent, orientation, isLand, shotDirection, context);
            needsLayout = false;
        }
    }

    /**
     * Greedy word wrap by pixel width. Existing line breaks are removed, and words split on single
     * spaces are added while the line stays within w at the given size and typeface. For example,
     * if "aa bb" fits and "aa bb cc" does not, the result is "aa bb\ncc". A word too wide to fit
     * alone is split and the whole text is wrapped again. Any exception returns "".
     */
    private String wrapText(TextView tv, String src, int w, int textSize, Typeface actualTF) {
        try {
            if (src != null && src.length() > 0) {
                src = src.replace("\n", "");
                Paint p = new Paint();
                p.setTextSize(textSize);
                p.setTypeface(actualTF);
                String line = "";
                StringBuffer sb = new StringBuffer();
                String[] words = src.split(" "); // 按空格分割要插入换行符的文本
                float scaleFactor = WatermarkShow.getInstance().mViewportW / 320f;
                if (words != null && words.length > 0) {
                    int wordCount = 0;
                    for (int i = 0; i < words.length; i++) {
                        String old = line;
                        line += (i == 0 ? "" : " ") + words[i];
                        int width = (int) p.measureText(line, 0, line.length());
                        if (width > w) {
                            // 单个过长的词, 从能放下的位置拆开后重新排版
                            if (wordCount == 0 && !line.contains(" ")) {
                                // The split point starts two characters before the end and steps
                                // back until the prefix fits. For example, "abcdefgh" with room
                                // for five characters becomes "abcde fgh", and the rebuilt word
                                // list is wrapped again recursively.
                                int newPoint = line.length() - 2;
                                while (p.measureText(line, 0, newPoint) > w) {
                                    newPoint--;
                                }
                                if (newPoint > 0) {
                                    words[i] = line.substring(0, newPoint) + " " + line.substring(newPoint, line.length());
                                    StringBuffer temp = new StringBuffer();
                                    for (String word : words) {
                                        temp.append(word).append(" ");
                                    }
                                    temp.deleteCharAt(temp.length() - 1);
                                    return wrapText(tv, temp.toString(), w, textSize, actualTF);
                                }
                            }
                            // The text before the overflowing word becomes a finished line, joined
                            // by "\n" after the first line.
                            if (sb.length() == 0) {
                                sb.append(old);
                            } else {
                                sb.append("\n");
                                sb.append(old);
                            }
                            // The overflowing word starts the next line, and the count resets to
                            // 0. A further overflow on that same word can then trigger the split
                            // above.
                            line = words[i];
                            wordCount = 0;
                        } else {
                            wordCount++;
                        }
                    }
                    // 处理剩下的字
                    if (line != null && line.length() > 0) {
                        // A last line that is still too wide is wrapped again on its own before
                        // being appended.
                        String lastLine = p.measureText(line, 0, line.length()) > w
                                ? wrapText(tv, line, w, textSize, actualTF) : line;
                        sb.append(sb.length() > 0 ? "\n" : "").append(lastLine);
                    }
                    src = sb.toString();
                }
            }
        } catch (Exception e) {
            src = "";
        }
        return src;
    }

    // 不管宽度如何, 均按照固定个数截取
    private String truncateText(String src, int maxLen, boolean bKeepHeaderChars) {
        // Text is cut only when 0 < maxLen < length; null, an unset or non-positive limit, and
        // short text pass through unchanged. "abcdef" with a limit of 4 becomes "abc…", which
        // still has 4 characters, or "abcd" when the leading characters are kept.
        if (src != null && maxLen > 0 && maxLen < src.length()) {
            if (bKeepHeaderChars) {
                src = src.substring(0, maxLen);
            } else {
                src = src.substring(0, maxLen - 1) + "…";
            }
        }
        return src;
    }

    // 超出宽度时截断并加省略号
    private String ellipsizeText(TextView tv, int w, String line, float textSize) {
        // The view's paint is copied at the requested size, so the view itself is not changed.
        // Text that fits within w is returned as is. Otherwise characters are removed from the end
        // until the prefix plus "…" fits. For example, "abcdef" tries "abcde…", then "abcd…", and
        // so on down to "…". If nothing fits, "" is returned, and a width of 0 or less skips the
        // check.
        String dst = line;
        if (w > 0) {
            Paint p = new Paint();
            p.set(tv.getPaint());
            int contentWidth = w - tv.getPaddingLeft() - tv.getPaddingRight();
            p.setTextSize(textSize);
            if (!(p.measureText(line) <= w)) {
                String old = "";
                boolean tag = false;
                for (int i = line.length() - 1; i >= 0; i--) {
                    old = line.substring(0, i) + "…";
                    if (p.measureText(old) <= w) {
                        tag = true;
                        dst = old;
                        break;
                    }
                }
                if (!tag) {
                    dst = "";
                }
            }
        }
        return dst;
    }

    // 二分查找行高小于 1.3 倍给定高度的最大字号
    private float fitTextSize(TextView tv, int h, String line) {
        // Returns -1 for a non-positive height. The target is 1.3 × h minus vertical padding, so h
        // = 40 with no padding gives 52. The search between 2 and 300 halves the range until it is
        // at most 0.5 wide, about ten steps, and returns the lower bound. That bound is the
        // largest tried size whose rounded-up descent minus ascent is still below the target.
        if (h <= 0) {
            return -1.0f;
        }
        Paint p = new Paint();
        p.set(tv.getPaint());
        h = (int) (h * 1.3f) - tv.getPaddingTop() - tv.getPaddingBottom();
        float l = 2.0f, r = 300.0f;
        while (r - l > 0.5f) {
            float mid = (l + r) / 2;
            p.setTextSize(mid);
            Paint.FontMetrics fm;
            final int height = (int) Math.ceil((fm = p.getFontMetrics()).descent - fm.ascent);
            if (height >= h)
                r = mid;
            else
                l = mid;
        }
        return l;
    }

    /**
     * The text is settled in this order: merged logic branch, saved user words, dictionary value,
     * then online content, each able to override the one before. The result is written back to key
     * 300 of values. A new text, a first call, or a changed logic branch invalidates the layout.
     */
    @Override
    public void update() {
        long timeStart = System.currentTimeMillis();
        // Null on the first call, because values is unset, which always causes an invalidation
        // below.
        String textvalueOld = null;
        if (values != null) {
            textvalueOld = KeyConstants.getString(values, 300);
        }
        String sid = ((FrameElement) getRoot()).sid;
        FileLogger.verbose(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", before merge logic textValueOld = " + textvalueOld);

        // Merging works on a clone, so properties keeps the default text that the checks below
        // compare against.
        SparseArray<Object> properties_copy = properties.clone();
        boolean[] result = ((FrameElement) getRoot()).mergeLogicCase(keyName, properties_copy);
        boolean isChangeInLogic = result[0];
        boolean isDefaultLogic = result[1];
        values = properties_copy;

        String valueDefault = KeyConstants.getString(properties, 300);
        String valueOfLogic = KeyConstants.getString(values, 300);
        // Net effect: when there was a non-empty previous text and the branch is not the default
        // one, key 300 ends up holding the previous text. If the condition is false, the merged
        // value already equals it. For example, old "A", default "B" and merged "B" gives back
        // "A".
        if(!TextUtils.isEmpty(textvalueOld)  && !isDefaultLogic && ((!TextUtils.isEmpty(valueDefault) && valueDefault.equals(valueOfLogic)) || !textvalueOld.equals(valueOfLogic))){
            //如果不是默认的分支，但是逻辑merge的结果是默认的值，那就reset到old
            FileLogger.verbose(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", after merge value is default, reset to old, old = " + textvalueOld +", default = "+ valueDefault+", merge = "+ valueOfLogic );
            values.put(300, textvalueOld);
        }

        String textvalue = KeyConstants.getString(values, 300);
        if (textvalue == null) {
            textvalue = "";
        }
        FileLogger.verbose(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", after merge logic textvalue = " + textvalue);
        // Saved user words replace the merged text whenever they are non-empty and different from
        // it.
        String savedValue = GlobalConfig.getCostomizeWatermarkWords(keyName);
        FileLogger.verbose(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + "; currentValue = " + textvalue);
        if (!TextUtils.isEmpty(savedValue) && !savedValue.equals(textvalue)) {
            FileLogger.verbose(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + "; savedValue = " + savedValue);
            textvalue = savedValue;
        }
        // The literal string "null" from the dictionary restores the default text from properties,
        // but only if that default is non-empty.
        String value = WaterMarkDictionary.getInstance().getSingleLogicData(keyName);
        FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", logicValue = " + value + ", curValue = " + textvalue);
        if ("null".equals(value)) {
            String defaultValue = KeyConstants.getString(properties, 300);
            if (!TextUtils.isEmpty(defaultValue)) {
                textvalue = defaultValue;
            }
        }
        if (!TextUtils.isEmpty(value) && !textvalue.equals(value)) {
            FileLogger.verbose(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", logicValue = " + value);
            textvalue = value;
        }
        // [ultraviolet] 根据数值控制颜色
        if (value instanceof String) {
            // value is declared as a String, so this block runs whenever the dictionary returned
            // non-null. It replaces textvalue with value cut before the marker, so "12_$SUF$_x"
            // gives "12". It falls back to textFallback when that leaves nothing, and drops line
            // breaks.
            String tmpValueString = String.valueOf(value);
            int suffixIndex = tmpValueString.indexOf("_$SUF$_");
            AppLog.error(TAG,"refreshContent() key = " + keyName + "; tmpValueString = " + tmpValueString + " ; index = "+ suffixIndex);
            if (-1 != suffixIndex) {
                // 处理 传递过来的参数 xxx_$SUF$_xxx
                tmpValueString = tmpValueString.substring(0, suffixIndex);
            }

            if (TextUtils.isEmpty(tmpValueString)) {
                // 逻辑值为空时显示默认文字
                tmpValueString = textFallback == null ? "" : textFallback;
            }
            tmpValueString = tmpValueString.replaceAll("\n", "");
            textvalue = tmpValueString;
            // The numeric value picks one of several colors for key 304, the color layout2()
            // reads. The bands are above 10, above 7, above 5, above 2, exactly -1, and everything
            // else, so 8 takes the second band. -1 is also shown as "-". A non-numeric value
            // leaves color and text unchanged.
            if (keyName.equals("ultraviolet")) {
                try {
                    int ultraviolet = Integer.valueOf(textvalue);
                    if (ultraviolet > 10) {
                        values.put(304, -3407361);
                    } else if (ultraviolet > 7) {
                        values.put(304, -2086400);
                    } else if (ultraviolet > 5) {
                        values.put(304, -102125);
                    } else if (ultraviolet > 2) {
                        values.put(304, -1326592);
                    } else if (ultraviolet == -1) {
                        values.put(304, -1);
                    } else {
                        values.put(304, -7019766);
                    }
                    if (ultraviolet == -1) {
                        textvalue = "-";
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        FileLogger.verbose(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", finalValue = " + textvalue);

        // Online content applies only when key 16 holds a request. Status 0 starts the request.
        // Status 2 replaces the text with the downloaded content if it is non-empty. Every other
        // status keeps the current text.
        Object[] onlineReq = KeyConstants.getObjectArray(values, 16);
        if (onlineReq != null) {
            int state = OnlineReqManager.getInstance().getDownloadStatus(sid, keyName);
            FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", status = " + state);
            switch (state) {
                case 0:
                    FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", status = " + state + ", request to check res");
                    OnlineReqManager.getInstance().requestOnline(sid, keyName, onlineReq, 1);
                    break;
                case 2:
                    String onlineContent = OnlineReqManager.getInstance().getOnlineContent2(sid, keyName, 1);
                    FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", status = " + state + ", content = " + onlineContent);
                    if (!TextUtils.isEmpty(onlineContent)) {
                        if (!onlineContent.equals(textvalue)) {
                            textvalue = onlineContent;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", textvalueOld = " + textvalueOld + ", textvalue = " + textvalue + ", isChangeInLogic = " + isChangeInLogic);
        // The final text is always written back. Only a real change or a changed logic branch
        // marks the node dirty and updates the holder's sid.
        values.put(300, textvalue);
        if (textvalueOld == null || !textvalueOld.equals(textvalue) || isChangeInLogic) {
            super.invalidateLayout(true);

            FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", textValue = " + textvalue + ", set text to dirty");
            if (textHolder != null) {
                textHolder.sid = textvalue;
            }
        }
        FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyName +", time cost = " + DateUtils.calcTimeCost(timeStart));
    }

    /**
     * Works on the view's own paint, so the size change shows on the view directly. The size drops
     * by one pixel at a time from textSize until the wrapped StaticLayout plus vertical padding
     * fits realHeight, or until the next size would fall below textMinSize.
     */
    private void shrinkTextToHeight(TextView tv, String text, int realWidth, int realHeight, int textMinSize, int textSize) {
        if (TextUtils.isEmpty(text))
            return;
        TextPaint paint = tv.getPaint();
        int fontSize = textSize;
        paint.setTextSize(fontSize);
        StaticLayout layout = new StaticLayout(text, paint, realWidth
                - tv.getPaddingLeft() - tv.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        while (layout.getHeight() + tv.getPaddingTop() + tv.getPaddingBottom() > realHeight) {
            if (--fontSize < textMinSize)
                break;
            paint.setTextSize(fontSize);
            layout = new StaticLayout(text, paint, realWidth
                    - tv.getPaddingLeft() - tv.getPaddingRight(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // The layout's wrap points are turned into explicit line breaks. For example, lines "hello
        // " and "world" become "hello \nworld". The trailing character removed below is the break
        // added after the last line.
        StringBuffer textSB = new StringBuffer();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String substring = text.substring(start,
                    end);
            textSB.append(substring);
            if (!substring.endsWith("\n"))
                textSB.append("\n");
        }
        textSB.deleteCharAt(textSB.length() - 1);
        tv.setText(textSB.toString());
    }

    /**
     * Counts non-overlapping matches from left to right. "a\n\nb" with "\n" gives 2, and "aaa"
     * with "aa" gives 1. An empty or null input or substring, or any thrown error, gives 0.
     */
    private int countOccurrences(String input, String sub) {
        int lastIndex = 0;
        int occurrences = 0;
        try {
            if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(sub)) {
                while (input.indexOf(sub, lastIndex) >= 0 && lastIndex < input.length()) {
                    lastIndex = input.indexOf(sub, lastIndex) + sub.length();
                    occurrences++;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            occurrences = 0;
        }
        return occurrences;
    }


    /**
     * -1 is the default that getIntOrDefault returns for the size and line keys, so any other
     * value, including 0, counts as set.
     */
    private boolean isSet(final int flag) {
        return flag != -1;
    }

    /**
     * The preference key read is the literal "tag_font_name", and "default" is returned when
     * nothing is stored.
     */
    private String getDefaultFontName(String fontTag) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return pre.getString("tag_font_name", "default");

    }

    /**
     * Keeps at most lineCount of the input lines and cuts any line longer than perLineLength into
     * pieces of that length. The result has at most lineCount lines and always ends with "\n",
     * unless the input is empty, which gives "".
     */
    private String wrapLines(String src, int lineCount, int perLineLength) {
        String result = "";
        if (TextUtils.isEmpty(src)) {
            result = "";
        } else {
            // 移除前缀上的\n符号
            while (src.startsWith("\n")) {
                // Leading breaks are stripped first so the first split element is real text rather
                // than an empty line.
                src = src.replaceFirst("\n", "");
            }
            String[] split = src.split("\n");
            if (split != null) {
                int length = split.length;
                // Only the first lineCount input lines are taken before any long line is cut into
                // pieces.
                if (lineCount < length) {
                    length = lineCount;
                }
                for (int i = 0; i < length; i++) {
                    final String element = split[i];
                    if ("" != element) {
                        if (element.length() > perLineLength) {
                            // 如果字符串段的长度比每行的最大长度还大，那么就需要进行分行处理
                            StringBuffer sb = new StringBuffer(element);
                            int divisor = element.length() / perLineLength;
                            for (int i1 = 1; i1 <= divisor; i1++) {
                                // Each inserted "\n" shifts later positions by one, which the i1 -
                                // 1 term accounts for. For "abcdefg" with a per-line length of 3,
                                // the breaks go in at 3 and 7, giving "abc\ndef\ng".
                                int offsetIdx = perLineLength * i1 + i1 - 1;
                                sb.insert(offsetIdx, "\n");
                            }
                            result += "\n" + sb.toString();
                        } else {
                            result += "\n" + element;
                        }
                    }

                }
                // 移除前缀上的\n符号
                while (result.startsWith("\n")) {
                    result = result.replaceFirst("\n", "");
                }
                // Cutting long lines can produce more lines than lineCount, so the combined result
                // is limited again here.
                final String[] splitResult = result.split("\n");
                if (splitResult.length > lineCount) {
                    // 只保留前 lineCount 行
                    result = "";
                    for (int i = 0; i < lineCount; i++) {
                        result += (i == 0 ? "" : "\n") + splitResult[i];
                    }
                }
                // A trailing line break is appended after the last kept line.
                result += "\n";
            }
        }
        return result;
    }

    /**
     * Only keyName is included, which is enough to tell nodes apart in the log lines above.
     */
    @Override
    public String toString() {
        return "TextElement { " + "keyname='" + keyName + '\'' + " }";
    }
}
