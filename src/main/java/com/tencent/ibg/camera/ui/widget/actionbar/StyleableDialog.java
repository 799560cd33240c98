/*
 * A Dialog whose type argument packs three fields: the low nibble selects the kind (action bar or
 * buttons), the next nibble selects gravity, and the next selects the soft-input mode. The
 * constructor chooses the theme, window flags and keyboard mode from these, and creates either an
 * ActionBar or two buttons. addContentView wraps the caller's view according to the kind. The
 * dialog is its bar's ActionListener, routing home taps to leftClickListener and every other
 * action to rightClickListener. setBackgroundColor must be called before addContentView to have
 * any effect.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.mojime.R;

/**
 * 可配置样式的对话框
 * 
 */
public class StyleableDialog extends Dialog implements
		ActionBar.ActionListener {
	private static final String TAG = "StyleableDialog";

	/**
	 * The constants sit in separate nibbles so they can be ORed, e.g. TYPE_ACTION_BAR |
	 * GRAVITY_BOTTOM | SOFT_INPUT_PAN = 0x111.
	 */
	public static final int TYPE_ACTION_BAR = 0x1;
	public static final int TYPE_BUTTONS = 0x2;

	public static final int GRAVITY_BOTTOM = 0x10;
	public static final int GRAVITY_TOP = 0x20;

	public static final int SOFT_INPUT_PAN = 0x100;
	public static final int SOFT_INPUT_RESIZE = 0x200;

	private View leftButton, rightButton;
	private ActionBar actionBar; // 菜单栏

	private TextView titleView; // 标题
	/**
	 * White also means "not set": the colour is applied only when it differs from white, so asking
	 * for white leaves no background.
	 */
	private int backgroundColor = Color.WHITE; // 缺省不设置背景
	private int type;
	private Context context;

	// 按钮点击事件，外部使用
	View.OnClickListener leftClickListener, rightClickListener;
	private int gravityFlags;
	private int softInputFlags;

	private LinearLayout contentLayout;

	public StyleableDialog(Context context, int type) {
		super(context,
				(type & TYPE_ACTION_BAR) == TYPE_ACTION_BAR ? R.style.styleableDialogTheme
						: R.style.styleableDialogLeftRightTheme);
		this.context = context;
		// Example: type 0x211 splits into kind 0x1, gravity 0x10 and soft input 0x200.
		this.type = type & 0xF;
		this.gravityFlags = type & 0xF0;
		this.softInputFlags = type & 0xF00;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// BOTTOM is checked first, so if both gravity bits are set, bottom wins and fullscreen
		// stays on.
		if ((gravityFlags & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
			params.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
		} else if ((gravityFlags & GRAVITY_TOP) == GRAVITY_TOP) {
			// Top gravity clears the fullscreen flag set just above.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		params.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		params.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		// 软键盘显示模式
		if ((softInputFlags & SOFT_INPUT_RESIZE) == SOFT_INPUT_RESIZE) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else if ((softInputFlags & SOFT_INPUT_PAN) == SOFT_INPUT_PAN) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		switch (this.type) {
		case TYPE_ACTION_BAR: {
			actionBar = new ActionBar(this.context);
			actionBar.setActionListener(this);
		}
			break;

		case TYPE_BUTTONS:
			leftButton = new ImageButton(this.context);
			rightButton = new ImageButton(this.context);
			break;

		default:
			break;
		}
	}

	public void setLeftText(String text) {
		// Sets text only when the left view is a Button; otherwise nothing happens.
		if (leftButton instanceof Button) {
			((Button) leftButton).setText(text);
		}
	}

	public void setRightText(String text) {
		if (rightButton instanceof Button) {
			((Button) rightButton).setText(text);
		}
	}

	public void setLeftClickListener(View.OnClickListener leftClickListener) {
		this.leftClickListener = leftClickListener;
	}

	public void setRightClickListener(View.OnClickListener rightClickListener) {
		this.rightClickListener = rightClickListener;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		FrameLayout.LayoutParams curParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		
		// 顶部时铺满，否则从底部弹出
		if ((gravityFlags & GRAVITY_TOP) == GRAVITY_TOP) {
			curParams.gravity = Gravity.FILL;
		} else if ((gravityFlags & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
			curParams.gravity = Gravity.BOTTOM;
		}

		switch (type) {
		case TYPE_ACTION_BAR: {
			LinearLayout layout = new LinearLayout(context);

			if (backgroundColor != Color.WHITE) {
				layout.setBackgroundColor(backgroundColor);
			}
			// The bar gets a fixed height from homepage_top_bar_height, and the caller's view is
			// stacked below it with the caller's params.
			float height = context.getResources().getDimension(
					R.dimen.homepage_top_bar_height);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(actionBar, layoutParams);

			layout.addView(view, params);
			AppLog.debug(TAG,
					"decoreViewTop:" + getWindow().getDecorView().getTop());

			// An ActionBar built in code does not get onFinishInflate from the framework, so it is
			// called by hand after attaching; that call finds the bar's child views and applies
			// its display flags.
			super.addContentView(layout, curParams);

			// 手动初始化ActionBar的子view
			actionBar.onFinishInflate();
		}
			break;

		case TYPE_BUTTONS:
			// The button-type content is given the full screen width in pixels.
			curParams.width = context.getResources().getDisplayMetrics().widthPixels;
			super.addContentView(view, curParams);
			break;

		// For any other kind, the view is not added at all.
		default:
			break;
		}
	}
	
	public LinearLayout getContentLayout(){
		return contentLayout;
	}


	@Override
	public void setTitle(int titleId) {
		// Nothing happens while titleView is null.
		if (titleView != null) {
			titleView.setText(titleId);
		}
	}

	public void setTitleText(String text) {
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public ActionBar getTopActionBar() {
		return actionBar;
	}

	@Override
	public void onActionItemClick(int position, int index, View view) {
		// Only HOME_INDEX goes to the left listener; every other action index goes to the right
		// listener.
		if (index == ActionBar.ActionListener.HOME_INDEX) {
			if (leftClickListener != null) {
				leftClickListener.onClick(view);
			}
		} else { // 其它位置
			if (rightClickListener != null) {
				rightClickListener.onClick(view);
			}
		}
	}
}
