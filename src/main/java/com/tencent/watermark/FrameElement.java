/*
 * A frame node of the watermark tree. It lays out its own background image view and then its
 * children, adds per-face child elements built from face data, and merges logic-driven attribute
 * overrides. layout2 redoes its own setup only while needsLayout is set, and release clears images
 * and sets that flag across the whole subtree. Logic cases are stored by logic key, logic value
 * and key name in logicCaseMap. mergeLogic folds the case matching each key's current value into
 * mergedAttributes, and mergeLogicCase then copies those into an element's properties, so
 * mergeLogic has to run before mergeLogicCase.
 */
package com.tencent.watermark;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.watermark.WatermarkCache;
import com.tencent.zebra.logic.watermark.WatermarkSession;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.data.database.SceneItem;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FrameElement extends WaterMarkNode
{
    private static final String TAG = "FrameElement";
    public String title;
    public int backgroundColor;
    /**
     * Compared in update against four dynamic type names. The empty default matches none of them,
     * so update then only updates the children.
     */
    public String dynamicType = "";
    /**
     * Used only at angle 90. At that angle fallbackImagePath is used when this is null.
     */
    public String imagePath;
    /**
     * The only image source at any angle other than 90.
     */
    public String fallbackImagePath;
    public String sid;
    /**
     * Passed as the first argument of every getWatermarkBitmap call, together with the path and
     * sid.
     */
    protected String imageKey;
    /**
     * Maps each key name to the attribute overrides gathered by mergeLogic. It stays null until
     * mergeLogic first runs.
     */
    Map<String, SparseArray<Object>> mergedAttributes;
    /**
     * A per-logic-key index store. getLogicIndex returns -1 for a key that was never set.
     */
    private Map<String, Integer> logicIndexes = new HashMap<>();
    /**
     * Nested as logic key, then logic value, then key name, then attributes. The "DEFAULT" value
     * holds the case mergeLogic falls back on.
     */
    private HashMap<String, HashMap<String, HashMap<String, SparseArray<Object>>>> logicCaseMap = new HashMap<>();
    // 上个期的逻辑值
    Map<String, String> mergedLogicValues = new HashMap<>();

    public FrameElement() {
    }

    /**
     * While needsLayout is false only the children are laid out. Otherwise the frame's view is
     * sized, given its image or color and scaled, then the children are laid out and the flag is
     * cleared.
     */
    @Override
    public void layout2(ViewGroup superView, int angle, boolean viewVisible, int reverseAngle, Context context) {
        // Runs before needsLayout is read below, so any change it makes to the flag applies to
        // this same call.
        this.markChanged(angle, viewVisible);

        long startTime = System.currentTimeMillis();

        FileLogger.verbose(TAG, "layout(), sid = " + this.sid + ", title = " + this.title + " ; dirty = " + this.needsLayout);
        if (!this.needsLayout) {
            super.layout2(superView, angle, viewVisible, reverseAngle, context);
        } else {
            this.visible = viewVisible;
            // Starts as match-parent (-1) both ways, but width and height are overwritten below
            // from the properties.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            // A hidden view reads geometry for the reverse angle. The real angle still drives the
            // image choice, applyLayout and lastIndex.
            int actualAngle = angle;
            if (!viewVisible) {
                actualAngle = reverseAngle;
            }
            this.lastIndex = angle;

            FileLogger.debug(TAG, "layout(), [1], time cost = " + DateUtils.calcTimeCost(startTime));

            // 布局信息
            long currentTime_2 = System.currentTimeMillis();
            // Reads geometry from the root's properties, not this node's, so the root must be a
            // FrameElement or the cast throws. At actual angle 0, keys 8, 7, 9 and 10 give top,
            // left, width and height; at any other angle keys 4, 3, 5 and 6 do. For example,
            // actualAngle 90 takes topMargin from key 4.
            layoutParams.topMargin = KeyConstants.getInt(((FrameElement) this.getRoot()).properties, actualAngle == 0 ? 8 : 4);
            layoutParams.leftMargin = KeyConstants.getInt(((FrameElement) this.getRoot()).properties, actualAngle == 0 ? 7 : 3);
            layoutParams.width = KeyConstants.getInt(((FrameElement) this.getRoot()).properties, actualAngle == 0 ? 9 : 5);
            layoutParams.height = KeyConstants.getInt(((FrameElement) this.getRoot()).properties, actualAngle == 0 ? 10 : 6);

            FileLogger.debug(TAG, "layout(), [2], time cost = " + DateUtils.calcTimeCost(currentTime_2));

            // 创建view
            long currentTime_3 = System.currentTimeMillis();
            // The view is created and added to superView once, then reused. release only clears
            // its drawable, so it stays attached.
            if (firstView == null) {
                firstView = new PowerImageView(context);
                superView.addView(firstView);
            }
            // 设置布局位置
            firstView.setLayoutParams(layoutParams);
            // FIT_XY stretches the image to the view's bounds and ignores its aspect ratio.
            firstView.setScaleType(ImageView.ScaleType.FIT_XY);

            FileLogger.debug(TAG, "layout(), [3], time cost = " + DateUtils.calcTimeCost(currentTime_3));

            // 设置背景
            long currentTime_4 = System.currentTimeMillis();
            RecyclingBitmapDrawable drawable = null;
            // At 90, imagePath is tried first and fallbackImagePath is used only when imagePath is
            // null. At other angles only fallbackImagePath is used, and if it is null no image is
            // loaded.
            if (angle == 90) {
                if (this.imagePath != null) {
                    drawable = WatermarkShow.getInstance().getWatermarkBitmap(this.imageKey, this.imagePath, this.sid, "");
                } else {
                    drawable = WatermarkShow.getInstance().getWatermarkBitmap(this.imageKey, this.fallbackImagePath, this.sid, "");
                }
            } else {
                if (this.fallbackImagePath != null) {
                    drawable = WatermarkShow.getInstance().getWatermarkBitmap(this.imageKey, this.fallbackImagePath, this.sid, "");
                }
            }

            FileLogger.debug(TAG, "layout(), [4], time cost = " + DateUtils.calcTimeCost(currentTime_4));

            long currentTime_5 = System.currentTimeMillis();
            // With no drawable the view shows backgroundColor instead. A value of 0 gives a
            // transparent background.
            if (drawable != null) {
                firstView.setImageDrawable(drawable);
            } else {
                if (this.backgroundColor == 0) {
                    firstView.setBackgroundColor(0);
                } else {
                    firstView.setBackgroundColor(this.backgroundColor);
                }
            }

            FileLogger.debug(TAG, "layout(), [5], time cost = " + DateUtils.calcTimeCost(currentTime_5));

            long currentTime_6 = System.currentTimeMillis();

            // applyLayout runs only for angle 90, the same case that prefers imagePath.
            if (angle == 90) {
                this.applyLayout(angle);
            }

            FileLogger.debug(TAG, "layout(), [6], time cost = " + DateUtils.calcTimeCost(currentTime_6));

            long currentTime_7 = System.currentTimeMillis();

            this.scaleView(firstView, angle, viewVisible, reverseAngle);

            FileLogger.debug(TAG, "layout(), [7], time cost = " + DateUtils.calcTimeCost(currentTime_7));

            // 遍历子元素
            long currentTime_8 = System.currentTimeMillis();

            // Children are laid out only after the frame's own view has been placed, sized and
            // scaled.
            super.layout2(superView, angle, viewVisible, reverseAngle, context);

            FileLogger.debug(TAG, "layout(), [8], time cost = " + DateUtils.calcTimeCost(currentTime_8));

            // 清楚脏标志
            long currentTime_9 = System.currentTimeMillis();


            // Cleared after the children are laid out. Later calls skip the frame setup until
            // needsLayout is set again, as release does.
            this.needsLayout = false;
        }


    }

    /**
     * Adds one DynamicImageElement per face, up to the face limit, each placed by a scene item's
     * bounds scaled to the face width. The sid parameter selects the dom and scene data, while
     * this.sid selects the face limit.
     */
    public void addFaceElements(final QQFaceNode[] faces, final String sid) {
        if (faces == null) {
            return;
        }
        // targetParam stays empty when there is no dom for sid or it has no dynamic image param.
        // It prefixes each element's key.
        final WaterMarkDomData domData = MemoryCacheManager.getInstance().getWatermarkCache().getDom(sid);
        String targetParam = "";
        if (domData != null) {
            if (domData.dynamicImageParm != null) {
                targetParam = domData.dynamicImageParm.getParamName();
            }
        }
        final int faceCount = faces.length;
        // The shared sizeArray is created only when absent, sized to this call's face count and
        // left at zero, so every face uses scene item 0 until other code fills it.
        if (DataManager.getInstance().sizeArray == null) {
            DataManager.getInstance().sizeArray = new int[faceCount];
        }
        final ArrayList<SceneItem> dynamicItems = DataManager.getInstance().getWaterMarkSceneData(sid);
        if (dynamicItems == null || dynamicItems.size() == 0) {
            return;
        }
        final int[] sizeArray = DataManager.getInstance().sizeArray;
        // The face limit is the int param for this.sid, capped at the face count, and a null param
        // means all faces. For example, a param of 3 with 2 faces gives 2.
        Integer intCount = WatermarkDataManager.getInstance().getIntParam(this.sid);
        if (intCount == null || intCount > faceCount) {
            intCount = faceCount;
        }
        int face_idx = 0;
        for (; face_idx < intCount; ++face_idx) {
            final QQFaceNode node = faces[face_idx];
            int dynamicIdx = 0;
            // Faces past the end of sizeArray use scene item 0. Values in sizeArray must be valid
            // indexes into dynamicItems, or get throws.
            if (sizeArray != null && face_idx < sizeArray.length) {
                dynamicIdx = sizeArray[face_idx];
            }
            final SceneItem scene = dynamicItems.get(dynamicIdx);

            SceneItem.Bounds range = scene.getBounds();

            // Scales scene bounds by face width over previewScale. For example, width 200 and
            // previewScale 2 give ratio 100, so left 3 and right 4 become x 300 and width 400.
            // Note that right and bottom are scaled as width and height, not as edges.
            float ratio = node.w / DataManager.getInstance().previewScale;

            int x = (int)(range.left * ratio);
            int y = (int)(range.top * ratio);
            int width = (int)(range.right * ratio);
            int height = (int)(range.bottom * ratio);


            FileLogger.debug(TAG, "[FrameElement]: face[" + face_idx + "](x,y,w,h,gender,expression,beauty)="
                        + node.x + "," + node.y + ","
                        + node.w + "," + node.h + ","
                        + node.gender + "," + node.expression + ","
                        + node.beauty);

            DynamicImageElement dynamicImage = new DynamicImageElement(node.angle);
            // The image element and its item share one key prefix, built from targetParam and the
            // face index.
            dynamicImage.keyPrefix = DataManager.getInstance().buildKeyPrefix(targetParam, face_idx);

            WatermarkItemImpl item = new WatermarkItemImpl();
            item.keyPrefix = DataManager.getInstance().buildKeyPrefix(targetParam, face_idx);
            // Type 10 matches the text type stored under key 2 below.
            item.type = 10;
            if (dynamicImage != null) {
                dynamicImage.watermarkItem = item;
            }
            // 设置dynamicImage和faceNode属性
            final SparseArray<Object> dynamicImage_attrs = new SparseArray<Object>();
            // Keys 7–10 and 3–6 get the same box (face origin plus scaled offset, then the scaled
            // size), matching the two key sets layout2 picks between by angle. Keys 100 and 101
            // both get the scene picture path.
            dynamicImage_attrs.put(2, 10); // texttype
            dynamicImage_attrs.put(100, scene.getPicPath()); // picPath
            dynamicImage_attrs.put(101, scene.getPicPath()); // picPath
            dynamicImage_attrs.put(7, node.x + x); // x
            dynamicImage_attrs.put(8, node.y + y); // y
            dynamicImage_attrs.put(9, width); // w
            dynamicImage_attrs.put(10, height); // h
            dynamicImage_attrs.put(3, x + node.x); // x
            dynamicImage_attrs.put(4, node.y + y); // y
            dynamicImage_attrs.put(5, width); // w
            dynamicImage_attrs.put(6, height); // h

            dynamicImage.setAttributes(dynamicImage_attrs);
            this.addChild(dynamicImage);
            dynamicImage.parent = this;
        }
    }


    public void removeFaceTexts() {
        // Removal goes through the iterator, so the list getChildren returns is changed without
        // breaking the loop. Only image and text face elements are dropped.
        for (final Iterator<WaterMarkNode> iter = this.getChildren().iterator(); iter.hasNext(); ) {
            final WaterMarkNode node = iter.next();
            if (node instanceof DynamicImageElement || node instanceof DynamicTextElement) {
                iter.remove();
            }
        }
    }

    /**
     * Lets the images of the tree go under memory pressure: every view drops its image and every
     * node is laid out again, reloading them, on its next layout.
     */
    public void release() {
        releaseNode(this);
    }

    /**
     * Walks the whole subtree depth first. Views stay attached and only lose their drawable, so a
     * FrameElement's next layout2 reloads the image into the same view.
     */
    private static void releaseNode(WaterMarkNode node) {
        if (node.firstView != null) {
            node.firstView.setImageDrawable(null);
        }
        if (node.secondView != null) {
            node.secondView.setImageDrawable(null);
        }
        node.needsLayout = true;
        for (WaterMarkNode child : node.getChildren()) {
            releaseNode(child);
        }
    }

    /**
     * full screen add element
     *
     * @param faces
     * @param frameSid
     */
    public void addFullScreenElement(final QQFaceNode[] faces, final String frameSid) {
        // Needs more than one face. In update the earlier removal still happens, so with a single
        // face no full-screen element is left.
        if (faces != null && faces.length > 1) {
            final DynamicFullScreenElement dynamicFullScreenElement = new DynamicFullScreenElement(faces, frameSid);
            this.addChild(dynamicFullScreenElement);
            dynamicFullScreenElement.parent = this;
        }
    }

    /**
     * remove full screen add element
     */
    public void removeFaceElementsOfType() {
        for (final Iterator<WaterMarkNode> iter = this.getChildren().iterator(); iter.hasNext(); ) {
            final WaterMarkNode node = iter.next();
            if (node instanceof DynamicFullScreenElement) {
                iter.remove();
            }
        }
    }

    /**
     * For each face up to the limit, fills a DynamicData from the face and creates one text
     * element per session template. Each element is positioned relative to the face and sized from
     * the template scaled by face width. At least two faces are needed, and a face whose data
     * cannot be filled is skipped.
     */
    public void addFaceArrayTextElements(QQFaceNode[] faceArray) {
        if (faceArray != null) {
            FileLogger.debug(TAG, "addFaceArrayTextElement(), faces size = " + (faceArray == null ? 0 : faceArray.length));
            final int faceCount = faceArray.length;
            if (faceCount > 1) {
                // Same limit rule as addFaceElements: the int param for this.sid, capped at the
                // face count.
                Integer intCount = WatermarkDataManager.getInstance().getIntParam(this.sid);
                if (intCount == null || intCount > faceCount) {
                    intCount = faceCount;
                }

                ArrayList<DynamicTextElement> textTemplates = WatermarkSession.getInstance().items;
                if (textTemplates == null || textTemplates.size() == 0) {
                    return;
                }
                final int templateLength = textTemplates.size();

                for (int i = 0; i < intCount; ++i) {
                    QQFaceNode faceItem = faceArray[i];

                    // The extra 0.5 is added to the ratio itself, not used for rounding. For
                    // example, width 200 and previewScale 2 give 100.5, so a template width of 40
                    // becomes 4020.
                    float ratio = faceItem.w / DataManager.getInstance().previewScale + 0.5f;

                    FileLogger.debug(TAG, "addFaceArrayTextElement face" + faceItem.toString());

                    DynamicData sticker = new DynamicData();
                    // 填充数据
                    boolean status = WatermarkCache.getInstance().fillImpression(faceItem, sticker);
                    if (!status) {
                        continue;
                    }
                    FileLogger.debug(TAG, "addFaceArrayTextElement face" + faceItem.toString() + "dynamicData = " + sticker.toString());
                    // Counts the "features" templates seen so far for this face. The first
                    // features template resolves index 1 and the second index 2, while any other
                    // template gets the current count, which is 0 before any features template.
                    int feature_counter = 0;
                    for (int j = 0; j < templateLength; ++j) {
                        final DynamicTextElement textTemplate = textTemplates.get(j);

                        // Appends face index then template index to the template's key name; for
                        // example, face 0 and template 3 append "03".
                        final String keyname_suffix = String.valueOf(i) + String.valueOf(j);
                        DynamicTextElement dynamicText = new DynamicTextElement(textTemplate, keyname_suffix);
                        // 字段填值
                        if ("features".equals(dynamicText.type)) {
                            ++feature_counter;
                        }
                        dynamicText.resolveText(sticker, feature_counter);

                        // Edits below go to the clone, so the template's own properties are never
                        // changed.
                        SparseArray<Object> attrs = textTemplate.properties.clone();

                        // 静态布局私有属性
                        int sX = KeyConstants.getInt(attrs, 9);
                        int sY = KeyConstants.getInt(attrs, 10);

                        // 根据align配置，布局文字位置
                        int final_x = dynamicText.offsetX;
                        int final_y = dynamicText.offsetY;
                        final int final_w = (int)(sX * ratio);
                        final int final_h = (int)(sY * ratio);

                        FileLogger.debug(TAG, "[FrameElement]: face[" + i + "](x,y,w,h,gender,expression,beauty)="
                                    + faceItem.x + "," + faceItem.y + ","
                                    + faceItem.w + "," + faceItem.h + ","
                                    + faceItem.gender + "," + faceItem.expression + ","
                                    + faceItem.beauty);

                        WatermarkItem2 item = new WatermarkItem2();
                        // The item gets the template's key name, not the suffixed one given to
                        // dynamicText.
                        item.keyName = textTemplate.keyName;
                        int type = KeyConstants.getInt(attrs, 2);
                        item.clickType = type;
                        if (dynamicText != null) {
                            dynamicText.textHolder = item;
                        }

                        // The default position is the face origin plus the offsets. Align then
                        // overrides it: "left" and "top" give the same result, "right" adds face
                        // width to x, "bottom" adds face height to y, and "center" adds half of
                        // each. For example, face x 100, w 80 and offsetX 5 with "right" give x
                        // 185. Any other align keeps the default.
                        final_x = faceItem.x + final_x;
                        final_y = faceItem.y + final_y;

                        String dynamicAlign = dynamicText.align;
                        if (!TextUtils.isEmpty(dynamicAlign)) {
                            if ("right".equals(dynamicAlign)) {
                                // 右边
                                final_x = faceItem.x + faceItem.w + dynamicText.offsetX;
                                final_y = faceItem.y + dynamicText.offsetY;
                            } else if ("left".equals(dynamicAlign)) {
                                // 左边
                                final_x = faceItem.x + dynamicText.offsetX;
                                final_y = faceItem.y + dynamicText.offsetY;
                            } else if ("top".equals(dynamicAlign)) {
                                // 顶部
                                final_x = faceItem.x + dynamicText.offsetX;
                                final_y = faceItem.y + dynamicText.offsetY;
                            } else if ("bottom".equals(dynamicAlign)) {
                                // 底部
                                final_x = faceItem.x + dynamicText.offsetX;
                                final_y = faceItem.y + faceItem.h + dynamicText.offsetY;
                            } else if ("center".equals(dynamicAlign)) {
                                // 中部
                                final_x = faceItem.x + faceItem.w / 2 + dynamicText.offsetX;
                                final_y = faceItem.y + faceItem.h / 2 + dynamicText.offsetY;
                            }
                        }
                        FileLogger.debug(TAG, "addFaceArrayTextElement x:" + final_x + " y:" + final_y + " w:" + final_w + " h:" + final_h);

                        // Key 336 gets an image name for text of 2, 3 or 4 characters. Any other
                        // length leaves whatever the template had.
                        if (!TextUtils.isEmpty(dynamicText.text)) {
                            int icount = dynamicText.text.length();
                            if(icount == 2){
                                attrs.put(336, "twoCharacter.png");
                            }else if(icount == 3){
                                attrs.put(336, "threeCharacter.png");
                            }else if(icount == 4){
                                attrs.put(336, "fourCharacter.png");
                            }
                        }
                        // 动态属性
                        attrs.put(300, dynamicText.text);
                        attrs.put(332, dynamicText.offsetX);
                        attrs.put(333, dynamicText.offsetY);
                        attrs.put(334, dynamicText.type);
                        attrs.put(335, dynamicText.align);


                        attrs.put(2, type); // TextType
                        attrs.put(7, final_x); // x
                        attrs.put(8, final_y); // y
                        attrs.put(9, final_w);
                        attrs.put(10, final_h);
                        attrs.put(3, final_x); // x
                        attrs.put(4, final_y); // y
                        attrs.put(5, final_w);
                        attrs.put(6, final_h);

                        dynamicText.setAttributes(attrs);
                        this.addChild(dynamicText);
                        dynamicText.parent = this;
                    }
                }
            }
        }
    }

    /**
     * Only four dynamicType values act here. The three full-screen types replace the full-screen
     * element, and "dynamicFaceExpression" adds face image elements. With no faces or any other
     * type, only super.update runs.
     */
    @Override
    public void update() {
        final QQFaceNode[] faceArray = DataManager.getInstance().getFaceNodes();
        if (faceArray == null || faceArray.length < 1) {
            // 没有人脸时不处理
        } else if ("dynamicFullScreenHappy".equals(this.dynamicType)) {
            this.removeFaceElementsOfType();
            this.addFullScreenElement(faceArray, this.sid);
        } else if ("dynamicFullScreenCharm".equals(this.dynamicType)) {
            this.removeFaceElementsOfType();
            this.addFullScreenElement(faceArray, this.sid);
        } else if ("dynamicFaceExpression".equals(this.dynamicType)) {
            this.addFaceElements(faceArray, this.sid);
        } else if ("dynamicFullScreenTag".equals(this.dynamicType)) {
            this.removeFaceElementsOfType();
            this.addFullScreenElement(faceArray, this.sid);
        }
        super.update();
    }

    /**
     * 合并逻辑
     */
    public void mergeLogic() {
        // Walks logic keys in sorted order, so when two keys' cases set the same attribute of one
        // key name, the later key wins. Attributes are only ever added or overwritten. A value set
        // by an earlier case stays after the logic value changes, unless the new case sets that
        // attribute too.
        long timeStart = System.currentTimeMillis();
        // 初始化
        if (this.mergedAttributes == null) {
            this.mergedAttributes = new HashMap<String, SparseArray<Object>>();
        }
        // 获取有逻辑的字段，需要重置mergedAttriubte中的相关属性
        final List<String> logicKeys = new ArrayList<String>(this.logicCaseMap.keySet());
        Collections.sort(logicKeys);
        for (final String logicKey : logicKeys) {
            // 获取逻辑值
            String value = WaterMarkDictionary.getInstance().getSingleLogicData(logicKey);
            // 获取之前的逻辑值
            String oldValue = this.mergedLogicValues.get(logicKey);
            // 逻辑值有变化，需要更新属性
            if (TextUtils.isEmpty(oldValue) || !oldValue.equals(value)) {
                this.mergedLogicValues.put(logicKey, value);

                FileLogger.debug(TAG, "mergeLogic, sid = " + this.sid + ", logicKey = " + logicKey + ", logicValue = " + value);

                FileLogger.debug(TAG, "mergeLogic, sid = " + this.sid + ", logicKey = " + logicKey + ", logicValue = " + value + " is not empty");
                HashMap<String, SparseArray<Object>> case_obj = null;
                // An empty current value, or one with no case, falls back to "DEFAULT". If neither
                // exists nothing is merged, though the new value is still recorded above.
                if (!TextUtils.isEmpty(value)) {
                    case_obj = this.logicCaseMap.get(logicKey).get(value);
                }
                // 没有找默认的
                if (case_obj == null) {
                    case_obj = this.logicCaseMap.get(logicKey).get("DEFAULT");
                }
                // 如果属性不为空
                if (case_obj != null) {
                    // 合并属性到最终覆盖属性
                    for (String key : case_obj.keySet()) {
                        // 获取keyName的属性集合
                        SparseArray<Object> attrs = this.mergedAttributes.get(key);
                        if (attrs == null) {
                            attrs = new SparseArray<Object>();
                            this.mergedAttributes.put(key, attrs);
                        }
                        SparseArray<Object> oppoAttrs = case_obj.get(key);
                        // 设置属性
                        for (int i = 0; i < oppoAttrs.size(); ++i) {
                            int oppoAttr_key = oppoAttrs.keyAt(i);
                            Object oppoAttr_value = oppoAttrs.get(oppoAttr_key);

                            if (oppoAttr_value instanceof String) {
                                String oppoAttr_str = (String) oppoAttr_value;
                                // A string starting with "keyvalue" is a placeholder for the
                                // current logic value; for example, with value "sunny" the
                                // attribute becomes "sunny".
                                if (oppoAttr_str.startsWith("keyvalue")) {
                                    FileLogger.debug(TAG, "mergeLogic, sid = " + this.sid + ", logicKey = " + logicKey + ", logicValue = " + value + ", keyname = " + key + ", attriKey = " + oppoAttr_key + ", attriValue = " + oppoAttr_str + " is keyvalue, use logickey's value = " + value);
                                    oppoAttr_value = value;
                                }
                            }

                            FileLogger.debug(TAG, "mergeLogic, sid = " + this.sid + ", logicKey = " + logicKey + ", logicValue = " + value + ", keyname = " + key + ", attriKey = " + oppoAttr_key + ", attriValue = " + oppoAttr_value);


                            attrs.put(oppoAttrs.keyAt(i), oppoAttr_value);
                        }
                    }
                }
            } else {
                FileLogger.debug(TAG, "mergeLogic, sid = " + this.sid + ", logicKey = " + logicKey + ", logicValue = " + value + ", logic value is same, skip merge");
            }
        }
        FileLogger.debug(TAG, "mergeLogic, time cost = " + (System.currentTimeMillis() - timeStart));
    }

    /**
     * merge logic override attributes
     *
     * @param keyname
     * @param properties
     * @return
     */
    protected boolean[] mergeLogicCase(final String keyname, final SparseArray<Object> properties) {

        // Returns two flags. [0] is whether any non-null override was copied into properties. [1]
        // is whether the key name has an entry on key 100, 101, 105 or 300, set even when that
        // value is null. mergedAttributes is null until mergeLogic runs. An empty keyname or one
        // without overrides yields two false flags.
        long startTime = System.currentTimeMillis();

        FileLogger.debug(TAG, "mergeLogicCase, sid = " + this.sid + ", keyname = " + keyname);
        final boolean[] changeAttr = new boolean[2];
        // 查看是否存在逻辑控制
        if (!TextUtils.isEmpty(keyname) && this.mergedAttributes.containsKey(keyname)) {
            final SparseArray<Object> oppoAttrs = this.mergedAttributes.get(keyname);
            boolean alterText = false;
            boolean changeAttrFlag = false;
            // 遍历，替换属性
            for (int i = 0; i < oppoAttrs.size(); ++i) {
                // 要覆盖的属性
                FileLogger.debug(TAG, "mergeLogicCase, sid = " + this.sid + ", keyname = " + keyname + ", logic override attribute, attrKey  = " + oppoAttrs.keyAt(i) + ", attrValue  = " + oppoAttrs.get(oppoAttrs.keyAt(i)));

                int oppoAttr_key = oppoAttrs.keyAt(i);
                Object oppoAttr_obj = oppoAttrs.get(oppoAttr_key);
                switch(oppoAttr_key) {
                    case 100: {
                        alterText = true;
                        break;
                    }
                    case 101: {
                        alterText = true;
                        break;
                    }
                    case 105: {
                        alterText = true;
                        break;
                    }
                    case 300: {
                        alterText = true;
                        break;
                    }
                }
                // 属性被重写
                if (oppoAttr_obj != null) {
                    FileLogger.debug(TAG, "mergeLogicCase, sid = " + this.sid + ", keyname = " + keyname + ", push to attr, attKey = " + oppoAttr_key + ", attrValue = " + oppoAttr_obj);
                    changeAttrFlag = true;
                    // Writes straight into the caller's properties array, overwriting any existing
                    // value for that key.
                    properties.put(oppoAttr_key, oppoAttr_obj);
                }
            }

            FileLogger.debug(TAG, "mergeLogicCase, sid = " + this.sid + ", time cost = " + (System.currentTimeMillis() - startTime));

            changeAttr[0] = changeAttrFlag;
            changeAttr[1] = alterText;
        } else {

            FileLogger.debug(TAG, "mergeLogicCase, sid = " + this.sid + ", keyname = " + keyname + ", keyname is empty or logic doesn't contains this key");

            changeAttr[0] = false;
            changeAttr[1] = false;
        }
        return changeAttr;
    }

    /// get logic attributes ///

    /**
     * set logic index
     *
     * @param logicKey
     * @param logicIndex
     */
    public void setLogicIndex(String logicKey, int logicIndex) {
        this.logicIndexes.put(logicKey, logicIndex);
    }

    /**
     * get logic index
     *
     * @param logicKey
     * @return
     */
    public int getLogicIndex(String logicKey) {
        // -1 means no index was set for this logic key.
        int logicIndex = -1;
        if (this.logicIndexes.containsKey(logicKey)) {
            logicIndex = this.logicIndexes.get(logicKey);
        }
        return logicIndex;
    }

    /**
     * get special logic case's attributes
     *
     * @param logicKey
     * @param logicValue
     * @param keyName
     */
    public SparseArray<Object> getLogicAttributes(String logicKey, String logicValue, String keyName) {
        // Creates any missing logic-key and logic-value levels before the lookup, so even a lookup
        // registers the logic key for mergeLogic. A later putLogicAttributes with the same key and
        // value finds the levels in place. Returns null when keyName has no attributes yet.
        synchronized (this.logicCaseMap) {
            HashMap<String, HashMap<String, SparseArray<Object>>> logicObjs = this.logicCaseMap.get(logicKey);
            if (logicObjs == null) {
                logicObjs = new HashMap<String, HashMap<String, SparseArray<Object>>>();
                this.logicCaseMap.put(logicKey, logicObjs);
            }
            HashMap<String, SparseArray<Object>> caseObjs = logicObjs.get(logicValue);
            if (caseObjs == null) {
                caseObjs = new HashMap<String, SparseArray<Object>>();
                logicObjs.put(logicValue, caseObjs);
            }
            return caseObjs.get(keyName);
        }
    }

    /**
     * put logic case's attributes
     *
     * @param logicKey
     * @param logicValue
     * @param keyName
     * @param attributes
     */
    public void putLogicAttributes(String logicKey, String logicValue, String keyName, SparseArray<Object> attributes) {
        synchronized (this.logicCaseMap) {
            // The outer levels are not created here, so this throws NullPointerException unless
            // getLogicAttributes ran first with the same logic key and value.
            this.logicCaseMap.get(logicKey).get(logicValue).put(keyName, attributes);
        }
    }

}
