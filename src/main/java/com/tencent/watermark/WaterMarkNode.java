/*
 * Base node of a watermark element tree: each node keeps its children in insertion order, a parent
 * link, an optional anchor node and a property bag, and drives up to two image views. layout2 and
 * update walk the children depth-first in order, so a child's whole subtree is handled before its
 * next sibling. Layout helpers edit the views' RelativeLayout.LayoutParams in place and read
 * frame-wide values from the root, which getRoot finds through parent links and which must be a
 * FrameElement. invalidateLayout spreads the needsLayout flag to siblings, children and the
 * parent.
 */
package com.tencent.watermark;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.watermark.rotation.RotationHelper;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class WaterMarkNode implements LayoutElement {
    private static final String TAG = "NodeElement";
    /**
     * Index that markChanged compares against to decide whether a relayout is needed.
     */
    public int lastIndex;

    public PowerImageView firstView;
    public PowerImageView secondView;

    public String position;

    public WaterMarkNode anchor;
    public WaterMarkNode parent;
    /**
     * Starts true, so invalidateLayout does nothing on a node until the flag has been cleared.
     */
    protected boolean needsLayout = true;
    public SparseArray<Object> properties;
    public boolean visible;

    private List<WaterMarkNode> children;

    public WaterMarkNode() {
        properties = new SparseArray<Object>();
        this.children = new ArrayList<WaterMarkNode>();
        visible = true;

    }

    /**
     * Does not set the child's parent field; that link must be made separately for getRoot and
     * invalidateLayout to reach upward.
     */
    public void addChild(WaterMarkNode child) {
        this.children.add(child);

    }

    /**
     * Returns the live list, so edits through it change this node's children.
     */
    public List<WaterMarkNode> getChildren() {
        return this.children;
    }

    /**
     * Times each child's layout2 and logs the cost; all arguments pass through unchanged.
     */
    @Override
    public void layout2(ViewGroup parent, int index, boolean flag, int i, Context context) {
        for (int j = 0; j < this.children.size(); j++) {
            long time = System.currentTimeMillis();
            this.children.get(j).layout2(parent, index, flag, i, context);
            FileLogger.debug(TAG, "layout(), child @ " + j + ", child = " + this.children.get(j) + ", time cost = " + DateUtils.calcTimeCost(time));
        }
    }

    @Override
    public void update() {
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).update();
        }

    }

    /**
     * The view is shrunk only when flag is false and i differs from index: index 0 uses mode 1,
     * any other index mode 2; otherwise nothing changes.
     */
    protected void scaleView(View view, int index, boolean flag, int i) {
        if (!flag && i != index) {
            if (index == 0) {
                scaleView(view, 1);
            } else {
                scaleView(view, 2);
            }
            return;
        }
    }

    /**
     * Shrinks a view with RelativeLayout params to three quarters. Mode 1 scales left and top
     * margins with the size, pulling the top-left corner toward the origin. Mode 2 scales right
     * and top margins and size, then rebuilds left and bottom margins from root properties 10 and
     * 9 scaled by 3/4. Example: property 10 = 800, rightMargin 40 and width 200 become 30 and 150,
     * so leftMargin = 600 - 30 - 150 = 420. Casts truncate, so 45 becomes 33.
     */
    protected void scaleView(View view, int index) {
        if (view != null) {
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            if (index == 1) {

                layoutparams.leftMargin = (int) (layoutparams.leftMargin * 0.75);
                layoutparams.topMargin = (int) (layoutparams.topMargin * 0.75);
                layoutparams.width = (int) (layoutparams.width * 0.75);
                layoutparams.height = (int) (layoutparams.height * 0.75);
            } else if (index == 2) {
                layoutparams.rightMargin = (int) (layoutparams.rightMargin * 0.75);
                layoutparams.topMargin = (int) (layoutparams.topMargin * 0.75);
                layoutparams.width = (int) (layoutparams.width * 0.75);
                layoutparams.height = (int) (layoutparams.height * 0.75);
                layoutparams.leftMargin = (KeyConstants.getInt(((FrameElement) getRoot()).properties, 10) * 3) / 4 - layoutparams.rightMargin - layoutparams.width;
                layoutparams.bottomMargin = (KeyConstants.getInt(((FrameElement) getRoot()).properties, 9) * 3) / 4 - layoutparams.topMargin - layoutparams.height;

                FileLogger.debug("FreeMove", "scaleView - sid = " + ((FrameElement) getRoot()).sid);
            }
        }
    }

    /**
     * Runs only if the flag was clear, and sets it before recursing so the walk to siblings,
     * children and back to the parent stops at any node already flagged. Siblings and parent are
     * reached only when the parent is a LayoutElement2.
     */
    public void invalidateLayout(boolean needsLayout) {
        if (!this.needsLayout) {
            this.needsLayout = true;

            if ((this.parent != null) && (parent instanceof LayoutElement2)) {
                List<WaterMarkNode> list = this.parent.getChildren();
                for (int k = 0; k < list.size(); k++)
                    list.get(k).invalidateLayout(false);
            }


            List<WaterMarkNode> children = this.getChildren();
            if (children != null) {
                for (int k = 0; k < children.size(); k++)
                    children.get(k).invalidateLayout(false);
            }

            if ((parent != null) && (parent instanceof LayoutElement2)) {
                parent.invalidateLayout(false);
            }
        }
    }

    /**
     * Marks each direct child, and through invalidateLayout their own subtrees.
     */
    public void invalidateChildren() {
        if (this.children != null && this.children.size() != 0) {
            for (WaterMarkNode lm : this.children)
                lm.invalidateLayout(true);
        }
    }

    /**
     * Returns this node itself when it has no parent.
     */
    public WaterMarkNode getRoot() {
        WaterMarkNode root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    /**
     * Places the view against the anchor's firstView bounds, adding ai[0] to x and ai[1] to y:
     * topright starts at the anchor's right edge, topleft ends at its left edge, bottomright and
     * bottomleft sit below it at its right or left edge. background covers the anchor grown by
     * ai[0..3] on left, top, right and bottom: bounds (100, 50, 200x40) with ai {10, 5, 10, 5}
     * give margins (90, 45) and size 220x50. Nothing happens without an anchor, its bounds, or a
     * known position.
     */
    public void layoutByAnchor(RelativeLayout.LayoutParams layoutparams, View view, int[] ai) {
        if (anchor != null) {
            float f = (float) WatermarkShow.getInstance().mCameraW / (float) WatermarkShow.getInstance().mViewportW;
            WatermarkOptions anchorbounds = anchor.firstView.watermarkOptions;
            if (anchorbounds != null) {
                int i = anchorbounds.left;
                int j = anchorbounds.top;
                int k = anchorbounds.width;
                int l = anchorbounds.height;
                int i1;
                int j1;
                if (position.compareTo("topright") == 0) {
                    layoutparams.topMargin = j + ai[1];
                    layoutparams.leftMargin = i + k + ai[0];
                    view.setLayoutParams(layoutparams);
                    i1 = (int) ((float) (i + k) * f);
                    j1 = (int) ((float) j * f);
                } else if (position.compareTo("topleft") == 0) {
                    layoutparams.topMargin = j + ai[1];
                    layoutparams.leftMargin = (i + ai[0]) - layoutparams.width;
                    view.setLayoutParams(layoutparams);
                    i1 = (int) ((float) i * f);
                    j1 = (int) ((float) j * f);
                } else if (position.compareTo("bottomright") == 0) {
                    layoutparams.topMargin = j + l + ai[1];
                    layoutparams.leftMargin = i + k + ai[0];
                    view.setLayoutParams(layoutparams);
                    i1 = (int) ((float) (i + k) * f);
                    j1 = (int) ((float) j * f);
                } else if (position.compareTo("bottomleft") == 0) {
                    layoutparams.topMargin = j + l + ai[1];
                    layoutparams.leftMargin = ai[0] + i;
                    view.setLayoutParams(layoutparams);
                    i1 = (int) ((float) i * f);
                    j1 = (int) ((float) (j + l) * f);
                } else if (position.compareTo("background") == 0) {
                    layoutparams.leftMargin = i - ai[0];
                    layoutparams.topMargin = j - ai[1];
                    layoutparams.width = k + ai[0] + ai[2];
                    layoutparams.height = l + ai[1] + ai[3];
                    view.setLayoutParams(layoutparams);
                }

            }
        }

    }

    /**
     * Shifts by a frame-wide offset from the root: properties 4 and 3 for top and left when i is
     * non-zero, 8 and 7 when i is 0; a missing property adds 0.
     */
    public void offsetMargins(View view, int i) {
        if (view != null) {
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) ((RelativeLayout.LayoutParams) view.getLayoutParams());
            layoutparams.topMargin += KeyConstants.getInt(((FrameElement) getRoot()).properties, i != 0 ? 4 : 8);
            layoutparams.leftMargin += KeyConstants.getInt(((FrameElement) getRoot()).properties, i != 0 ? 3 : 7);
        }
    }

    /**
     * Moves the view horizontally inside a width of ai[2], then adds the same root offsets as
     * offsetMargins. Example: ai[2] = 300 and width 100, "center" adds 100 and "right" adds 200;
     * "left" or any other string adds 0.
     */
    public void alignInBounds(View view, String s, int[] ai, int i) {
        if (view != null) {
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) ((RelativeLayout.LayoutParams) view.getLayoutParams());
            int j = layoutparams.leftMargin;
            int k = layoutparams.topMargin;
            int l = j + layoutparams.width;
            int i1 = k + layoutparams.height;
            int j1 = l - j;
            int k1 = i1 - k;
            int l1;
            if (s.compareTo("center") == 0) {
                l1 = (ai[2] - j1) / 2;
            } else if (s.compareTo("left") == 0) {
                l1 = 0;
            } else if (s.compareTo("right") == 0) {
                l1 = ai[2] - j1;
            } else {
                l1 = 0;
            }
            RelativeLayout.LayoutParams layoutparams1 = (RelativeLayout.LayoutParams) ((RelativeLayout.LayoutParams) view.getLayoutParams());
            layoutparams.leftMargin += l1;
            layoutparams.topMargin += KeyConstants.getInt(((FrameElement) getRoot()).properties, i != 0 ? 4 : 8);
            layoutparams.leftMargin += KeyConstants.getInt(((FrameElement) getRoot()).properties, i != 0 ? 3 : 7);
        }
    }

    /**
     * Returns the smaller left and the smaller top margin of the two views, each chosen
     * separately; an absent view counts as (0, 0).
     */
    public int[] getMinPosition() {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        if (firstView != null) {
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
            k = layoutparams.leftMargin;
            l = layoutparams.topMargin;
        }
        if (secondView != null) {
            RelativeLayout.LayoutParams layoutparams1 = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
            i = layoutparams1.leftMargin;
            j = layoutparams1.topMargin;
        }

        int ai[] = new int[2];
        ai[0] = i <= k ? i : k;
        ai[1] = j <= l ? j : l;
        return ai;
    }

    /**
     * Returns the furthest right edge (leftMargin + width) and the furthest bottom edge (topMargin
     * + height) of the two views, an absent view counting as 0.
     */
    public int[] getMaxSize() {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        if (firstView != null) {
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
            l = layoutparams.leftMargin + layoutparams.width;
            k = layoutparams.topMargin + layoutparams.height;
        }
        if (secondView != null) {
            RelativeLayout.LayoutParams layoutparams1 = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
            i = layoutparams1.leftMargin + layoutparams1.width;
            j = layoutparams1.topMargin + layoutparams1.height;
        }
        int ai[] = new int[2];
        ai[0] = i >= l ? i : l;
        ai[1] = j >= k ? j : k;
        return ai;
    }

    /**
     * Rotates both views for rotation i: layout params are transformed within the scene dimensions
     * DataManager holds for the root's sid, padding is rotated to match, and the image is turned.
     * firstView must exist; secondView is optional.
     */
    protected void applyLayout(int i) {
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
        String s = ((FrameElement) getRoot()).sid;
        RotationHelper.rotateLayoutParams(layoutparams, DataManager.getInstance().getSceneDist(s)[0], DataManager.getInstance().getSceneDist(s)[1], i);
        int ai[] = RotationHelper.getRotatedPadding(firstView, i);
        firstView.setPadding(ai[0], ai[1], ai[2], ai[3]);
        firstView.rotateImage();

        if (secondView != null) {
            RelativeLayout.LayoutParams layoutparams1 = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
            RotationHelper.rotateLayoutParams(layoutparams1, DataManager.getInstance().getSceneDist(s)[0], DataManager.getInstance().getSceneDist(s)[1], i);
            ai = RotationHelper.getRotatedPadding(secondView, i);
            secondView.setPadding(ai[0], ai[1], ai[2], ai[3]);
            secondView.rotateImage();
        }
    }

    /**
     * Flags a relayout when index or visibility differs from lastIndex and visible; it neither
     * records the new values nor clears the flag.
     */
    protected void markChanged(int i, boolean flag) {
        if (i != lastIndex || visible != flag) {
            needsLayout = true;
            return;
        }
    }
}
