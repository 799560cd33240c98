/*
 * Builds a title bar from three child TextViews, all created and added in the constructor: a left
 * button, a right button and a title centred in the bar. Texts, Style values and the side margin
 * come from styled attributes, and updateButtonStyles turns each Style into a visibility and a
 * background drawable. setContent later replaces all three texts and, when they are given, the
 * styles, then applies them again. The getters and click-listener setters hand the children to
 * callers.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mojime.R;
import com.tencent.mojime.res.Styleable;

public class TitleBarView extends RelativeLayout {

  private Context context;
  private TextView leftButton;
  private TextView rightButton;
  private TextView titleView;

  private Style leftStyle;
  private Style rightStyle;
  private String title;
  private String leftText;
  private String rightText;

  private int buttonTextColor;
  private ColorStateList titleTextColors;

  private static final float titleTextSize = 22f;
  private static final float buttonTextSize = 14f;
  private static final int shadowColor = 0x80000000;

  private int buttonMargin;

  public TitleBarView(Context context) {
    this(context, null);
  }

  public TitleBarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;

    buttonTextColor = this.context.getResources().getColor(R.color.title_bar_button_text_color);
    titleTextColors = this.context.getResources().getColorStateList(R.drawable.title_bar_btn_text_color);

    int defaultMargin = this.context.getResources().getDimensionPixelSize(
        R.dimen.title_bar_button_horizontal_spacing);

    // Attributes are read by position in Styleable.TITLE_BAR_VIEW: 0 and 1 are the styles, 2 to 4
    // the texts and 5 the margin. A missing style attribute falls back to NONE's int, so that
    // button starts hidden.
    TypedArray array = this.context.obtainStyledAttributes(attrs, Styleable.TITLE_BAR_VIEW, defStyle, 0);
    title = array.getString(2);
    leftText = array.getString(3);
    rightText = array.getString(4);
    leftStyle = Style.mapIntToValue(
        array.getInteger(0, Style.getDefault().getIntValue()));
    rightStyle = Style.mapIntToValue(
        array.getInteger(1, Style.getDefault().getIntValue()));
    buttonMargin = array.getDimensionPixelSize(5, defaultMargin);
    array.recycle();

    leftButton = new TextView(context);
    // Button and title sizes are given in sp, so they follow the user's font-scale setting.
    leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
    leftButton.setTextColor(buttonTextColor);
    leftButton.setGravity(Gravity.CENTER);
    // This gives a shadow of radius 2 shifted 2 px upward in shadowColor, and the right button
    // repeats the same setup.
    leftButton.setShadowLayer(2, 0, -2, shadowColor);
    leftButton.setText(leftText);

    rightButton = new TextView(this.context);
    rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
    rightButton.setTextColor(buttonTextColor);
    rightButton.setGravity(Gravity.CENTER);
    rightButton.setShadowLayer(2, 0, -2, shadowColor);
    rightButton.setText(rightText);

    // This must run after both buttons exist, since it sets their visibility and background.
    updateButtonStyles();

    titleView = new TextView(this.context);
    titleView.setTextColor(titleTextColors);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
    titleView.setText(title);

    LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Each button is vertically centred and pinned to its own side by buttonMargin. The title is
    // centred on the whole bar, not on the space between the buttons.
    leftParams.addRule(CENTER_VERTICAL);
    leftParams.addRule(ALIGN_PARENT_LEFT);
    leftParams.leftMargin = buttonMargin;
    addView(leftButton, leftParams);

    LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    rightParams.addRule(CENTER_VERTICAL);
    rightParams.addRule(ALIGN_PARENT_RIGHT);
    rightParams.rightMargin = buttonMargin;
    addView(rightButton, rightParams);

    LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    titleParams.addRule(CENTER_IN_PARENT);
    addView(titleView, titleParams);

    setBackgroundResource(R.drawable.title_bar_bg);
    // The minimum height keeps the bar at the title_bar_height dimension even when all children
    // are short or hidden.
    setMinimumHeight(this.context.getResources().getDimensionPixelSize(R.dimen.title_bar_height));
  }

  /**
   * NONE hides a button with GONE, while every other Style shows it and sets a background. BACK,
   * BLACK and BLUE each have a branch, so the 0 fallback is never reached with the current values.
   */
  private void updateButtonStyles() {
    // This resolves to the Style.equals(Style) overload, which compares the int values rather than
    // calling Object.equals.
    if (leftStyle.equals(Style.NONE)) {
      leftButton.setVisibility(View.GONE);
    } else {
      leftButton.setVisibility(View.VISIBLE);
      int leftButtonBg = 0;
      if (leftStyle.equals(Style.BACK)) {
        leftButtonBg = R.drawable.top_back_btn;
      } else if (leftStyle.equals(Style.BLACK)) {
        leftButtonBg = R.drawable.btn_black;
      } else if (leftStyle.equals(Style.BLUE)) {
        leftButtonBg = R.drawable.btn_blue;
      }
      leftButton.setBackgroundResource(leftButtonBg);
    }

    if (rightStyle.equals(Style.NONE)) {
      rightButton.setVisibility(View.GONE);
    } else {
      rightButton.setVisibility(View.VISIBLE);
      int rightButtonBg = 0;
      if (rightStyle.equals(Style.BACK)) {
        rightButtonBg = R.drawable.top_back_btn;
      } else if (rightStyle.equals(Style.BLACK)) {
        rightButtonBg = R.drawable.btn_black;
      } else if (rightStyle.equals(Style.BLUE)) {
        rightButtonBg = R.drawable.btn_blue;
      }
      rightButton.setBackgroundResource(rightButtonBg);
    }
  }

  public void setLeftClickListener(View.OnClickListener l) {
    leftButton.setOnClickListener(l);
  }

  public void setRightClickListener(View.OnClickListener l) {
    rightButton.setOnClickListener(l);
  }

  /**
   * These are the live child views, and setContent later overwrites their text, visibility and
   * background.
   */
  public TextView getLeftButton() {
    return leftButton;
  }

  public TextView getRightButton() {
    return rightButton;
  }

  public TextView getTitleView() {
    return titleView;
  }

  /**
   * Texts are always replaced, so callers pass the current text to keep it. A null Style keeps the
   * current one, and both buttons' styles are applied again either way.
   */
  public void setContent(String title, String leftText, String rightText, Style leftStyle, Style rightStyle) {
    titleView.setText(title);
    leftButton.setText(leftText);
    rightButton.setText(rightText);

    if (leftStyle != null) {
      this.leftStyle = leftStyle;
    }
    if (rightStyle != null) {
      this.rightStyle = rightStyle;
    }
    updateButtonStyles();
  }

  public static enum Style {
    NONE(0), BACK(1),

    BLACK(2), BLUE(3);

    private int mIntValue;

    Style(int intValue) {
      mIntValue = intValue;
    }

    /**
     * Unknown ints, such as an out-of-range attribute value, map to NONE.
     */
    static Style mapIntToValue(final int stateInt) {
      for (Style value : Style.values()) {
        if (stateInt == value.getIntValue()) {
          return value;
        }
      }
      return getDefault();
    }

    private int getIntValue() {
      return mIntValue;
    }

    static Style getDefault() {
      return NONE;
    }

    /**
     * This overload reads other.getIntValue(), so other must not be null.
     */
    boolean equals(final Style other) {
      return mIntValue == other.getIntValue();
    }
  }
}
