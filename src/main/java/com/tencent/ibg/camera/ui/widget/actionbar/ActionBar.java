/*
 * A horizontal bar with an optional home icon, title and custom view, followed by up to maxActions
 * action items that are appended as children with optional separators. The constructor reads
 * styled attributes and inflates layout_actionbar into itself. onFinishInflate then finds the
 * child views and turns on a display bit for each of homeIcon, customView and title that is
 * present. The displayFlags bitmask controls visibility through setDisplayFlags, which acts only
 * on bits that changed. One shared click listener maps taps on the home view, or on an action's
 * id_action_bar_item view, to a position and index for the ActionListener.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.mojime.R;
import com.tencent.mojime.res.Styleable;

import java.util.LinkedList;

public class ActionBar extends LinearLayout {

	public static final int SHOW_HOME = 0x00000002;

	public static final int SHOW_TITLE = 0x00000008;

	public static final int SHOW_CUSTOM = 0x00000010;

	/**
	 * Together these give 0x1A, or 26, which is the mask onFinishInflate passes to set all three
	 * features at once.
	 */
	public static final int DISPLAY_ALL = SHOW_HOME | SHOW_TITLE | SHOW_CUSTOM;

	private LinearLayout container; // customView的container

	private TextView titleView;

	private ImageView homeView;

	private View arrowDivider;

	private View otherDivider;

	private View customView;

	private CharSequence title;

	private Drawable homeIcon;

	private Drawable separator;

	private int separatorWidth;

	private int maxActions;

	private ActionListener listener;

	private int customViewRes;

	private LinkedList<ActionBarItem> actions;

	private boolean arrowDividerShown;

	private boolean otherDividerShown;

	/**
	 * 默认不显示homeview、titleview以及customview
	 */
	private int displayFlags = 0;

	public ActionBar(Context context) {
		this(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionBar(Context context, AttributeSet attrs,
			int defStyle) {
		// defStyle is used only when reading attributes; the superclass constructor receives just
		// context and attrs.
		super(context, attrs);

		initActions();

		TypedArray typedArray = context.obtainStyledAttributes(
				attrs, Styleable.ACTION_BAR, defStyle, 0);
		maxActions = typedArray.getInt(5, 3);
		separatorWidth = typedArray.getDimensionPixelSize(7, -1);
		homeIcon = typedArray.getDrawable(1);
		title = typedArray.getString(0);
		customViewRes = typedArray.getResourceId(2, 0);
		arrowDividerShown = typedArray.getBoolean(3, false); // 默认不显示分隔符
		otherDividerShown = typedArray.getBoolean(4, false);

		// Inflated without attaching, because it joins the container only while the SHOW_CUSTOM
		// bit is set.
		if (customViewRes != 0) {
			customView = LayoutInflater.from(context).inflate(
					customViewRes, this, false);
		}
		LayoutInflater.from(context).inflate(R.layout.layout_actionbar,
				this);
		typedArray.recycle();
	}

	public TextView getTitleView() {
		return titleView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		container = (LinearLayout) findViewById(R.id.id_action_bar_view);
		titleView = (TextView) findViewById(R.id.id_action_bar_title_item);
		homeView = (ImageView) findViewById(R.id.id_action_bar_home_item);
		arrowDivider = findViewById(R.id.id_action_bar_divider_arrow_item);
		otherDivider = findViewById(R.id.id_action_bar_divider_other_item);

		if (homeView != null) {
			homeView.setOnClickListener(clickListener);
		}
		if (titleView != null) {
			Typeface tf = FontUtils.getTypeface(FontUtils.FONT_COMMON);// 通用字体
			titleView.setTypeface(tf);
		}

		// 根据title以及进来时传过来参数自动判断是否可见
		int i = 0;
		if (homeIcon != null) {
			i = 0x00000002 | i;
		}
		if (customView != null) {
			i = 0x00000010 | i;
		}

		if (title != null) {
			i = 0x00000008 | i;
		}

		// displayFlags starts at 0, so only bits that turn on cause changes here. A feature whose
		// bit stays off keeps whatever visibility the layout gave it.
		setDisplayOptions(i, 26);

		setArrowDividerVisible(arrowDividerShown);
		setOtherDividerVisible(otherDividerShown);
	}

	/**
	 * Visibility is written only when it actually differs from the current value.
	 */
	public void setArrowDividerVisible(boolean visible) {
		if (arrowDivider != null) {
			if (visible) {
				if (arrowDivider.getVisibility() != View.VISIBLE) {
					arrowDivider.setVisibility(View.VISIBLE);
				}
			} else {
				if (arrowDivider.getVisibility() != View.GONE) {
					arrowDivider.setVisibility(View.GONE);
				}
			}
		}
	}

	public void setOtherDividerVisible(boolean visible) {
		if (otherDivider != null) {
			if (visible) {
				if (otherDivider.getVisibility() != View.VISIBLE) {
					otherDivider.setVisibility(View.VISIBLE);
				}
			} else {
				if (otherDivider.getVisibility() != View.GONE) {
					otherDivider.setVisibility(View.GONE);
				}
			}
		}

	}

	public void setHomeIcon(Drawable icon) {
		homeIcon = icon;
		// The icon is always stored, but it reaches the view only while SHOW_HOME is set;
		// otherwise setDisplayFlags applies it when that bit turns on.
		int i = 0;
		if ((displayFlags & 0x00000002) != 0) {
			i = 1;
		}

		if ((homeView != null) && (i != 0)) {
			homeView.setImageDrawable(homeIcon);
		}
	}

	public void setTitle(CharSequence title) {
		this.title = title;

		// Same pattern as setHomeIcon: the title is stored now and shown only while SHOW_TITLE is
		// set.
		int i = 0;
		if ((displayFlags & 0x00000008) != 0) {
			i = 1;
		}
		if ((titleView != null) && (i != 0)) {
			titleView.setText(title);
		}
	}

	public void setCustomView(View view) {
		int i = 0;
		if ((displayFlags & 0x00000010) != 0) {
			i = 1;
		}

		// While the custom view is shown, the old one is detached and the new one attached. While
		// hidden, the new view is only stored for setDisplayFlags to add later.
		if ((container != null) && (customView != null) && (i != 0)) {
			container.removeView(customView);
		}
		customView = view;

		if ((container != null) && (customView != null) && (i != 0)) {
			container.addView(customView);
		}

	}

	public void addCustomView(View view, LayoutParams params) {
		view.setLayoutParams(params);
		setCustomView(view);
	}

	public void setCustomViewResource(int layoutRes) {
		View view = LayoutInflater.from(getContext()).inflate(layoutRes,
				this, false);
		setCustomView(view);
	}

	public View getCustomView() {
		return customView;
	}

	private void initActions() {
		actions = new LinkedList();
	}

	/**
	 * 添加Action 结点，同时加上分隔符
	 */
	public ActionBarItem addAction(ActionBarItem item,
			int index) {
		// Once the bar is full, the item is dropped and null is returned, so callers must check
		// the result; with the default of 3, a fourth add returns null.
		if (actions.size() >= maxActions) {
			item = null;
		} else if (item != null) {
			item.setIndex(index);
			// Each item is preceded by a full-height separator, whose width is separatorWidth if
			// positive, otherwise the drawable's intrinsic width.
			if (separator != null) {
				View separatorView = new View(getContext());
				int i = separatorWidth > 0 ? separatorWidth : separator
						.getIntrinsicWidth();
				separatorView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						i, -1));
				separatorView.setBackgroundDrawable(separator);
				addView(separatorView);
			}
			View itemView = item.getView();
			android.widget.LinearLayout.LayoutParams itemParams = item
					.getLayoutParams();
			// The listener goes on the inner id_action_bar_item view, and clickListener matches
			// against that same inner view.
			itemView.findViewById(R.id.id_action_bar_item).setOnClickListener(
					clickListener);
			addView(itemView, itemParams);
			// Order in actions defines the position reported to the listener and used by getAction
			// and removeActionAt.
			actions.add(item);
		}
		return item;
	}

	public ActionBarItem getAction(int index) {
		if ((index >= 0) && (index < actions.size())) {
			return (ActionBarItem) actions.get(index);
		}
		return null;
	}

	public void removeAction(ActionBarItem action) {
		// indexOf gives -1 for an unknown action, which removeActionAt treats as a no-op.
		removeActionAt(actions.indexOf(action));
	}

	public void removeActionAt(int position) {
		if ((position >= 0) && (position < actions.size())) {
			// With separators, j points at the separator just before the item and two children are
			// removed. Example: an item at child index 5 removes children 4 and 5.
			int j = indexOfChild(((ActionBarItem) actions.get(position))
					.getView()) - (separator != null ? 1 : 0);
			int k = 1 + (separator != null ? 1 : 0);
			removeViews(j, k);
			actions.remove(position);
		}
	}

	public void setActionListener(ActionListener actionListener) {
		listener = actionListener;
	}

	public <T extends ActionBarItem> T createAction(Class<T> actionClass) {
		try {
			// Needs an accessible no-argument constructor. Any exception thrown during creation is
			// turned into an IllegalArgumentException.
			ActionBarItem item = (ActionBarItem) actionClass
					.newInstance();
			item.setActionBar(this);
			return (T) item;
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"The given klass must have a default constructor");
		}
	}

	public void setShowHome(boolean show) {
		int i = 0;
		if (show) {
			i = 0x00000002;
		}
		// The mask is the same single bit, so the other display flags are left unchanged.
		setDisplayOptions(i, 2);
	}

	public void setShowTitle(boolean show) {
		int i = 0;
		if (show) {
			i = 0x00000008;
		}
		setDisplayOptions(i, 8);
	}

	public void setShowCustom(boolean show) {
		int i = 0;
		if (show) {
			i = 0x00000010;
		}
		setDisplayOptions(i, 16);
	}

	public void setDisplayOptions(int options, int mask) {
		// mask ^ 0xFFFFFFFF is ~mask, so bits inside mask come from options and the rest are kept.
		// Example: flags 0xA with setShowHome(false) gives 0 | (0xA & ~0x2) = 0x8.
		setDisplayFlags(options & mask | displayFlags & (mask ^ 0xFFFFFFFF));
	}
	
	/**
	 * 设置home view以及title view可见性 以及cutom view对应的位置
	 * @param flags
	 */
	public void setDisplayFlags(int flags) {
		// i holds only the bits that changed, so unchanged features are left alone and the custom
		// view is never added twice.
		int i = flags ^ displayFlags;
		displayFlags = flags;
		int m;
		
		if ((i & 0x00000002) != 0) {
			m = 0;
			if ((flags & 0x00000002) != 0) {
				m = 1;
			}
			// 0 is View.VISIBLE and 8 is View.GONE.
			int n = m != 0 ? 0 : 8;
			if (homeView != null) {
				homeView.setVisibility(n);
				if (m != 0) {
					homeView.setImageDrawable(homeIcon);
				}
			}
		}
		if ((i & 0x00000008) != 0) {
			m = 0;
			if ((flags & 0x00000008) != 0){
				m = 1;
			}
			int n = m != 0 ? 0 : 8;
			if (titleView != null) {
				titleView.setVisibility(n);
				if (m != 0) {
					titleView.setText(title);
				}
			}
		}
		
		if ((i & 0x00000010) != 0) {
			// displayFlags has already been updated, so the custom bit is recorded even when there
			// is no view to add yet, and setCustomView adds the view later.
			if ((customView == null) || (container == null)) {
				return;
			}
			if ((flags & 0x00000010) != 0){
				container.addView(customView);
			}else{
				container.removeView(customView);
			}
		}
	}

	public static abstract interface ActionListener {
		public static final int HOME_INDEX = -1;

		public abstract void onActionItemClick(int position, int index,
				View view);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// 如果接口不为空。。
			if (listener != null) {
				if (view == homeView) {
					// Home is reported with -1 for both position and index, which is
					// ActionListener.HOME_INDEX.
					listener.onActionItemClick(-1, -1, view);
					return;
				}
				// 非homeview则从链表中找到使能的ItemView的index
				for (int i = 0, size = actions.size(); i < size; i++) {
					ActionBarItem action = (ActionBarItem) actions.get(i);
					if (view == action.getView().findViewById(
							R.id.id_action_bar_item)) {
						// The item is notified before the listener is called.
						action.onViewAttached();
						listener.onActionItemClick(i, action.getIndex(),
								view);
						return;
					}
				}
			}
		}
	};

}
