/*
 * Drives a pop-up menu with a sticker button and a filter button, inflated into a given parent
 * layout, which slides up when shown and slides down when hidden. The menu's visibility is its
 * only state: GONE means hidden. hideMenu only starts the slide-down, and the animation listener
 * sets GONE when it ends, so the menu still counts as shown while it is animating out. toggleMenu
 * is the public entry point. When the host is a WatermarkCameraActivity, each show, hide and
 * button tap also updates that activity's toggle highlight.
 */
package com.tencent.ibg.camera.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.ui.activity.BatchItemActivity;
import com.tencent.ibg.camera.ui.activity.WatermarkCameraActivity;
import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.mojime.R;
import com.tencent.watermark.PhotoBitmapUtil;

public class FilterMenuController {

  private Activity activity;
  /**
   * Loaded once and reused for every show and hide.
   */
  private Animation showAnimation, hideAnimation;
  private ViewGroup menuView;
  private ViewGroup parentView;
  private View stampLayout, filterLayout; // 两个按钮的view

  public FilterMenuController(Activity activity, ViewGroup parentView) {
    this.activity = activity;
    this.parentView = parentView;
    initAnimations();
    initViews();
  }

  // 动画（显示，消失）初始化
  private void initAnimations() {
    showAnimation = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
    hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.push_down_out);
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(android.view.animation.Animation animation) {
      }

      public void onAnimationRepeat(android.view.animation.Animation animation) {
      }

      // This is the only place the menu becomes GONE, so until the hide animation ends a
      // toggleMenu call takes the hide branch again and restarts the animation.
      public void onAnimationEnd(android.view.animation.Animation animation) {
        menuView.setVisibility(View.GONE);
      }

    });
  }

  // view初始化
  private void initViews() {
    // Inflated without a parent, so its layout params come from parentView.addView; the
    // RelativeLayout.LayoutParams cast in showMenu needs parentView to be a RelativeLayout.
    menuView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.watermark_filtermenu, null);
    // Starts hidden so that the first toggleMenu shows it.
    menuView.setVisibility(View.GONE);
    parentView.addView(menuView);
    //表情贴纸按钮，滤镜按钮
    stampLayout = menuView.findViewById(R.id.layout_stamp);
    filterLayout = menuView.findViewById(R.id.layout_filter);

    TextView btn_sticker = (TextView) menuView.findViewById(R.id.btn_sticker_text);
    TextView btn_filter = (TextView) menuView.findViewById(R.id.btn_filter_text);
    Typeface tf = FontUtils.getTypeface(FontUtils.FONT_COMMON);
    btn_sticker.setTypeface(tf);
    btn_filter.setTypeface(tf);

    // Sticker tap: highlights this button, opens BatchItemActivity, clears the toggle highlight,
    // then hides the menu.
    stampLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        stampLayout.setBackgroundColor(activity.getResources().getColor(R.color.rose));
        filterLayout.setBackgroundColor(activity.getResources().getColor(R.color.homepage_background));
        Intent intent = new Intent(activity, BatchItemActivity.class);
        activity.startActivity(intent);
        if (activity instanceof WatermarkCameraActivity) {
          ((WatermarkCameraActivity) activity).unhighlightToggle();
        }
        // 隐藏该对话框
        hideMenu();
      }
    });

    // Filter tap: highlights this button. Opening the watermark panel and hiding the menu happen
    // only inside the WatermarkCameraActivity branch, so with any other host the menu stays open.
    filterLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        stampLayout.setBackgroundColor(activity.getResources().getColor(R.color.homepage_background));
        filterLayout.setBackgroundColor(activity.getResources().getColor(R.color.rose));
        if (activity instanceof WatermarkCameraActivity) {
          WatermarkCameraActivity activity2 = ((WatermarkCameraActivity) activity);
          activity2.highlightToggleAgain();
          activity2.toggleWaterMarkPanel();
          // 隐藏该对话框
          FilterMenuController.this.hideMenu();
        }
      }
    });
  }

  // 显示对话框
  private void showMenu(int offsetX, int offsetY) {
    // 如果已经显示，返回
    if (menuView.getVisibility() == View.VISIBLE) {
      return;
    }

    // Horizontal placement is fixed at 126dp wide with a 26dp left margin, converted to pixels for
    // the current screen density.
    int width = PhotoBitmapUtil.dipToPx(activity, 126);
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
    int margin = PhotoBitmapUtil.dipToPx(activity, 26);
    lp.leftMargin = margin;
    lp.width = width;
    menuView.setLayoutParams(lp);

    // offsetY becomes the bottom margin of the parent container, not of the menu, which lifts the
    // whole container. This needs the parent's own parent to be a RelativeLayout.
    ViewGroup.LayoutParams lp2 = parentView.getLayoutParams();
    ((RelativeLayout.LayoutParams) lp2).bottomMargin = offsetY;
    parentView.setLayoutParams(lp2);

    // Made visible before the animation starts so that the slide-up is drawn.
    menuView.setVisibility(View.VISIBLE);
    menuView.startAnimation(showAnimation);
  }

  // 隐藏对话框
  public void hideMenu() {
    // 如果已经隐藏，返回
    if (menuView.getVisibility() == View.GONE) {
      return;
    }
    // Does not set GONE itself; the hide animation's end listener does that.
    menuView.startAnimation(hideAnimation);
  }

  // 显示或隐藏对话框
  public void toggleMenu(int offsetX, int offsetY) {
    // 如果原来已经隐藏，显示
    if (menuView.getVisibility() == View.GONE) {
      if (activity instanceof WatermarkCameraActivity) {
        ((WatermarkCameraActivity) activity).highlightToggle();
      }
      // 将按钮高亮状态复位到初始状态
      resetHighlights();
      // 显示dialog
      showMenu(offsetX, offsetY);
      // 原来已经显示，隐藏
    } else {
      // 如果浮动菜单隐藏，则同时也将toggle按钮高亮状态取消
      if (activity instanceof WatermarkCameraActivity) {
        ((WatermarkCameraActivity) activity).unhighlightToggle();
      }
      hideMenu();
    }
  }

  // 将按钮高亮颜色复位到初始状态
  public void resetHighlights() {
    // The constructor assigns both fields, so they are null only if the inflated layout lacks
    // those ids.
    if (stampLayout == null || filterLayout == null) {
      return;
    }
    stampLayout.setBackgroundColor(activity.getResources().getColor(R.color.homepage_background));
    filterLayout.setBackgroundColor(activity.getResources().getColor(R.color.homepage_background));
  }

}
