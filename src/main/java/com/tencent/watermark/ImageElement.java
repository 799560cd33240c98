/*
 * Shows one watermark image node: update() rebuilds cachedValues from the raw properties, merges
 * in the root's logic cases and settles on the image file name, which may come from logic data,
 * scene data or online content, and marks the node dirty when that name or the logic changes.
 * layout2 then reads cachedValues to size and place an image view. It also adds a padded,
 * clickable second view for some click types, applies the frame offset and scaling, and clears the
 * dirty flag. cachedValues is the state shared by the two methods, and layout2 reads the values
 * that update() last wrote.
 */
package com.tencent.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.util.SparseArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.mojime.R;
import com.tencent.zebra.foundation.widget.DynamicImageView;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.OnlineReqManager;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.FileUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.SceneItem;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;
import com.tencent.zebra.util.log.FileLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.anatolii.graphics.ninepatch.NinePatchChunk;

public class ImageElement extends WaterMarkNode {
	private static final String TAG = "ImageElement";
	
	/**
	 * A clone of properties with the matching logic case merged in and the chosen file name stored
	 * under key 105 or 100; rebuilt by update() and read by layout2.
	 */
	private SparseArray<Object> cachedValues;
    public WatermarkItemImpl data;
    public String keyname;
    private Context context;
    /**
     * A file name equal to this marker is treated like an empty name, so no bitmap is loaded.
     */
    private static final String NIL = "nil";
	
	/**
	 * Only the raw properties are replaced here; cachedValues is rebuilt from them on the next
	 * update().
	 */
	public void setAttributes(SparseArray<Object> properties) {
    	this.properties = properties;
    }
	
	@Override
	public void layout2(ViewGroup parent, int orientation, boolean isWatermarkOn, int oldOrientation, Context context) {
		// Kept so that update() can check whether a downloaded file exists and the layout can
		// reach resources and assets.
		this.context = context;
		markChanged(orientation, isWatermarkOn);
		FileLogger.verbose(TAG, "layout() this = " + this + " ; dirty = " + needsLayout);
		int marginLeft, marginTop, width, height;
		// A node that is not dirty keeps its views as they are and does not call super.layout2.
		if (!needsLayout) {
		} else {
			visible = isWatermarkOn ? true : false;
			// When the watermark is off, the previous orientation picks the geometry, so the view
			// keeps its last placement. Index 0 reads margins from keys 7 and 8 and size from 9
			// and 10; any other index reads keys 3 to 6.
			int index = isWatermarkOn ? orientation : oldOrientation;
			String type = KeyConstants.getString(cachedValues, 1);
			int clickType = KeyConstants.getInt(cachedValues, 2);
			marginLeft = KeyConstants.getInt(cachedValues, index == 0 ? 7 : 3);
			marginTop = KeyConstants.getInt(cachedValues, index == 0 ? 8 : 4);
			width = KeyConstants.getInt(cachedValues, index == 0 ? 9 : 5);
			height = KeyConstants.getInt(cachedValues, index == 0 ? 10 : 6);
			// The frame offset comes from the root node with the same key choice. It is added
			// further down only when the parent is not a LayoutElement2, because that parent adds
			// it to its children itself.
			int frame_offset_x = KeyConstants.getInt(getRoot().properties, index == 0 ? 7 : 3);
			int frame_offset_y = KeyConstants.getInt(getRoot().properties, index == 0 ? 8 : 4);
			// define padding
			int padding_top = KeyConstants.getInt(cachedValues, 11);
			int padding_bottom = KeyConstants.getInt(cachedValues, 12);
			int padding_left = KeyConstants.getInt(cachedValues, 13);
			int padding_right = KeyConstants.getInt(cachedValues, 14);
			// Key 105 holds a single file name for every orientation; when it is present the
			// landscape name is dropped, otherwise keys 100 and 101 give the portrait and
			// landscape names.
			String filename = KeyConstants.getString(cachedValues, 105);
			String filenameLand = null;
			
			if (filename != null) {
				filenameLand = null;
			} else {
				filename = KeyConstants.getString(cachedValues, 100);
				filenameLand = KeyConstants.getString(cachedValues, 101);
			}
			
			// A null name becomes empty, so the endsWith checks below cannot hit null.
			if(filename == null) {
				filename = "";
			}
			RecyclingBitmapDrawable bitmap = null;
			NinePatchDrawable ninePatchDrawable = null;
            FrameElement root = (FrameElement) getRoot();
            String sid = root.sid;
			if (!TextUtils.isEmpty(filename) && !NIL.equals(filename)) {
				// The bitmap is looked up through WatermarkShow by the root's imageKey, file name,
				// sid and keyname; a ".9.png" name also gets a nine-patch drawable built from the
				// bitmap's chunk.
				bitmap = WatermarkShow.getInstance().getWatermarkBitmap(((FrameElement) getRoot()).imageKey, filename, ((FrameElement) getRoot()).sid, keyname);
				if (bitmap != null && filename.endsWith(".9.png")) {
					ninePatchDrawable = NinePatchChunk.create9PatchDrawable(context.getResources(), bitmap.getBitmap(), ((FrameElement) getRoot()).imageKey + "/" + filename);
				}
			}
			// At index 90, a usable landscape name replaces the bitmap chosen above.
			if (index == 90 && !TextUtils.isEmpty(filenameLand) && !NIL.equals(filenameLand)) {
				FileLogger.debug(TAG, "filename land exist:" + filenameLand);
				bitmap = WatermarkShow.getInstance().getWatermarkBitmap(((FrameElement) getRoot()).imageKey, filenameLand, ((FrameElement) getRoot()).sid, keyname);
				if (bitmap != null && filenameLand.endsWith(".9.png")) {
					ninePatchDrawable = NinePatchChunk.create9PatchDrawable(context.getResources(), bitmap.getBitmap(), ((FrameElement) getRoot()).imageKey + "/" + filenameLand);
				}
			}
			
			// show records whether an image exists; without one the view width, left margin and
			// side paddings are all set to zero below.
			boolean show = bitmap != null;
			
			// memorial day images are hidden depending on the anniversary day count
			boolean hiddenByMemorialDay = false;
			// Both logic values must parse as integers or Integer.valueOf throws. A day count of 0
			// hides every memorialDay key except memorialDayToday, and a nonzero count hides
			// memorialDayToday. Otherwise the first number in the key is compared with the digit
			// count: with dayDigits 2, "memorialDay1" gives 1+1=2 and is shown, while
			// "memorialDay2" gives 3>2 and is hidden.
			if (WaterMarkDictionary.getInstance().getSingleLogicData(keyname) != null && keyname.contains("memorialDay") && !"babymemorialDay".equals(sid)) {
				int dayDigits = Integer.valueOf(String.valueOf(WaterMarkDictionary.getInstance().getSingleLogicData("anniversary_day_digits")));
				int dayCount = Integer.valueOf(String.valueOf(WaterMarkDictionary.getInstance().getSingleLogicData("anniversary_day_count")));
				if (dayCount == 0 && !keyname.equals("memorialDayToday")) {
					hiddenByMemorialDay = true;
				} else if (dayCount != 0 && keyname.equals("memorialDayToday")) {
					hiddenByMemorialDay = true;
				} else {
					Matcher matcher = Pattern.compile("\\d+").matcher(keyname);
					if (matcher.find() && Integer.valueOf(matcher.group()) + 1 > dayDigits) {
						hiddenByMemorialDay = true;
					}
				}
			}
			
			lastIndex = orientation;
			// the sunrise icon position comes from the logic data
			if ("sunrise_Icon".equals(keyname)) {
				// Both logic values must be present for the override to apply; if either is
				// missing, the margins from cachedValues stay.
				Object logic_x = WaterMarkDictionary.getInstance().getLogicObject("sunrizeset_moved_x");
				Object logic_y = WaterMarkDictionary.getInstance().getLogicObject("sunrizeset_moved_y");
				if (logic_x == null || logic_y == null) {
				} else {
					marginLeft = Integer.valueOf(String.valueOf(logic_x));
					marginTop = Integer.valueOf(String.valueOf(logic_y));
				}
			}
			
			// A loaded avatar is cropped into a circle cached under the file name plus "_circle".
			// With no bitmap, "<sid>/avatar_default.png" is read from assets instead; any failure
			// there is swallowed and show stays false.
			if ("profileAvatarCircle".equals(keyname) && null != bitmap) {
				FileLogger.info("avatar", "origin avatar: "+bitmap);
				bitmap = WatermarkShow.getCircleBitmap(root.sid, keyname, (filename + "_circle"), bitmap.getBitmap());
				FileLogger.info("avatar", "circle avatar: "+bitmap);
			} else if("profileAvatarCircle".equals(keyname)) {
				InputStream is = null;
				BufferedInputStream bis = null;
				try {
					is = context.getResources().getAssets().open(root.sid + File.separator + "avatar_default.png");
					if (is != null) {
						bis = new BufferedInputStream(is);
						Bitmap bitmap_new = BitmapUtils.decodeBitmap(bis, -1, -1, null);
						bitmap = new RecyclingBitmapDrawable(context.getResources(), bitmap_new);
						if (bitmap != null) {
							show = true;
						}
					}
				} catch (Exception e) {
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (bis != null) {
							bis.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// A hidden or missing image keeps its height but gets zero width, so it takes no
			// horizontal space.
			int viewWidth = width;
			if (!show || hiddenByMemorialDay) {
				viewWidth = 0;
			}
			// Views are created once and reused by later layouts. A background-anchored
			// PowerImageView is inserted at index 0 so it is drawn beneath its siblings.
			if (firstView == null) {
				if (this instanceof DynamicImageElement) {
					firstView = new DynamicImageView(context);
					((DynamicImageView) firstView).highlight = true;
                    String sid2 = ((FrameElement) getRoot()).sid;
                    if ("dynamicFaceExpression".equals(WatermarkDataManager.getInstance().getStringParam(sid2))) {
                        float ratio = ((DynamicImageElement) this).ratio;
                        ((DynamicImageView) firstView).setRatio(ratio);
                    }
					parent.addView(firstView);
				} else {
					firstView = new PowerImageView(context);
					if (anchor != null && position.compareTo("background") == 0) {
						parent.addView(firstView, 0);
					} else {
						parent.addView(firstView);
					}
				}
			}
			
			// The nine-patch drawable may be null, for example when the name does not end in
			// ".9.png".
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(viewWidth, height);
			((PowerImageView) firstView).showNinePatch(bitmap, ninePatchDrawable);
			imgParams.topMargin = marginTop;
			// With no image the left margin is forced to 0, while the top margin keeps its
			// configured value.
			int _marginLeft = marginLeft;
			if (!show) {
				_marginLeft = 0;
			} else {
				_marginLeft = marginLeft;
			}
			imgParams.leftMargin = _marginLeft;
			firstView.setLayoutParams(imgParams);
			firstView.name = keyname;
			// The bounds passed to layoutByAnchor are the configured values, while
			// watermarkOptions records the margins read back from imgParams afterwards together
			// with the possibly zeroed width.
			int[] subviewBounds = new int[] { marginLeft, marginTop, width, height };
			layoutByAnchor(imgParams, firstView, subviewBounds);
            WatermarkOptions anchorBounds = new WatermarkOptions(firstView, imgParams.leftMargin, imgParams.topMargin, viewWidth, height);
			firstView.watermarkOptions = anchorBounds;
			
			//if file_name is not exist, then hide it.
			if (!show) {
				padding_left = 0;
			}
			
			//if file_name is not exist, then hide it.
			if (!show) {
				padding_right = 0;
			}
			
			// add click callback for image
			if (clickType == 2 || clickType == 8 || clickType == 9 || clickType == 14 || clickType == 18 || clickType == 10) {
				if (secondView == null) {
                    if (this instanceof DynamicImageElement) {
                        secondView = new DynamicImageView(context);
					} else {
						secondView = new PowerImageView(context);
					}
					parent.addView(secondView);
				}
				
				firstView.enabled = true;
				
				((PowerImageView) secondView).highlight = true;
				// The button size and position are read back from firstView after anchoring, so
				// the button follows the final image position. For example, an image at left 40,
				// top 20, size 100x50, with padding 10 on every side, gives a 120x70 button at
				// left 30, top 10.
				final int imageWidth = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).width;
				final int imageHeight = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).height;
				final int imageRealMarginLeft = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).leftMargin;
				final int imageRealMarginTop = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).topMargin;
				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(padding_right + imageWidth + padding_left, imageHeight + padding_top + padding_bottom);
				btnParams.topMargin = imageRealMarginTop - padding_top;
				btnParams.leftMargin = (show) ? (imageRealMarginLeft - padding_left) : 0;
				secondView.setLayoutParams(btnParams);
				
				// The tag carries this item's data, so the shared click listener in WatermarkShow
				// can tell which image was tapped.
				secondView.setTag(data);
				secondView.setOnClickListener(WatermarkShow.getInstance());
				
				if (Util.WM_BTN_DEBUG_MODE) {
					secondView.setBackgroundColor(context.getResources().getColor(R.color.wm_image_btn_bg));
				}
			}
			
			FileLogger.debug(TAG, "image keyname = " + keyname + ", image type = " + type + ", clickType = " + clickType);
			// Frame offsets are added to whatever margins the anchor layout produced, and to the
			// button as well when one exists.
			if (!(this.parent instanceof LayoutElement2)) {
				RelativeLayout.LayoutParams imgParams1 = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
				imgParams1.topMargin += frame_offset_y;
				imgParams1.leftMargin += frame_offset_x;
				if (secondView != null) {
					RelativeLayout.LayoutParams imgParams2 = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
					imgParams2.topMargin += frame_offset_y;
					imgParams2.leftMargin += frame_offset_x;
				}
			}
			
			// Only orientation 90 gets the extra applyLayout step; scaling runs for every
			// orientation.
			if (orientation == 90 && !(this.parent instanceof LayoutElement2)) {
				applyLayout(orientation);
			}
			if (!(this.parent instanceof LayoutElement2)) {
				scaleView(firstView, orientation, isWatermarkOn, oldOrientation);
				scaleView(secondView, orientation, isWatermarkOn, oldOrientation);
			}
			
			// Key 19 set to "invisible" hides both views while they keep their layout space; any
			// other value makes them visible again.
			String visibleStr = KeyConstants.getString(cachedValues, 19);
			if ("invisible".equals(visibleStr)) {
				if (firstView != null) {
					firstView.setVisibility(View.INVISIBLE);
				}
				if (secondView != null) {
					secondView.setVisibility(View.INVISIBLE);
				}
			} else {
				if (firstView != null && firstView.getVisibility() != View.VISIBLE) {
					firstView.setVisibility(View.VISIBLE);
				}
				if (secondView != null && secondView.getVisibility() != View.VISIBLE) {
					secondView.setVisibility(View.VISIBLE);
				}
			}
			
			// super.layout2 runs after this node's own views are placed, and the dirty flag is
			// cleared only after it returns.
			super.layout2(parent, orientation, isWatermarkOn, oldOrientation, context);
			needsLayout = false;
		}
	}
	
	@Override
	public void update() {
		// get current data
        boolean isFileNameExistCur;
        String filenameOld = null;
        String filenameLandOld = null;
		// Whether the file name is kept under key 105 or 100 is fixed by the raw properties, not
		// by the merged values.
		boolean isFileNameExistInit = KeyConstants.getString(properties, 105) != null;
        FrameElement root = (FrameElement) getRoot();
        String sid = root.sid;
		// The previous names are taken from the old cachedValues before it is replaced; on the
		// first call they stay null, which later forces the node dirty.
		if (cachedValues != null) {
			filenameOld = isFileNameExistInit ? KeyConstants.getString(
					cachedValues, 105)
					: KeyConstants.getString(cachedValues, 100);
			filenameLandOld = KeyConstants.getString(cachedValues, 101);
		}
		
        FileLogger.verbose(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", before merge logic filenameOld = " + filenameOld);
        // Merging works on a clone, so properties is left as it was. ret[0] reports a change in
        // the logic and ret[1] a matched logic case.
        SparseArray<Object> cachedValuesCopy = properties.clone(); // cur data
        boolean[] ret = ((FrameElement) getRoot()).mergeLogicCase(keyname, cachedValuesCopy);
        boolean isChangeInLogic = ret[0];
        boolean isMatchLogicCase = ret[1];
        cachedValues = cachedValuesCopy;
		// When no logic case matched, the previous names are carried over, so a name set earlier
		// by logic data or online content survives the rebuild.
		if (!TextUtils.isEmpty(filenameOld) && !isMatchLogicCase) {
			cachedValues.put(isFileNameExistInit ? 105 : 100, filenameOld);
		}
        if (!TextUtils.isEmpty(filenameLandOld) && !isMatchLogicCase) {
            cachedValues.put(101, filenameLandOld);
        }
		
		isFileNameExistCur = isFileNameExistInit;
		
        String filename = KeyConstants.getString(cachedValues, isFileNameExistCur ? 105 : 100);
        FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", after merge logic filename = " + filename);
		// if online
        Object[] contents = KeyConstants.getObjectArray(cachedValues, 16);
        String url = KeyConstants.getString(cachedValues, 15);
		// A download is started only when both a name and a URL (key 15) exist and the file is not
		// already present for this sid.
		if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(url)) {
			if (!WatermarkUtils.isWatermarkFileExist(context, sid, filename)) {
				FileLogger.debug(TAG, "refreshContent(), sid = " + sid +", keyname = " + keyname + ", sid = " + sid+", filename = " + filename + " file not found, do online request = " + url);
				OnlineReqManager.getInstance().downloadFile(sid, keyname, filename, url);
			}
		}
		
		if(filename == null) {
			filename = "";
		}
		
		FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", filename = " + filename);
		
		// A DynamicImageElement maps the logic value to a scene id and takes that scene's picture
		// path; other images use the logic value as the file name only when FileUtil accepts it as
		// a path.
		String logicValue = WaterMarkDictionary.getInstance().getSingleLogicData(keyname);
		
		if (this instanceof DynamicImageElement) {
            List<SceneItem> list = DataManager.getInstance().getWaterMarkSceneData(sid);
			for (SceneItem item : list) {
				if (item.getSceneId().equals(logicValue)) {
					filename = item.getPicPath();
					break;
				}
			}
		} else {
			if (!TextUtils.isEmpty(logicValue) && FileUtil.isSdcardFileLegal(logicValue)) {
				filename = logicValue;
			}
		}
		FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", logicValue = " + logicValue);
		
		// With online contents (key 16), status 0 sends a request, and status 2 takes the fetched
		// content as the file name when it is non-empty; any other status leaves the name
		// unchanged.
		if (contents != null) {
			int status = OnlineReqManager.getInstance().getDownloadStatus(sid, keyname);
			FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", status = " + status);
			switch (status) {
				case 0:
					FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", status = " + status + ", request to check res");
					OnlineReqManager.getInstance().requestOnline(sid, keyname, contents, 2);
					break;
				case 2:
                    String content = OnlineReqManager.getInstance().getOnlineContent2(sid, keyname, 2);
					FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", status = " + status + ", content = " + content);
					if (!TextUtils.isEmpty(content) && !content.equals(filename)) {
						filename = content;
					}
					break;
			}
		}
		
		FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", filenameOld = " + filenameOld + ", filename = " + filename + ", isChangeInLogic = " + isChangeInLogic);
		// The node is marked dirty on the first call, on a name change or on a logic change, and
		// the new name is stored only in those cases.
		if (filenameOld == null || !filenameOld.equals(filename) || isChangeInLogic) {
			super.invalidateLayout(true);
			FileLogger.debug(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", filename = " + filename + ", set image to dirty");
			cachedValues.put(isFileNameExistCur ? 105 : 100, filename);
		}
	}
	
	@Override
	public String toString() {
		return "ImageElement {keyname=\'" + keyname + "\' }";
	}
}
