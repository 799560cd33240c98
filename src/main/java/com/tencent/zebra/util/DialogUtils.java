/*
 * Builds the watermark editing dialogs: plain text editors, long-text and lunar-word pickers with
 * recommendation lists, lyric and dialect pickers that pair a sentence with a second name, scene
 * grid and scene list choosers, a place chooser, an anniversary editor, a profile field editor and
 * a go-home confirmation. Most factories read the edited item from a WatermarkItem2, a
 * KeyClickInfo carried in a Message, or a Bundle, inflate a layout into a StyleableDialog or
 * Dialog, and wire listeners that write the chosen value into WaterMarkDictionary before asking
 * DataManager or WatermarkShow to refresh. The text editors share two helpers:
 * updateCostomizeTextLoginData decides whether a value changed and stores it, and changeTextColor
 * uses a per-field LengthState to tint the characters past the limit. The factories return their
 * dialog unshown, and the two scene choosers can return null; nested edit and history dialogs are
 * shown from click handlers, and createGoHomeDialog shows its own alert.
 */
package com.tencent.zebra.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.activity.MajorActivity;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.camera.ui.widget.actionbar.StyleableDialog;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.mojime.R;
import com.tencent.watermark.KeyClickInfo;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkItem2;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.WatermarkUtils;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.TitleBarView;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.SceneItem;
import com.tencent.zebra.util.log.FileLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Dialog content setting
 */
public final class DialogUtils {

    private static final String TAG = "DialogUtils";

    /**
     * Limit that a new LengthState starts with. It stays in effect only when no WatermarkItem2
     * supplies its own value; the editors that subtract the counter offset then end up with 12 -
     * 1000 = -988.
     */
    private static final int TEXT_SELECTOR_DEFAULT_LENGTH = 12;
    
    /**
     * Callback that createGoHomeDialog runs first when the confirming button is pressed, before
     * any activity is started or finished.
     */
    public interface HomeDialogClickListener {
        public void positiveButtonOnClick();
    }
    
    /**
     * create the text editor dialog.
     * @param context context
     * @param obj 
     * @return text editor
     */
    public static Dialog createTextEditorDialog(Context context, Object obj) {
        // Editor for a single field, built from a WatermarkItem2. The item's sid is the starting
        // text, keyName is the dictionary key, clickType picks the keyboard, height holds the
        // limit plus the counter offset, and enabled is the save flag. Confirm and the IME done
        // action both write through updateCostomizeTextLoginData and refresh only when it reports
        // a change. Cancel and a touch outside the dialog close it without writing. Any other obj
        // leaves keyName and the text empty.
        final LengthState lengthState = new LengthState();

        final StyleableDialog dialog = new StyleableDialog(context, 530);
        // A touch outside the dialog closes it the same way cancel does, so unconfirmed typing is
        // dropped.
        dialog.setCanceledOnTouchOutside(true);
        View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_text_editor, null);

        final EditText editText = (EditText) layout.findViewById(R.id.edit_text);
        final TextView tooltip = (TextView) layout.findViewById(R.id.tooltip);
        final ImageView clearButton = (ImageView) layout.findViewById(R.id.btn_clear);
        final ImageButton cancel = (ImageButton) layout.findViewById(R.id.cancel);
        final ImageButton confirm = (ImageButton) layout.findViewById(R.id.confirm);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        int keyBoardType = -1;
        final String keyName;
        boolean dependency = true;
        WatermarkItem2 setting = null;
        // instanceof is false for null, so a missing obj or one of another type keeps the
        // defaults: keyboard -1 (multi-line only), limit 12, save on.
        if (obj != null && obj instanceof WatermarkItem2) {
            setting = (WatermarkItem2) obj;
            keyBoardType = setting.clickType;
            lengthState.maxLength = setting.height;
            dependency = setting.enabled;
        }

        // a length above 1000 means the length counter is shown
        final boolean bNeedCount = lengthState.maxLength > 1000;
        // Worked numbers: a height of 1012 turns the counter on with a limit of 12. A height of 30
        // turns it off and leaves -970; every later use of the limit in this method sits behind
        // bNeedCount, so that value is never shown or compared.
        lengthState.maxLength -= 1000;
        if (!bNeedCount) {
            // INVISIBLE rather than GONE keeps the tooltip's space in the layout, so the field
            // does not move when the counter is off.
            tooltip.setVisibility(View.INVISIBLE);
        }

        keyName = setting == null ? "" : setting.keyName;
        String defaultTxtValue = setting == null ? "" : setting.sid;
        
        // Line breaks are removed from the starting text. originalText is this stripped string, so
        // confirming an untouched value that held line breaks compares equal and does not count as
        // a change.
        if (!TextUtils.isEmpty(defaultTxtValue)) {
            defaultTxtValue = defaultTxtValue.replaceAll("\n", "");
        }

        // A String length is never negative, so this is the plain length; an empty sid gives 0.
        int textLength = defaultTxtValue.length() < 0 ? 0 : defaultTxtValue.length();
        // Example with a limit of 12: a 15-character start shows 15 inside a font tag and then
        // "/12". Html.fromHtml turns the tag into a colored span.
        if (bNeedCount) {
            String toShowText = Integer.toString(textLength);
            if (textLength > lengthState.maxLength){
                toShowText = "<font color=\"#E74C3C\">" + textLength + "</font>";
            }
            tooltip.setText(Html.fromHtml(toShowText + "/" + lengthState.maxLength));
        }
        // clickType 1 gives a text keyboard and 3 a number keyboard. A value of 0, -1 or anything
        // else sets only the multi-line flag, with no input class.
        switch (keyBoardType) {
        case 1:
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            break;
        case 3:
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            break;
        case 0:
        default:
            editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        // Baseline that both commit paths compare the edited text against.
        final String originalText = defaultTxtValue;
        editText.setText(defaultTxtValue);
        // Limits the visible lines to three; the amount of text is not limited here.
        editText.setMaxLines(3);
        editText.setCursorVisible(true);
        editText.setFocusable(true);
        // Focus goes to the field so that typing starts at once, with the cursor visible.
        editText.requestFocus();

        // Final copies so the anonymous listeners below can capture these locals.
        final Context context2 = context;
        final String keyName2 = keyName;
        final boolean dependencyCopy = dependency;
        editText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is also the action id reported for the Enter key, so Enter commits in
                // the same way as Done. Returning true marks the action as handled; any other id
                // returns false and is left to the default handling.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {
                    boolean dataChanged = updateCostomizeTextLoginData(originalText, editText.getText().toString(), keyName2, 
                            dependencyCopy);
                    if (dataChanged) {
                        // 只要需要更新，就更新
                        DataManager.getInstance().requestRefresh();
                    }
                    // The write and the refresh request happen before the dismiss, so they are not
                    // lost when the dialog closes.
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tinting starts once the text reaches the limit. At exactly the limit
                // changeTextColor rewrites the text with no span, which removes a tint left over
                // from a longer text.
                if (bNeedCount && (s.length() >= lengthState.maxLength)) {
                    changeTextColor(context2, s, lengthState.maxLength, editText, lengthState);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the flag lets the next edit tint again. The setText inside
                // changeTextColor fires this watcher again and ends in this method, so the flag is
                // reset once that rewrite is done.
                lengthState.spanUpdating = false;
                int length = editText.getText().length();
                // Example with a limit of 12 and 13 characters: the tooltip shows a tinted 13
                // followed by "/12". length >= 0 always holds, so bNeedCount alone decides whether
                // the tooltip is drawn.
                if (bNeedCount && (length >= 0)) { // 左上角提示信息变化
                    String lengthText = Integer.toString(length);
                    if (length > lengthState.maxLength){
                        lengthText = "<font color=\"#E74C3C\">" + lengthText + "</font>";
                    }
                    tooltip.setText(Html.fromHtml(lengthText + "/" + lengthState.maxLength));
                }
                // The clear button shows only while the field has text, and it disappears again
                // once the field is emptied.
                if(length > 0){
                    clearButton.setVisibility(View.VISIBLE);
                }else{
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // Cancel closes the dialog without writing anything.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same commit path as the IME action: write when the text changed, refresh only on
                // a change, then close.
                boolean dataChanged = updateCostomizeTextLoginData(originalText, editText.getText().toString(), keyName2, 
                        dependencyCopy);
                if (dataChanged) {
                    // 只要需要更新，就更新
                    DataManager.getInstance().requestRefresh();
                }
                dialog.dismiss();
            }
        });
        // The content is added at MATCH_PARENT width so the editor spans the dialog.
        dialog.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut); // 设置窗口弹出动画
        
        // Returned unshown; the caller shows it.
        return dialog;
    }

    /**
     * create dialog for text that is too long.
     * @param context context
     * @param obj watermark item
     * @return long text chooser
     */
    public static Dialog createLongTextChooserDialog(final Context context, Object obj) {
        // Picker for a long text. It shows the current text in an edit row above a list of
        // recommended texts for the item's keyName. Tapping a recommendation writes it at once.
        // Tapping the edit row opens a second dialog whose counter leaves line breaks out. Both
        // paths save through updateCostomizeTextLoginData with save on, request a refresh on a
        // change, and close this picker.
        final LengthState lengthState = new LengthState();
        WatermarkItem2 setting = null;
        if ((obj != null) && (obj instanceof WatermarkItem2)) {
            setting = (WatermarkItem2) obj;
            lengthState.maxLength = setting.height;
            int keyBoardType = setting.width;
        }

        // Same offset rule as the plain editor: a height of 1030 turns the counter on with a limit
        // of 30. Without the offset the limit goes negative but is read only behind bNeedCount.
        final boolean bNeedCount = lengthState.maxLength > 1000;
        lengthState.maxLength -= 1000;

        // An empty keyName asks DataManager for the recommendations of an empty key.
        final String keyName = setting == null ? "" : setting.keyName;

        String defaultTxtValue = setting == null ? "" : setting.sid;
        // The text and its length are logged before and after line-break removal, so the two can
        // be compared in the file log.
        FileLogger.debug(TAG, "createLongTextChooserDialog(before replace) defaultTextValue=" + 
                defaultTxtValue + ",len=" + defaultTxtValue.length());
        
        if (!TextUtils.isEmpty(defaultTxtValue)) {
            defaultTxtValue = defaultTxtValue.replaceAll("\n", "");
        }
        FileLogger.debug(TAG, "createLongTextChooserDialog(after replace) defaultTextValue=" + 
                defaultTxtValue + ",len=" + defaultTxtValue.length());
        // Captured once. Every edit dialog opened from this picker puts its cursor and its first
        // count from this length.
        final int textLength = defaultTxtValue.length() < 0 ? 0 : defaultTxtValue.length();
        // Recommendations come from the template that is current when the picker is built.
        String sid = WatermarkDataManager.getInstance().getCurrentSid();
        final List<String> recomments = DataManager.getInstance().getWatermarkRecomData(sid, "", keyName);
        
        final StyleableDialog dialog = new StyleableDialog(context, 289);
        dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
        View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_long_text, null);

        final TextView textItem = (TextView) layout.findViewById(R.id.text_item);
        View editor = layout.findViewById(R.id.editor);
        ListView list = (ListView) layout.findViewById(android.R.id.list);
        final FrameLayout container = (FrameLayout) layout.findViewById(R.id.container);
        final TextView btnTextEdit = (TextView) layout.findViewById(R.id.btn_text_edit);

        // Draws a shadow over the top of the list area while the list is scrolled away from its
        // start. The foreground is set or cleared only when it actually changes, so scroll
        // callbacks do not reload the drawable each time.
        list.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the first row is at the top, the shadow depends on its offset: a top of -4
                // adds it, and a top of 0 removes it. Once a later row is first, the shadow always
                // stays.
                if (firstVisibleItem == 0) {
                    if (view.getChildAt(0) != null && view.getChildAt(0).getTop() < 0) {
                        if (container.getForeground() == null)
                            container.setForeground(context.getResources().getDrawable(
                                    R.drawable.long_text_chooser_text_shadow));
                    } else if (container.getForeground() != null) {
                        container.setForeground(null);
                    }
                } else {
                    if (container.getForeground() == null)
                        container.setForeground(context.getResources().getDrawable(
                                R.drawable.long_text_chooser_text_shadow));
                }
            }
        });
        // The row shows the stripped text. textCopy is also the baseline for every write made from
        // this picker.
        textItem.setText(defaultTxtValue);
        final String textCopy = defaultTxtValue;
        final String keyNameCopy = keyName;
        // The counters are fields of this listener, so every edit dialog opened from the row
        // shares them and recounts them on each change.
        editor.setOnClickListener(new OnClickListener() {
            // validEnterNum counts the line breaks that come before maxLength other characters,
            // totalEnterNum counts every line break, and otherNum counts every other character.
            private int validEnterNum = 0;
            private int totalEnterNum = 0;
            private int otherNum = 0;
            // Worked example with a limit of 3 and the text "ab\ncd\ne": the first break comes
            // after 2 other characters and counts as valid, the second comes after 4 and does not.
            // The result is valid 1, total 2, other 5.
            private void countEnterKeys(CharSequence s) {
                validEnterNum = 0;
                totalEnterNum = 0;
                otherNum = 0;
                for (int i = 0; i < s.length(); i++) {
                    char ch = s.charAt(i);
                    if (ch == '\n') {
                        // The test uses the count of other characters seen so far, so it depends
                        // on where each break sits, not on the length of the whole text.
                        if (otherNum < lengthState.maxLength)
                            ++validEnterNum;
                        ++totalEnterNum;
                    } else {
                        ++otherNum;
                    }
                }

            }
            @Override
            public void onClick(View v) {
                // Builds a new edit dialog on each tap, always starting from textCopy. Text typed
                // in an earlier edit dialog is not carried over.
                final StyleableDialog editDialog = new StyleableDialog(context, 545);
                editDialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
                // The picker underneath gets the same background color as the editor.
                dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
                View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_long_text_edit, null);
                final EditText editText = (EditText) layout.findViewById(R.id.edit_text);
                editText.setText(textCopy);
                // Puts the cursor after the last character.
                editText.setSelection(textLength);
                final TextView tv = (TextView) layout.findViewById(R.id.label);
                // 提示当前文字数量
                countEnterKeys(textCopy);
                String toShowText = Integer.toString(textLength);
                if (textLength > lengthState.maxLength){
                    toShowText = "<font color=\"#DD4F4F\">" + (textLength - totalEnterNum) + "</font>";
                }
                if (bNeedCount) {
                    tv.setText(Html.fromHtml(toShowText + "/" + lengthState.maxLength));
                    // Tints the starting text at once when it is already at or over the limit.
                    if (textCopy.length() >= lengthState.maxLength) {
                        // With no line breaks at this point, the tint starts exactly at the limit.
                        changeTextColor(context, textCopy , lengthState.maxLength + validEnterNum,editText,lengthState);
                    }
                }
                final ImageView clearButton = (ImageView) layout.findViewById(R.id.btn_clear);
                clearButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editText.setText("");
                    }
                });
                // The clear button starts visible whenever the starting text is not empty.
                if(textLength > 0){
                    clearButton.setVisibility(View.VISIBLE);
                }else{
                    clearButton.setVisibility(View.GONE);
                }
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Recounts before the length check, so this callback and afterTextChanged
                        // both use counts for the current text.
                        countEnterKeys(s);
                        if (bNeedCount) {
                            int length = s.length();
                            FileLogger.debug(TAG, "createLongTextChooserDialog:onTextChanged validEnterNum="
                                    + validEnterNum + ",totalEnterNum=" + totalEnterNum +
                                    ",otherNum=" + otherNum + ",length=" + length);
                            // The check uses the raw length, including line breaks, while the span
                            // start uses the shifted limit.
                            if (length >= lengthState.maxLength) {
                                // The tint start moves right by validEnterNum, so line breaks
                                // among the first maxLength visible characters do not push text
                                // into the tint. Example: with a limit of 3 and "ab\ncd",
                                // validEnterNum is 1, so the tint starts at index 4 and covers
                                // only "d", the fourth visible character.
                                changeTextColor(context, s, lengthState.maxLength + validEnterNum,editText,lengthState);

                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Clears the flag that changeTextColor set, so the next change can tint
                        // again.
                        lengthState.spanUpdating = false;
                        int length = editText.getText().length();
                        FileLogger.debug(TAG, "createLongTextChooserDialog:afterTextChanged validEnterNum=" + 
                        validEnterNum + ",totalEnterNum=" + totalEnterNum + ",otherNum=" + otherNum + ",length=" + length);
                        if (bNeedCount && (length >= 0)) { // 左上角提示信息变化
                            // The counter leaves line breaks out. Example: "ab\ncd" with a limit
                            // of 3 gives 5 - 1 = 4 and shows a tinted 4 followed by "/3".
                            String lengthText = Integer.toString(length - totalEnterNum);
                            if (length - totalEnterNum > lengthState.maxLength){
                                lengthText = "<font color=\"#DD4F4F\">" + (length - totalEnterNum) + "</font>";
                            }
                            tv.setText(Html.fromHtml(lengthText + "/" + lengthState.maxLength));
                        }
                        if(length > 0){
                            clearButton.setVisibility(View.VISIBLE);
                        }else{
                            clearButton.setVisibility(View.GONE);
                        }
                    }
                });

                // The left action bar button closes only the edit dialog; the picker stays open
                // underneath.
                editDialog.setLeftClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editDialog.dismiss();
                    }
                });
                // Confirm writes the typed text under keyNameCopy with save on and compares it
                // with textCopy, not with the text that was in the editor when it opened.
                editDialog.setRightClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String textNew = editText.getText().toString();
                        boolean dataChanged = updateCostomizeTextLoginData(textCopy, textNew, keyNameCopy, true);

                        if (dataChanged) {
                            // 只要需要更新，就更新
                            DataManager.getInstance().requestRefresh();
                        }

                        editDialog.dismiss();
                        // The window animation is switched before the dismiss, so the picker
                        // leaves with the sideways animation of the editor instead of its own
                        // bottom one.
                        dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut); // 设置窗口弹出动画
                        dialog.dismiss();
                    }
                });
                // The editor layout is added at full width and wrapped height.
                editDialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                editDialog.getWindow().setWindowAnimations(R.style.animRightInAndOut); // 设置窗口弹出动画
                editDialog.show();
            }
        });

        // Recommendation list with a header row: position 0 is the header and position n shows
        // item n-1. Two view types stop the list from recycling a header view into an item row or
        // the other way round.
        class TextListAdapter extends BaseAdapter {
            private Context mContext;
            private List<String> mItems;
            private LayoutInflater mInflater;

            class ItemHolder {
                ViewGroup container;
                TextView text;
            }

            private static final int TYPE_HEADER = 0;
            private static final int TYPE_ITEM = 1;

            public TextListAdapter(Context context, List<String> items) {
                super();
                mContext = context;
                mItems = items;
                mInflater = LayoutInflater.from(mContext);
            }

            @Override
            public int getCount() {
                // One row more than the items, for the header, so an empty list still shows the
                // header.
                return mItems.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                // Position 1 maps to item 0. getView calls this only for item rows, so position 0
                // is never asked for here.
                return mItems.get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                // Drives both which layout getView inflates and which recycled view the list hands
                // back.
                return position == 0 ? TYPE_HEADER : TYPE_ITEM;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ItemHolder holder;
                // A recycled view already has the right layout because the view types keep headers
                // and items apart.
                View view = convertView;
                if (view == null) {
                    holder = new ItemHolder();
                    if (getItemViewType(position) == TYPE_HEADER) {
                        view = mInflater.inflate(R.layout.wm_chooser_long_text_list_header, null);

                        holder.text = (TextView) view.findViewById(R.id.header);
                    } else {
                        view = mInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);

                        holder.text = (TextView) view.findViewById(R.id.text_item);
                        holder.container = (ViewGroup) view.findViewById(R.id.container);
                    }
                    view.setTag(holder);
                } 
                // The holder is read back from the tag in both branches, so new and recycled views
                // take the same path from here.
                holder = (ItemHolder) view.getTag();
                
                if (getItemViewType(position) == TYPE_ITEM) {
                    holder.text.setText((String) getItem(position));
                    // Background by position, with count = items + 1: position 1 gets the top
                    // piece and count - 1 the bottom piece. With one item, count is 2 and position
                    // 1 takes the top branch first. With three items, positions 1, 2 and 3 get
                    // top, middle and bottom.
                    int count = getCount();
                    if (count == 1) {
                        holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
                    } else if (position == 1) {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
                    } else if (position == count - 1) {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
                    } else {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
                    }
                }
                return view;
            }
        }
        // The adapter and the click handler index the same recomments list.
        list.setAdapter(new TextListAdapter(context, recomments));

        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is ignored.
                if (position > 0) {
                    String text = recomments.get(position - 1);
                    // A tapped recommendation is saved like typed text and is compared with the
                    // starting text first.
                    boolean dataChanged = updateCostomizeTextLoginData(textCopy, text, keyNameCopy, true);

                    if (dataChanged) {
                        // 只要需要更新，就更新
                        DataManager.getInstance().requestRefresh();
                    }
                    Log.v(TAG, "onItemClick, position:" + position + "|text:" + text);
                    dialog.dismiss();
                }
            }
        });
        // The picker content is added at full width and wrapped height.
        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The right action bar button only closes the picker, without writing anything.
        dialog.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The picker slides in from the bottom; a commit from the edit dialog switches this to the
        // sideways animation just before closing.
        dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut); // 设置窗口弹出动画

        return dialog;
    } 
    
    /**
     * Mutable holder for a count that checkTitlebarProgress changes under a lock.
     */
    static class ProgressCounter {
        int count;
    }
    
    /**
     * Adds one when showProgress is true and removes one otherwise, then logs the new value. The
     * lock is the ProgressCounter class object, so every counter shares it. Nothing clamps the
     * value: two shows and three hides leave -1.
     */
    private static void checkTitlebarProgress(TitleBarView titleBar, ProgressCounter counter, boolean showProgress) {
        synchronized (ProgressCounter.class) {
            if (showProgress) {
                ++counter.count;
                FileLogger.debug(TAG, "[xkDebug] count++ =" + counter.count);
            } else {
                --counter.count;
                FileLogger.debug(TAG, "[xkDebug] count-- =" + counter.count);
            }
        }
    }
    
    /**
     * create full screen grid selector dialog for the watermark scenes.
     * 
     * @param context
     * @param msg
     * @return
     */
    @SuppressLint("NewApi")
	public static Dialog createFullScreenGridChooserDialog(Context context, Message msg) {
        // Full-screen grid of scene images for the current template. A KeyClickInfo in msg.obj
        // gives the key name and click type, and click type 14 makes the grid a time-enum picker.
        // When the template has no scene data it sends an error report and returns null.
        // Foreground bitmaps are cached by position in an LruCache whose evicted entries are
        // recycled. A tap stores the chosen scene and closes the grid, or does nothing when the
        // scene image cannot be read.
        final String sid = WatermarkDataManager.getInstance().getCurrentSid();
        // A plain Dialog with FLAG_FULLSCREEN, so the status bar is hidden while the grid shows.
        final Dialog dialog = new Dialog(context, R.style.styleableDialogTheme);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int keyType = -1;
        KeyClickInfo keyInfo = null;
        String key = null;
        // Without a KeyClickInfo, key stays null and keyName becomes empty.
        if (msg.obj != null && msg.obj instanceof KeyClickInfo) {
            keyInfo = (KeyClickInfo) msg.obj;
            keyType = keyInfo.clickType;
            key = keyInfo.keyName;
        }
        final String keyName = keyInfo != null ? keyInfo.keyName : "";
        final boolean isTimeEnumPicker = (keyType == 14);
        // The window attributes are set to fill the screen in both directions.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = LayoutParams.MATCH_PARENT; // 宽度设置为全屏
        p.height = LayoutParams.MATCH_PARENT;
        
        // Both values are pixel sizes. imageSizeInDp is used for background layers and plain
        // images, layoutImageSizeInDp for images drawn over a background.
        final int imageSizeInDp = context.getResources().getDimensionPixelSize(R.dimen.wm_chooser_grid_item_image_size);
        final int layoutImageSizeInDp = context.getResources().getDimensionPixelSize((R.dimen.wm_chooser_grid_item_layout_image_size));
        View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_grid, null);
        // Any action bar item closes the grid, but only when it is still showing.
        final Dialog dialogRef = dialog;
        ((ActionBar) layout.findViewById(R.id.id_action_bar)).setActionListener(new ActionBar.ActionListener() {
            @Override
            public void onActionItemClick(int position, int actionId, View view) {
                if (dialogRef != null && dialogRef.isShowing()) {
                    dialogRef.dismiss();
                }
            }

        });

        // The logical dictionary key is the first element that Util.matchLogicKeyName returns for
        // the key name.
        final String keyValue = Util.matchLogicKeyName(String.valueOf(keyName))[0];
        final ArrayList<SceneItem> dataSource = DataManager.getInstance().getWaterMarkSceneData(sid);
        // String.valueOf turns a missing value into the text "null", which matches no scene id, so
        // nothing is preselected.
        String tmp = String.valueOf(WaterMarkDictionary.getInstance().getSingleLogicData(keyValue));
        String prefValue = tmp;
        // The time-enum picker reads the value stored under "mutableWeek" + keyName, and the
        // selection is matched against that instead.
        if(isTimeEnumPicker){
            String grKey = "mutableWeek" + keyName;
            tmp = String.valueOf(WaterMarkDictionary.getInstance().getSingleLogicData(grKey));
            prefValue = tmp;
        }
        // Missing or empty scene data ends here with a report and a null result, so callers must
        // check before showing.
        if (dataSource == null || dataSource.size() == 0) {
        	
        	RqdUtils.sendErrorMsg("[createFullScreenGridChooserDialog] dataSource empty, key:" + keyName + 
        			"|keyType:" + keyName + "|sid:" + sid);
        	return null;
        }
        final GridView grid = (GridView) layout.findViewById(R.id.grid);
        // Two columns before Honeycomb. From Honeycomb on, the GridView's own column count is
        // used, and getCount pads the cells to it.
        int numColum = 2; // 默认的列数
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            numColum = grid.getNumColumns();
        }
        // The capacity is the scene count. LruCache counts each entry as 1 unless sizeOf(key,
        // value) is overridden, so the cache holds at most one bitmap per scene.
        final LruCache<Integer, Bitmap> bitmapCache = new LruCache<Integer, Bitmap>(dataSource.size()) {
            
            @Override
            protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
                // Forwards to the four-argument helper below, which recycles a bitmap only when it
                // was evicted. A value replaced by put or removed by key is not recycled.
                sizeOf(evicted, key, oldValue, newValue);
            }
            
            // A helper that shares its name with LruCache.sizeOf but takes four arguments, so it
            // does not override it and entry sizes stay at 1.
            protected void sizeOf(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {

                super.entryRemoved(evicted, key, oldValue, newValue);
                if(evicted){
                    if(oldValue != null && !oldValue.isRecycled()){
                        oldValue.recycle();
                    }
                }
            }
        };

        class GridAdapter extends BaseAdapter {
            /**
             * Set once any item with a background path is drawn, and never reset. From then on
             * every foreground image in this grid is decoded at layoutImageSizeInDp.
             */
            private boolean hasLayoutImage = false;
            private final Context mContext;
            private final List<SceneItem> mItems;
            private final int mNumColumns;
            /**
             * Scene id of the stored value; only an item with this id keeps its frame foreground.
             */
            private final String mSelectedSceneId;
            private LruCache<Integer, Boolean> mStateCache;

            public GridAdapter(Context context, List<SceneItem> items, int numColumns, String selectedSceneId) {
                mContext = context;
                mItems = items;
                mNumColumns = numColumns;
                mSelectedSceneId = selectedSceneId;
                mStateCache = new LruCache<Integer, Boolean>(items.size());
            }

            @Override
            public int getCount() {
                // 补齐最后一行的空白项
                int size = mItems.size();
                // Pads the last row with blank cells. Example: 5 scenes in 2 columns gives 5 % 2 =
                // 1, so one blank is added for 6 cells; 6 scenes stay at 6.
                if (size == 0) {
                    size = 0;
                } else if (size % mNumColumns != 0) {
                    size += mNumColumns - size % mNumColumns;
                }
                return size;
            }

            @Override
            public Object getItem(int position) {
                // Padding positions return null, which getView draws as a blank cell.
                return position >= mItems.size() ? null : mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                ItemHolder holder;
                if (convertView == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.wm_chooser_grid_item, null);
                    holder = new ItemHolder();
                    holder.image = (ImageView) view.findViewById(R.id.image);
                    holder.label = (TextView) view.findViewById(R.id.label);
                    holder.button = (TextView) view.findViewById(R.id.button);
                    view.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                    view = convertView;
                }
                SceneItem item = (SceneItem) getItem(position);
                FrameLayout frame = (FrameLayout) view;
                boolean isBlankItem = item == null;
                // An item counts as selected only if it has a non-empty scene id equal to
                // mSelectedSceneId; blank cells and items without an id never do.
                boolean isSelected = isBlankItem ? false : TextUtils.isEmpty(item.getSceneId()) ? false : item.getSceneId()
                        .equals(mSelectedSceneId);
                AppLog.debug(TAG, "createFullScreenGridChooserDialog getView, isBlankItem:" + isBlankItem
                        + "|isSelected:" + isSelected);
                if (!isBlankItem) {
                    // A background path is decoded and set behind the image on every getView call,
                    // without going through the cache.
                    if (item.getBgPath() != null && item.getBgPath().length() > 0) {
                        hasLayoutImage = true;
                        Bitmap bgBitmap = BitmapUtils.decodeBGBitmap(context, item, imageSizeInDp);
                        holder.image.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
                    }
                    // Foreground bitmaps are cached by grid position; a miss decodes from the
                    // scene item.
                    Bitmap bitmap = bitmapCache.get(position);
                    if (bitmap == null) {
                        AppLog.debug(TAG, "createFullScreenGridChooserDialog getView bitmap not in cache decode");
                        bitmap = BitmapUtils.decodeBitmap(context, item, hasLayoutImage ? layoutImageSizeInDp : imageSizeInDp);
                    }
                    // With no bitmap, the download button shows over an empty image. Its click
                    // listener does nothing, and its tag holds the image view.
                    if (bitmap == null) {
                        holder.image.setImageBitmap(null);
                        holder.button.setBackgroundResource(R.drawable.btn_icon_download);
                        holder.button.setTag(holder.image);
                        holder.button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        holder.button.setVisibility(View.VISIBLE);
                    } else {
                        // Putting a cached bitmap back also moves it to the recent end of the LRU
                        // order.
                        bitmapCache.put(position, bitmap);
                        holder.image.setImageBitmap(bitmap);
                        holder.button.setVisibility(View.GONE);
                    }
                    holder.label.setText(item.getSceneName());
                    // A selected item keeps whatever foreground its frame already has, and every
                    // other item has it cleared. Frames are recycled, so the clearing matters.
                    if (!isSelected) {
                        frame.setForeground(null);
                    }
                } else {
                    holder.image.setImageBitmap(null);
                    holder.label.setText(null);
                    frame.setForeground(null);
                    holder.button.setVisibility(View.GONE);
                }
                return view;
            }

            class ItemHolder {
                ImageView image;
                TextView button;
                TextView label;
            }
        }
        
        // The adapter's selected id is prefValue, which holds the time-enum value when
        // isTimeEnumPicker.
        GridAdapter adatper = new GridAdapter(context, dataSource, numColum, prefValue);
        grid.setAdapter(adatper);

        final String keyNameCopy = keyName;
        final String keyCopy = key;
        grid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Padding cells have positions at or past the scene count, so tapping them does
                // nothing.
                if (position < dataSource.size()) {
                    // sid is read again at tap time, so the tap acts on the template that is
                    // current then.
                    final String sid = WatermarkDataManager.getInstance().getCurrentSid();
                    WaterMarkDomData strWaterMarkDom = MemoryCacheManager.getInstance().getWatermarkCache().getDom(sid);
                    String strType = WatermarkDataManager.getInstance().getStringParam(sid);
                    // For templates whose string parameter is dynamicFaceExpression, the tapped
                    // position goes into DataManager.sizeArray at the key's index instead of a
                    // scene id, and the cached DOM tree is updated.
                    if("dynamicFaceExpression".equals(strType)){
                        WatermarkDataObserver.getInstance().notifySceneChanged(sid);
                        DataManager.getInstance().sizeArray[DataManager.getInstance().getKeyIndex(keyCopy)] = position;
                        // 更新模板节点树内容
                        if (strWaterMarkDom != null && strWaterMarkDom.rootElement != null) {
                            strWaterMarkDom.rootElement.update();
                        }
                        dialogRef.dismiss();
                    }else{
                        SceneItem data = dataSource.get(position);
                        String before = data.getPicPath();
                        // A tap counts only when the scene's picture file exists and decodes.
                        // Otherwise the handler returns before any write, the grid stays open and
                        // WatermarkShow is not refreshed. The decoded bitmap is used only for this
                        // check.
                        boolean fileExist = WatermarkUtils.isWatermarkFileExist(context, data.getSid(), before); // 先判断文件是否存在
                        if (fileExist) {
                            Bitmap bitmap = BitmapUtils.decodeBitmap(context, data.getSid(), before, 0, new BitmapFactory.Options()); // 解析图片
                            if (bitmap == null) {
                                return;
                            }
                        } else {
                            return;
                        }
                        String sceneId = data.getSceneId();
                        // Scenes without an id are stored by position, counting from 1: position 0
                        // gives "1", because position + 1 is added before the empty string is
                        // appended.
                        if (TextUtils.isEmpty(sceneId)) {
                            sceneId = position + 1 + "";
                        } else {
                            sceneId = data.getSceneId();
                        }
                        // getBgTime supplies the share topic that is passed to the DOM below in
                        // both branches.
                        String mtopic = data.getBgTime();
                        // -- begin 设置水印内容哪一张
                        if (!isTimeEnumPicker) {
                            
                            FileLogger.debug(TAG, "createFullScreenGridChooserDialog onItemClick, sceneId:" 
                            + data.getSceneId() + "|sid:" + data.getSid() + "|logic key:" + keyValue 
                            + "|value:" + sceneId);
                            // updateLogicData changes the live value and saveValue stores it, both
                            // under the logical key.
                            WaterMarkDictionary.getInstance().updateLogicData(keyValue, sceneId);
                            WaterMarkDictionary.getInstance().saveValue(keyValue, sceneId);
                            FileLogger.debug(TAG, "[setOnItemClickListener-!isTimeEnumPicker] " +
                            		       "shareTopic="+mtopic);
                            if(strWaterMarkDom!=null)
                            	strWaterMarkDom.setShareTopicByScene(mtopic);
                            	
                        } else {
                            // For time-enum scenes, the first non-empty array among the picture
                            // paths, text paths and scene urls decides the prefix mutableHour,
                            // mutableWeek or mutableMonth. Its first element is stored under that
                            // prefix + keyName. When all three are empty, nothing is stored, but
                            // the grid still closes.
                            String[] picPathArr = data.getPicPathArray();
                            String timeKey = "mutableHour";
                            if (picPathArr == null || picPathArr.length <= 0) {
                                picPathArr = data.getTxtPathArray();
                                timeKey = "mutableWeek";
                            }

                            if (picPathArr == null || picPathArr.length <= 0) {
                                picPathArr = data.getSceneUrlArray();
                                timeKey = "mutableMonth";
                            }
                            if (picPathArr != null && picPathArr.length > 0) {
                                WaterMarkDictionary.getInstance().updateLogicData(timeKey + keyNameCopy, picPathArr[0]);
                                WaterMarkDictionary.getInstance().saveValue(timeKey + keyNameCopy, picPathArr[0]);
                            }
                            FileLogger.debug(TAG, "[setOnItemClickListener-isTimeEnumPicker] shareTopic="+mtopic);
                            if(strWaterMarkDom!=null)
                            	strWaterMarkDom.setShareTopicByScene(mtopic);
                        }
                        // -- end
                        dialogRef.dismiss();
                    }
                    // The refresh runs after every tap that got past the file check, in both
                    // branches.
                    WatermarkShow.getInstance().refresh();
                }
            }
        });

        // Finds the stored scene: selectedIndex stops at the first matching index, or ends at the
        // size when nothing matches. Example: a match at the third scene gives 2.
        int selectedIndex = 0;
        for (SceneItem data : dataSource) {
            boolean isBlankItem = data == null;
            boolean isSelected = isBlankItem ? false : TextUtils.isEmpty(data.getSceneId()) ? false : data.getSceneId()
                    .equals(tmp);
            if (isSelected) {
                break;
            }
            selectedIndex++;
        }
        AppLog.debug(TAG, "Selected watermark position: " + selectedIndex);
        AppLog.debug(TAG, "Watermark dataSource size: " + dataSource.size());
        AppLog.debug(TAG, "Selected watermark position: " + selectedIndex);
        AppLog.debug(TAG, "Watermark dataSource size: " + dataSource.size());
        if (selectedIndex < dataSource.size()) { // 定位到已选中的项
            // setSelection scrolls the grid so the stored scene is in view; with no match the grid
            // stays at the top.
            grid.setSelection(selectedIndex);
        }

        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        listParams.gravity = Gravity.FILL;
        dialog.addContentView(layout, listParams);
        // On dismiss, evictAll passes evicted = true for each entry, so the helper recycles every
        // cached bitmap; then the memory cache is asked to trim with onLowMemoryTrim2(0).
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(bitmapCache != null){
					bitmapCache.evictAll();
					MemoryCacheManager.getInstance().onLowMemoryTrim2(0);
				}
			}
        });
        // The grid slides in and out from the bottom.
        dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut); // 设置窗口弹出动画
        return dialog;
    }

    /**
     * create full screen list selector dialog for the watermark scenes.
     * 
     * @param context
     * @param msg
     * @return
     */
    public static Dialog createFullScreenListChooserDialog(Context context, Message msg) {
        // Scene chooser shown as a list under an action bar titled with the picker title. Empty
        // scene data falls back to the place chooser for click type 4; otherwise it sends a report
        // and returns null. A tap stores the scene id, or its 1-based position when it has none,
        // under the logical key without saving it, then closes the list and refreshes
        // WatermarkShow.
        KeyClickInfo keyInfo = null;
        String key = null;
        if (msg.obj != null && msg.obj instanceof KeyClickInfo) {
            keyInfo = (KeyClickInfo) msg.obj;
            key = keyInfo.keyName;
        }
        final String keyName = keyInfo != null ? keyInfo.keyName : "";
        final String sid = WatermarkDataManager.getInstance().getCurrentSid();
        // itemType decides whether rows get an image: only "starrating" items decode one.
        final String itemType = DataManager.getInstance().getItemType(sid, keyName);
        final String keyValue = Util.matchLogicKeyName(keyName)[0];
        final ArrayList<SceneItem> dataSource = DataManager.getInstance().getWaterMarkSceneData(sid);
        // As in the grid, a missing value becomes the text "null", so no row gets the selection
        // mark.
        final String prefValue = String.valueOf(WaterMarkDictionary.getInstance().getSingleLogicData(keyValue));
        if (dataSource == null || dataSource.size() == 0) {
            // A place item without scenes chooses among the places found around the fix.
            if (keyInfo != null && keyInfo.clickType == 4) {
                return createPlaceChooserDialog(context, sid, keyName, keyValue);
            }
        	RqdUtils.sendErrorMsg("[createFullScreenListChooserDialog] dataSource empty, key:" + keyName + 
        			"|keyType:" + keyName + "|sid:" + sid);
            return null;
        }
        String title = DataManager.getInstance().getPickerTitle(sid, keyName);
        // The left action bar button closes the list without writing.
        final StyleableDialog dialog = new StyleableDialog(context, 33);
        dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
        dialog.getTopActionBar().setTitle(title);
        dialog.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_list, null);
        // The inflated root itself is the ListView.
        final ListView listView = (ListView) layout;
        // One row per scene. The row whose non-empty scene id equals prefValue shows the selection
        // mark, and all other rows hide it.
        class ImageListAdapter extends BaseAdapter {
            Context mContext;
            List<SceneItem> mItems;
            private final String mSelectedSid;

            public ImageListAdapter(Context context, List<SceneItem> items, String prefValue) {
                super();
                mContext = context;
                mItems = items;
                new LruCache<Integer, Bitmap>(mItems.size());
                mSelectedSid = prefValue;
            }

            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ItemHolder holder;
                View view = convertView;
                if (view == null) {
                    holder = new ItemHolder();

                    view = LayoutInflater.from(mContext).inflate(R.layout.wm_chooser_list_item, null);
                    holder.image = (ImageView) view.findViewById(R.id.image_item);
                    holder.selectImage = (ImageView) view.findViewById(R.id.select_image);

                    view.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }

                // Selection is worked out again on each getView call, so recycled rows never keep
                // an old mark.
                SceneItem data = mItems.get(position);
                boolean isSelected = TextUtils.isEmpty(data.getSceneId()) ? false :
                    data.getSceneId().equals(mSelectedSid);
                if (isSelected) {
                    final ImageView select = holder.selectImage;
                    select.setVisibility(View.VISIBLE);
                } else {
                    final ImageView select = holder.selectImage;
                    select.setVisibility(View.GONE);
                }
                if ("starrating".equals(itemType)){
                    // Decoded on every getView call with no cache, passing 0 as the size argument.
                    Bitmap bitmap = BitmapUtils.decodeBitmap(context, data, 0);
                    holder.image.setImageBitmap(bitmap);
                }
                
                return view;
            }

            class ItemHolder {
                ImageView image;
                ImageView selectImage;
            }
        }
        listView.setAdapter(new ImageListAdapter(context, dataSource, prefValue));
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SceneItem data = dataSource.get(position);
                // Same fallback as the grid: an item without an id at position 2 stores "3".
                String sceneId = TextUtils.isEmpty(data.getSceneId()) ? position + 1 + "" : data.getSceneId();
                // Only updateLogicData is called; unlike the grid, no saveValue follows.
                WaterMarkDictionary.getInstance().updateLogicData(keyValue, sceneId);

                dialog.dismiss();
                WatermarkShow.getInstance().refresh();
            }
        });
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Left margin from the grid margin dimension, and no right margin.
        listParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.wm_chooser_grid_margin_left);
        listParams.rightMargin = 0;
        // Replaces the background color set above with the homepage color.
        dialog.setBackgroundColor(context.getResources().getColor(R.color.homepage_background));
        ActionBar customBar = dialog.getTopActionBar();
        customBar.setHomeIcon(context.getResources().getDrawable(R.drawable.top_back_btn));
        customBar.setBackgroundColor(context.getResources().getColor(R.color.topbar_background));
        dialog.addContentView(layout, listParams);
        TextView mTextview = dialog.getTopActionBar().getTitleView();
        if (null != mTextview) {
            // setTextSize with a bare number uses scaled pixels, so the title is 26sp.
            mTextview.setTextSize(26);
        }
        dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut); // 设置窗口弹出动画

        return dialog;
    }

    /**
     * The places the location lookup found (chosen places nearby first), and a search field that
     * looks a keyword up near the fix (GetPoiInfo); the list follows each lookup through the list
     * handler of DataManager. A chosen place becomes the last chosen location and the shown place,
     * as the result of request 1006 makes it.
     */
    private static Dialog createPlaceChooserDialog(Context context, String sid, String keyName, final String keyValue) {
        // Must be called on a thread with a Looper, since the Handler created below binds to the
        // calling thread.
        final StyleableDialog dialog = new StyleableDialog(context, 33);
        dialog.setBackgroundColor(context.getResources().getColor(R.color.homepage_background));
        dialog.getTopActionBar().setTitle(DataManager.getInstance().getPickerTitle(sid, keyName));
        dialog.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_place, null);
        final EditText search = (EditText) layout.findViewById(R.id.place_search);
        ListView listView = (ListView) layout.findViewById(R.id.place_list);
        // places and names are filled together in the same order, so one list position indexes
        // both.
        final List<LocNameAndType> places = new ArrayList<LocNameAndType>();
        final ArrayAdapter<String> names = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        // reload empties both lists and refills them from the current location list. A
        // CloneNotSupportedException from getLocList is printed and leaves them empty.
        // ArrayAdapter notifies the ListView on each clear and add by default.
        final Runnable reload = new Runnable() {
            @Override
            public void run() {
                places.clear();
                names.clear();
                try {
                    places.addAll(DataManager.getInstance().getLocationInfo().getLocList());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                for (LocNameAndType place : places) {
                    names.add(place.name);
                }
            }
        };
        // The first fill happens before the adapter is attached, so the list opens with the places
        // found so far.
        reload.run();
        listView.setAdapter(names);
        // 10005: a lookup found places.
        DataManager.getInstance().setListHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 10005) {
                    reload.run();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Unhooking on dismiss stops later lookups from reloading a list that is gone.
                DataManager.getInstance().setListHandler(null);
            }
        });
        search.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action starts a lookup for the typed keyword, whatever its id; the
                // result arrives later through the handler as 10005.
                DataManager.getInstance().refreshLocation(search.getText().toString());
                return true;
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocNameAndType place = places.get(position);
                // The order is: remember the place as the last chosen, add it to the history, put
                // its name under the logical key, close, then request a refresh.
                DataManager.getInstance().setLastChosenLocInfo(place);
                DataManager.getInstance().addUserHistoryLocation(place);
                WaterMarkDictionary.getInstance().updateLogicData(keyValue, place.name);
                dialog.dismiss();
                DataManager.getInstance().requestRefresh();
            }
        });
        dialog.addContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);
        return dialog;
    }

    /**
     * Picker for a lyric sentence paired with a title stored under "lyricTitle". The limits come
     * straight from the item: height for the sentence and type for the title, with no counter
     * offset. Sentence and title recommendations are paired by index into "【title】sentence"
     * entries; the list shows wrapped copies, and a tap splits the raw entry back into its two
     * parts. The edit dialog hides the sentence's first line break and puts a leading one back on
     * save.
     */
    public static Dialog createLyricsChooserDialog(final Context context, Object obj) {
        final LengthState sentenceLengthState = new LengthState();
        final LengthState lyricsNameLengthState = new LengthState();

        WatermarkItem2 setting = null;
        if ((obj != null) && (obj instanceof WatermarkItem2)) {
            setting = (WatermarkItem2) obj;
            sentenceLengthState.maxLength = setting.height;
            lyricsNameLengthState.maxLength = setting.type;
        }

        final String propKeyName = setting == null ? "" : setting.keyName;
        String defaultTxtValue = setting == null ? "" : setting.sid;
        final int textLength = defaultTxtValue.length() < 0 ? 0 : defaultTxtValue.length();

        String sid = WatermarkDataManager.getInstance().getCurrentSid();
        List<String> recommends = DataManager.getInstance().getWatermarkRecomData(sid, "", propKeyName);
        List<String> languageRecommends = DataManager.getInstance().getWatermarkRecomData(sid, "", "lyricTitle");
        // Example: three sentence recommendations and two titles give two composed entries.
        final List<String> dialectRecommends = composeRecommends(recommends, languageRecommends);
        // The starting title comes from the customized words, then from the dictionary, then from
        // the first title recommendation; a found value is cut to the title limit.
        final String sentenceNameDef = getFrontValue("lyricTitle",
                lyricsNameLengthState.maxLength, languageRecommends);
        final int sentenceNameLength = sentenceNameDef.length() < 0 ? 0 : sentenceNameDef.length();
        final StyleableDialog dialog = new StyleableDialog(context, 289);
        dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));

        View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_dialect_text, null);
        final TextView textItem = (TextView) layout.findViewById(R.id.text_item);
        final TextView btnTextEdit = (TextView) layout.findViewById(R.id.btn_text_edit);
        View editor = layout.findViewById(R.id.editor);
        ListView list = (ListView) layout.findViewById(android.R.id.list);
        final FrameLayout container = (FrameLayout) layout.findViewById(R.id.container);

        // Same shadow rule as the long-text picker.
        list.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    if (view.getChildAt(0) != null && view.getChildAt(0).getTop() < 0) {
                        if (container.getForeground() == null)
                            container.setForeground(context.getResources().getDrawable(
                                    R.drawable.long_text_chooser_text_shadow));
                    } else if (container.getForeground() != null) {
                        container.setForeground(null);
                    }
                } else {
                    if (container.getForeground() == null)
                        container.setForeground(context.getResources().getDrawable(
                                R.drawable.long_text_chooser_text_shadow));
                }
            }
        });
        // The row shows the stored sentence after its title in brackets: title "A" and sentence
        // "xyz" give "【A】xyz".
        textItem.setText(composeRecommend(defaultTxtValue, sentenceNameDef));

        final String sentenceCopy = defaultTxtValue;
        final String sentenceNameCopy = sentenceNameDef;
        final String keyName = propKeyName;
        editor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built anew on each tap, from the values captured when the picker was built.
                final StyleableDialog editDialog = new StyleableDialog(context, 289);
                editDialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
                dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));

                View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_lyrics_text_edit, null);

                final EditText sentenceEditText = (EditText) layout.findViewById(R.id.edit_lyrics);
                // Removes only the first line break: "\nline1\nline2" becomes "line1\nline2".
                String updatedDefaultTxtValue = replaceStringFirstWrapSign(sentenceCopy);
                final int udpatedTextLength = updatedDefaultTxtValue.length() < 0 ? 0 : updatedDefaultTxtValue.length();
                sentenceEditText.setText(updatedDefaultTxtValue);
                sentenceEditText.setSelection(udpatedTextLength);
                
                final EditText languageNameEditText = (EditText) layout.findViewById(R.id.edit_lyrics_name);
                languageNameEditText.setText(sentenceNameDef);
                languageNameEditText.setSelection(sentenceNameLength);
                final ImageView languageNameClearButton = (ImageView) layout.findViewById(R.id.btn_clear_name);
                languageNameClearButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        languageNameEditText.setText("");
                    }
                });
                if(sentenceNameLength > 0){
                    languageNameClearButton.setVisibility(View.VISIBLE);
                }else{
                    languageNameClearButton.setVisibility(View.GONE);
                }
                final TextView sentenceLabel = (TextView) layout.findViewById(R.id.label);
                
                // The sentence counter starts from textLength, the length of the stored sentence
                // before its first line break was removed.
                String sentenceString = Integer.toString(textLength);
                if (textLength > sentenceLengthState.maxLength){
                    sentenceString = "<font color=\"#DD4F4F\">" + textLength + "</font>";
                }
                sentenceLabel.setText(Html.fromHtml(sentenceString + "/" + sentenceLengthState.maxLength));
                
                String sentenceNameString = Integer.toString(sentenceNameLength);
                if (sentenceNameLength > lyricsNameLengthState.maxLength){
                    sentenceNameString = "<font color=\"#DD4F4F\">" + sentenceNameLength + "</font>";
                }
                final TextView languageNameLabel = (TextView) layout.findViewById(R.id.name_count_label);
                languageNameLabel.setText(Html.fromHtml(sentenceNameString + "/" + lyricsNameLengthState.maxLength));
                
                final ImageView clearButton = (ImageView) layout.findViewById(R.id.btn_clear);
                clearButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sentenceEditText.setText("");
                    }
                });
                if(textLength > 0){
                    clearButton.setVisibility(View.VISIBLE);
                }else{
                    clearButton.setVisibility(View.GONE);
                }
                
                sentenceEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // isFocused is checked, so the counter is redrawn when the field gains
                        // focus and not when it loses it.
                        if(v.isFocused()){
                            sentenceLengthState.spanUpdating = false;
                            int length = sentenceEditText.getText().length();
                            if (length >= 0) { // 左侧当前内容长度提示信息变化
                                String lengthText = Integer.toString(length);
                                if (length > sentenceLengthState.maxLength){
                                    lengthText = "<font color=\"#DD4F4F\">" + lengthText + "</font>";
                                }
                                sentenceLabel.setText(Html.fromHtml(lengthText + "/" + sentenceLengthState.maxLength));
                            }
                            clearButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                });
                sentenceEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // There is no counter flag in this dialog, so tinting applies whenever the
                        // text reaches the limit.
                        if (s.length() >= sentenceLengthState.maxLength) {
                            changeTextColor(context, s, sentenceLengthState.maxLength, sentenceEditText, sentenceLengthState);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        sentenceLengthState.spanUpdating = false;
                        int length = sentenceEditText.getText().length();
                        if (length >= 0) { // 左侧当前内容长度提示信息变化
                            String lengthText = Integer.toString(length);
                            if (length > sentenceLengthState.maxLength){
                                lengthText = "<font color=\"#DD4F4F\">" + lengthText + "</font>";
                            }
                            sentenceLabel.setText(Html.fromHtml(lengthText + "/" + sentenceLengthState.maxLength));
                        }
                        clearButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
                    }
                });
                
                languageNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(v.isFocused()){
                            // The title field redraws its own counter through updateLengthTip when
                            // it gains focus.
                            updateLengthTip(lyricsNameLengthState, languageNameEditText, languageNameLabel, "#DD4F4F");
                        }
                    }
                });
                languageNameEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.length() >= lyricsNameLengthState.maxLength) {
                            changeTextColor(context, s, lyricsNameLengthState.maxLength, languageNameEditText, lyricsNameLengthState);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        updateLengthTip(lyricsNameLengthState, languageNameEditText, languageNameLabel, "#DD4F4F");
                        
                        int length = languageNameEditText.getText().length();
                        languageNameClearButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
                    }
                });
                editDialog.setLeftClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editDialog.dismiss();
                    }
                });
                editDialog.setRightClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A leading line break is put back: "hi" is saved as "\nhi". Empty input
                        // stays empty.
                        String newSentence = addStringFirstWrapSign(sentenceEditText.getText().toString());
                        boolean sentenceChanged = false;
                        // Empty or whitespace-only input leaves the sentence as it was. The title
                        // below follows the same rule.
                        if(!TextUtils.isEmpty(newSentence) && !TextUtils.isEmpty(newSentence.trim())){
                            sentenceChanged = updateCostomizeTextLoginData(sentenceCopy, newSentence, propKeyName, true);
                        }
                        
                        boolean languageNameChanged = false;
                        String newName = languageNameEditText.getText().toString();
                        if(!TextUtils.isEmpty(newName) && !TextUtils.isEmpty(newName.trim())){
                            languageNameChanged = updateCostomizeTextLoginData(sentenceNameCopy, newName,
                                    "lyricTitle", true);
                        }
                        
                        // One refresh covers both writes.
                        if (sentenceChanged || languageNameChanged) {
                            // 只要需要更新，就更新
                            DataManager.getInstance().requestRefresh();
                        }
                        editDialog.dismiss();
                        dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut); // 设置窗口弹出动画
                        dialog.dismiss();
                    }
                });
                editDialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                editDialog.getWindow().setWindowAnimations(R.style.animRightInAndOut); // 设置窗口弹出动画
                editDialog.show();
            }
        });

        // The wrapped copies are only for display; clicks read dialectRecommends at the same
        // index.
        List<String> dialectRecommendBakes = parse2WrapedStrings(dialectRecommends);
        // Same header-plus-items layout as the long-text list, with the lyric header.
        class RecommendAdapter extends BaseAdapter {
            private Context mContext;
            private List<String> mItems;
            private LayoutInflater mInflater;

            class ItemHolder {
                ViewGroup container;
                TextView text;
            }

            private static final int TYPE_HEADER = 0;
            private static final int TYPE_ITEM = 1;

            public RecommendAdapter(Context context, List<String> items) {
                super();
                mContext = context;
                mItems = items;
                mInflater = LayoutInflater.from(mContext);
            }

            @Override
            public int getCount() {
                return mItems.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                return position == 0 ? TYPE_HEADER : TYPE_ITEM;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ItemHolder holder;
                View view = convertView;
                if (view == null) {
                    holder = new ItemHolder();
                    if (getItemViewType(position) == TYPE_HEADER) {
                        view = mInflater.inflate(R.layout.wm_chooser_lyrics_list_header, null);

                        holder.text = (TextView) view.findViewById(R.id.header);
                    } else {
                        view = mInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);

                        holder.text = (TextView) view.findViewById(R.id.text_item);
                        holder.container = (ViewGroup) view.findViewById(R.id.container);
                    }
                    view.setTag(holder);
                } 
                holder = (ItemHolder) view.getTag();
                if (getItemViewType(position) == TYPE_ITEM) {
                    holder.text.setText((String) getItem(position));
                    int count = getCount();
                    if (count == 1) {
                        holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
                    } else if (position == 1) {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
                    } else if (position == count - 1) {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
                    } else {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
                    }
                }
                return view;
            }
        }

        list.setAdapter(new RecommendAdapter(context, dialectRecommendBakes));
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // The click reads the raw composed entry. splitDialect gives the title at
                    // index 0 and the sentence at index 1.
                    String raw = dialectRecommends.get(position - 1);
                    String[] arr = splitDialect(raw);
                    Log.v(TAG, "onItemClick, position:" + position + "|text:" + raw);
                    
                    // The sentence is unwrapped before it is compared and saved, so the stored
                    // text does not keep the display wrapping.
                    String sentenceText = WatermarkShow.getInstance().unwrapText(arr[1]);
                    boolean sentenceChanged = updateCostomizeTextLoginData(sentenceCopy, sentenceText, keyName, true);
                    boolean languageNameChanged = updateCostomizeTextLoginData(sentenceNameCopy, arr[0], 
                            "lyricTitle", true);

                    if (sentenceChanged || languageNameChanged) {
                        // 只要需要更新，就更新
                        DataManager.getInstance().requestRefresh();
                    }
                    dialog.dismiss();
                }
            }

        });
        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut); // 设置窗口弹出动画

        return dialog;
    }
    
    /**
     * Applies WatermarkShow.wrapText to each entry, in order, into a new list of the same size.
     */
    private static List<String> parse2WrapedStrings(List<String> s) {
        List<String> ret = new ArrayList<String>();
        for (String str : s) {
            ret.add(WatermarkShow.getInstance().wrapText(str));
        }
        return ret;
    }
    
    private static String replaceStringFirstWrapSign(String s) {
        // null or empty gives ""; otherwise only the first line break is dropped.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return s.replaceFirst("\n", "");
    }
    
    private static String addStringFirstWrapSign(String s) {
        // null or empty gives "", so blank input does not become a lone line break.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return "\n" + s;
    }
    
    /**
     * @param valueKey 逻辑关键字
     * @param maxLength 最大长度
     * @param valuePlaceHolders 默认提示值
     * @return value
     */
    private static String getFrontValue(String valueKey, int maxLength, List<String> valuePlaceHolders) {
    	// Looks in the customized words saved by saveCustomizedWords first, then in the
    	// dictionary. If both give null, the first placeholder is used, or "" when there is none.
    	// A found value longer than maxLength is cut: "abcdefg" with 5 gives "abcde". The
    	// placeholder is returned uncut.
    	String strWords = GlobalConfig.getCostomizeWatermarkWords(valueKey);
    	if(null == strWords) {
    		strWords = WaterMarkDictionary.getInstance().getSingleLogicData(valueKey);
    	}
    	String value = "";
        if (strWords == null) {
        	if (valuePlaceHolders != null && valuePlaceHolders.size() > 0) {
        		value = valuePlaceHolders.get(0);
        	}
        } else if (strWords instanceof String) {
        	value = (String) strWords;
            if (value.length() > maxLength) {// 限制长度
                value = value.substring(0, maxLength);
            }
        }
        return value;
    }
    
    /**
     * 方言内容合并: 【xxx】aaaa
     * @param sentences
     * @param languages
     * @return
     */
    private static List<String> composeRecommends(List<String> sentences, List<String> languages){
        // Pairs by index up to the shorter list; entries past that length are dropped.
        int size = Math.min(sentences.size(), languages.size());
        List<String> dialectContents = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            dialectContents.add(i, composeRecommend(sentences.get(i), languages.get(i)));
        }
        return dialectContents;
    }
    
    private static String composeRecommend(String sentence, String language){
        // Name in corner brackets, followed by the sentence.
        return "【" + language + "】" + sentence;
    }
    
    /**
     * 方言内容拆分：
     * 【xxx】aaaa = {"xxx", "aaaa"}
     * @param dialectContent
     * @return
     */
    private static String[] splitDialect(String dialectContent){
        // Splits at "】" and drops the first character of the name part: "【X】abc" gives {"X",
        // "abc"}. The input must contain "】" for index 1 to exist.
        String[] simpleDialects = dialectContent.split("】");
        simpleDialects[0] = simpleDialects[0].substring(1);
        return simpleDialects;
    }
    
    /**
     * Clears the tint flag, then writes "length/max" into the label, putting the length in a font
     * tag with redColor when it is over max: 14 with a max of 12 gives a tinted 14 followed by
     * "/12".
     */
    private static void updateLengthTip(LengthState languageNameLengthState , EditText languageNameEditText , TextView languageNameLabel , String redColor){
        languageNameLengthState.spanUpdating = false;
        int length = languageNameEditText.getText().length();
        if (length >= 0) { // 左侧当前内容长度提示信息变化
            String lengthText = Integer.toString(length);
            if (length > languageNameLengthState.maxLength){
                lengthText = "<font color=\"" + redColor +"\">" + lengthText + "</font>";
            }
            languageNameLabel.setText(Html.fromHtml(lengthText + "/" + languageNameLengthState.maxLength));
        }
    }
    
    /**
     * 生日或者纪念日编辑对话框
     * @param context
     * @param type
     * @return
     */
    public static Dialog createAnniversaryDialog(final Context context, final String type) {
        // Editor for a named date. A baby memorial day ("babymemorialDay") is kept apart from
        // every other type. It starts from the last chosen entry for its type, lets the date be
        // picked and a past entry be taken from a history list, and on confirm stores a new entry
        // stamped with the current time, refreshes, and asks the observer for memorial data.
        final int dialogType = "babymemorialDay".equals(type) ? 1 : 0;
        // Type 1 for a baby memorial day, 0 for anything else.
        final MemorialDayHistoryItem dialogInfoItem = DataManager.getInstance().getLastChosenAnniversary(dialogType);
        final StyleableDialog dialog = new StyleableDialog(context, 33);
        dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
        dialog.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_anniversary, null);

        final EditText eventEditText = (EditText) layout.findViewById(R.id.event_edit_text);
        final TextView dateTextView = (TextView) layout.findViewById(R.id.date_text_view);
        final TextView eventRecord = (TextView) layout.findViewById(R.id.event_record);
        
        dialog.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new item is built from both fields as they stand. The date is the label text,
                // in the picker's year-month-day form or as it was loaded.
                MemorialDayHistoryItem info = new MemorialDayHistoryItem();
                info.name = eventEditText.getText().toString();
                info.date = dateTextView.getText().toString();
                info.updateTime = System.currentTimeMillis();
                DataManager.getInstance().setLastChosenAnniversary(info, dialogType);
                DataManager.getInstance().requestRefresh();
                // 更新节点树
                WatermarkDataObserver.getInstance().requestMemorial();
                dialog.dismiss();
            }
        });

        // 判断是否显示历史记录
        boolean shouldShowHis = DataManager.getInstance().getLatestUsedAnniversaries().size() > 0;
        // Whether the history button shows is decided once, when the dialog is built.
        if (shouldShowHis) {
            eventRecord.setVisibility(View.VISIBLE);
        } else {
            eventRecord.setVisibility(View.GONE);
        }
        
        // A missing item or empty name leaves the field as inflated.
        String name = (dialogInfoItem == null || TextUtils.isEmpty(dialogInfoItem.name)) ? null : dialogInfoItem.name;
        if (!TextUtils.isEmpty(name)) {
            eventEditText.setText(name);
            eventEditText.setSelection(name.length());
        }

        String date = (dialogInfoItem == null || TextUtils.isEmpty(dialogInfoItem.date)) ? null : dialogInfoItem.date;
        if (!TextUtils.isEmpty(date)) {
            dateTextView.setText(date);
        }
        final String dateCopy = date;
        dateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the date stored when this dialog was built, not from one
                // picked since. With no stored date it starts at the current day.
                {
                    Date date = null;
                    try {
                        if (!TextUtils.isEmpty(dateCopy)) {
                            // A date that does not parse is printed and ignored, so the picker
                            // opens at the current day.
                            date = DateUtils.DATE_YYMMDD_FORMAT.parse(dateCopy);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar cal = Calendar.getInstance();
                    if (date != null) {
                        cal.setTime(date);
                    }
                    int year = cal.get(Calendar.YEAR);
                    // Calendar months are 0-based, which matches what DatePickerDialog expects.
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    new DatePickerDialog(context, new OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is 0-based, hence the + 1. Numbers are not zero-padded,
                            // so month index 2 and day 5 are written as "3" and "5".
                            dateTextView.setText(Integer.toString(year) + "-" 
                            		+ Integer.toString(monthOfYear + 1) + "-" 
                            		+ Integer.toString(dayOfMonth));
                        }
                    }, year, month, day).show();
                }
            }
        });
        // 历史记录的显示(列表)
        eventRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This history dialog shadows the outer dialog inside the listener, so the item
                // click below closes only the history list.
                final StyleableDialog dialog = new StyleableDialog(context, 33);
                dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
                dialog.setLeftClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                
                View layout = LayoutInflater.from(context).inflate(R.layout.list, null);
                ListView list = (ListView) layout.findViewById(R.id.list);
                List<MemorialDayHistoryItem> historyItems = DataManager.getInstance().getLatestUsedAnniversaries();
                List<Object> data = new ArrayList<Object>();
                // Type 1 lists only the history. Other types start with a divider and the system
                // suggestion, when there is one.
                switch (dialogType) {
                case 1:
                    break;
                default:
                    // 建议数据
                    MemorialDayHistoryItem sysItem = DataManager.getInstance().getSystemAnniversary();
                    if (sysItem != null) {
                        data.add(new DividerItem());
                        data.add(sysItem);
                    }
                    break;
                }
                
                // The history follows after its own divider.
                if (historyItems != null && historyItems.size() > 0) {
                    data.add(new DividerItem());
                    data.addAll(historyItems);
                }
                FileLogger.debug(TAG, "data size:" + data.size());
                // DataListAdapter receives the context as both its first and its third argument.
                list.setAdapter(new DataListAdapter(context, data, context));
                list.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped entry fills both fields of the editor; nothing is saved until
                        // the editor is confirmed.
                        MemorialDayHistoryItem info = (MemorialDayHistoryItem) parent.getItemAtPosition(position);
                        eventEditText.setText(info.name);
                        dateTextView.setText(info.date);
                        dialog.dismiss();
                    }
                });
                dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut); // 设置窗口弹出动画
                dialog.show();
            }
        });
        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut); // 设置窗口弹出动画

        return dialog;
    }

    /**
     * Per-field counter state: the limit, and spanUpdating, which changeTextColor sets while it
     * rewrites the text and the field's watcher clears.
     */
    static class LengthState {
        int maxLength = -1;
        boolean spanUpdating = false;

        public LengthState() {
            // Starts at 12, replacing the -1 initializer.
            maxLength = TEXT_SELECTOR_DEFAULT_LENGTH;
        }
    }

    /**
     * Writes newText under keyName and its length under keyName + "Length", and reports whether
     * that counts as a change. Empty newText always counts, even when the old text was empty too.
     * A different text is stored with its length: "hi" to "hey" stores "hey" and "3". The same
     * text returns false and writes nothing. text must not be null.
     */
    private static boolean updateCostomizeTextLoginData(String text, String newText, String keyName, boolean save) {
        boolean dataChanged = true;
        // For empty input: clear the saved words when save is set, drop the cached DOM of the
        // current template, then store "" and "0".
        if (TextUtils.isEmpty(newText)){
            if(save) {
                saveCustomizedWords(null,keyName);
            }
            MemoryCacheManager.getInstance().getWatermarkCache().removeDom(WatermarkDataManager.getInstance().getCurrentSid());
            WaterMarkDictionary.getInstance().updateLogicData(keyName, "");
            WaterMarkDictionary.getInstance().updateLogicData(keyName+"Length", "0");
        }else if (!text.equals(newText)) {
            WaterMarkDictionary.getInstance().updateLogicData(keyName, newText);
            WaterMarkDictionary.getInstance().updateLogicData(keyName+"Length", String.valueOf(newText.length()));
            if(save){
                saveCustomizedWords(newText,keyName);
            }
        } else {
            // The only path that reports no change.
            dataChanged = false;
        }
        return dataChanged;
    }

    // 改变输入文本框字数超过最大字符数的字体颜色
    private static void changeTextColor(Context context, CharSequence s, int maxLength, EditText editText, LengthState lengthState) {
        // Rebuilds the field as a SpannableString tinted from maxLength to the end: 15 characters
        // with a limit of 12 tint indices 12 to 14. At or under the limit no span is added, so the
        // rewrite removes an earlier tint. setText fires the watcher again, and the flag makes the
        // nested call do nothing until afterTextChanged clears it.
        if (!lengthState.spanUpdating) {
            lengthState.spanUpdating = true;
            // setText resets the selection, so the cursor position is saved here and restored
            // after the rewrite.
            int selectionEnd = editText.getSelectionEnd();
            SpannableString spanString = new SpannableString(s.toString());
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(
                    R.color.text_too_long_color));
            // The span is added only when the text is longer than the limit.
            if (maxLength < s.toString().length()) {
                spanString.setSpan(span, maxLength, s.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            editText.setText(spanString);
            editText.setSelection(selectionEnd);
        }
    }

    /**
     * 用于修改资料的公用对话框
     * 
     * @param context
     * @param type
     * @param args
     * @return
     */
    public static Dialog createProfileEditDialog(final Context context, String type, Bundle args) {
        // Edits one personal field described by args: keyName is the dictionary key, refKeyName
        // the personal-info key, hint the empty-field hint and maxLen the limit, where 0 means no
        // counter and no tint. The editor always opens empty. On confirm, non-empty text is cut to
        // the limit, saved through saveSpecifiedPersonalInfo under refKeyName and put in the
        // dictionary under keyName; empty input changes nothing.
        final LengthState lengthState = new LengthState();
        String keyName = null == args ? "" : args.getString("keyName");
        String propKeyName = null == args ? "" : args.getString("refKeyName");
        String hint = null == args ? "" : args.getString("hint");
        String defaultTxtValue = WaterMarkDictionary.getInstance().getSingleLogicData(keyName);
        if (TextUtils.isEmpty(defaultTxtValue) && null != args && !TextUtils.isEmpty(args.getString("defaultTxtValue"))) {
            defaultTxtValue = args.getString("defaultTxtValue");
            defaultTxtValue = defaultTxtValue.replaceAll("\n", "");
        }
        if (null != args) {
            // Bundle.getInt returns 0 for a missing maxLen, which turns the counter off.
            lengthState.maxLength = args.getInt("maxLen");
            int keyBoardType = args.getInt("keyBoardType");
        }
        // Whatever was found above, the editor starts blank, so textLength is 0.
        defaultTxtValue = "";
        final int textLength = defaultTxtValue.length() < 0 ? 0 : defaultTxtValue.length();
        String sid;
        sid = WatermarkDataManager.getInstance().getCurrentSid();
        
        final StyleableDialog editDialog = new StyleableDialog(context, 545);
        editDialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
        View layout = null;
        // A limit over 20 gets the long editor layout; any other limit gets the middle one.
        if(20 < lengthState.maxLength){
            layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_long_text_edit, null);
        }else{
            layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_mid_text_edit, null);
        }
        final EditText editText = (EditText) layout.findViewById(R.id.edit_text);
        if (!TextUtils.isEmpty(hint)){
            editText.setHint(hint);
        }
        
        editText.setText(defaultTxtValue);
        editText.setSelection(textLength);
        final TextView label = (TextView) layout.findViewById(R.id.label);
        // A limit of 0 hides the counter, and the watcher checks the same value, so nothing is
        // tinted either.
        if(lengthState.maxLength == 0){
            label.setVisibility(View.GONE);
        }else{
            String lengthString = Integer.toString(textLength);
            if (textLength > lengthState.maxLength){
                lengthString = "<font color=\"#DD4F4F\">" + textLength + "</font>";
            }
            label.setText(Html.fromHtml(lengthString + "/" + lengthState.maxLength));
        }
        
        final ImageView clearButton = (ImageView) layout.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        clearButton.setVisibility(textLength > 0 ? View.VISIBLE:View.GONE);
        
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tints only when there is a limit and the text has reached it.
                if (lengthState.maxLength != 0 && s.length() >= lengthState.maxLength) {
                    changeTextColor(context, s, lengthState.maxLength, editText, lengthState);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = editText.getText().length();
                // The flag is cleared only when the limit is positive. With a limit of 0,
                // changeTextColor is never called, so the flag never gets set.
                if (lengthState.maxLength>0) { // 左侧当前内容长度提示信息变化
                    lengthState.spanUpdating = false;
                    if (length >= 0) {
                        String lengthText = Integer.toString(length);
                        if (length > lengthState.maxLength){
                            lengthText = "<font color=\"#DD4F4F\">" + lengthText + "</font>";
                        }
                        label.setText(Html.fromHtml(lengthText + "/" + lengthState.maxLength));
                    }
                }
                
                clearButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
            }
        });
        editDialog.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        
        final String refKeyName = propKeyName;
        final String mKeyName = keyName;
        editDialog.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String newText = editText.getText().toString();
                // Empty input closes the dialog without saving anything.
                if (!"".equals(newText)) {
                    // Example: a limit of 10 with 14 typed characters keeps the first 10; a limit
                    // of 0 cuts nothing.
                    if (lengthState.maxLength > 0 && lengthState.maxLength < newText.length())
                    {
                        newText = newText.substring(0, lengthState.maxLength);
                    }
                    // The personal info is saved first, then the dictionary value is updated.
                    DataManager.getInstance().saveSpecifiedPersonalInfo(refKeyName, newText);
                    
                    if (!TextUtils.isEmpty(newText)) {
                        WaterMarkDictionary.getInstance().updateLogicData(mKeyName, newText);
                    } else {
                        WatermarkShow.getInstance().refresh();
                    }
                }

                editDialog.dismiss();
            }
        });
        editDialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        editDialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut); // 设置窗口弹出动画
        
        return editDialog;
    }

    /**
     * 方言选择对话框
     * 
     * @param context
     * @param obj
     * @return
     */
    public static Dialog createDialectTextChooserDialog(final Context context, Object obj) {
        // Picker for a dialect sentence paired with a language name stored under
        // "fangyanStrLanguage". The limits are the item's height and type; a value above 1000
        // turns on a counter for that field. Recommendations are paired by index into
        // "【name】sentence" entries and shown as they are; a tap splits one back into both values.
        // One counter label follows whichever field has focus. Writes go through
        // updateCostomizeTextLoginData with save on, and a refresh follows when either value
        // changed.
        final LengthState sentenceLengthState = new LengthState();
        final LengthState languageNameLengthState = new LengthState();
        WatermarkItem2 setting = null;
        if ((obj != null) && (obj instanceof WatermarkItem2)) {
            setting = (WatermarkItem2) obj;
            sentenceLengthState.maxLength = setting.height;
            languageNameLengthState.maxLength = setting.type;
        }

        final boolean bNeedCountSentence = sentenceLengthState.maxLength > 1000;
        // The offset is subtracted only when the value is over 1000: a height of 30 stays 30 with
        // no counter, while 1030 becomes 30 with a counter.
        if (bNeedCountSentence) {
            sentenceLengthState.maxLength -= 1000;
        }
        
        final boolean bNeedCountFangyan = languageNameLengthState.maxLength > 1000;
        if (bNeedCountFangyan) {
            languageNameLengthState.maxLength -= 1000;
        }
        
        final String propKeyName = setting == null ? "" : setting.keyName;
        String defaultTxtValue = setting == null ? "" : setting.sid;
        if (!TextUtils.isEmpty(defaultTxtValue)) {
            defaultTxtValue = defaultTxtValue.replaceAll("\n", "");
        }
        final int textLength = defaultTxtValue.length() < 0 ? 0 : defaultTxtValue.length();
        String sid;
        sid = WatermarkDataManager.getInstance().getCurrentSid();
        
        List<String> recommends = DataManager.getInstance().getWatermarkRecomData(sid, "", propKeyName);
        List<String> languageRecommends = DataManager.getInstance().getWatermarkRecomData(sid, "",
                "fangyanStrLanguage");
        final List<String> dialectRecommends = composeRecommends(recommends, languageRecommends);
        // The starting language comes from the dictionary, then from the first language
        // recommendation, then from a fixed literal.
        final String languageNameDef = getLanguageValue("fangyanStrLanguage",
                languageNameLengthState.maxLength, languageRecommends);

        final int languageNameLength = languageNameDef.length() < 0 ? 0 : languageNameDef.length();
        final StyleableDialog dialog = new StyleableDialog(context, 289);
        dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));

        View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_dialect_text, null);
        final TextView textItem = (TextView) layout.findViewById(R.id.text_item);
        final TextView btnTextEdit = (TextView) layout.findViewById(R.id.btn_text_edit);
        View editor = layout.findViewById(R.id.editor);
        ListView list = (ListView) layout.findViewById(android.R.id.list);
        final FrameLayout container = (FrameLayout) layout.findViewById(R.id.container);

        list.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    if (view.getChildAt(0) != null && view.getChildAt(0).getTop() < 0) {
                        if (container.getForeground() == null)
                            container.setForeground(context.getResources().getDrawable(
                                    R.drawable.long_text_chooser_text_shadow));
                    } else if (container.getForeground() != null) {
                        container.setForeground(null);
                    }
                } else {
                    if (container.getForeground() == null)
                        container.setForeground(context.getResources().getDrawable(
                                R.drawable.long_text_chooser_text_shadow));
                }
            }
        });
        textItem.setText(composeRecommend(defaultTxtValue, languageNameDef));


        final String sentenceCopy = defaultTxtValue;
        final String languageCopy = languageNameDef;
        final String keyName = propKeyName;
        editor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final StyleableDialog editDialog = new StyleableDialog(context, 545);
                editDialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
                dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));

                View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_dialect_text_edit, null);

                final EditText sentenceEdit = (EditText) layout.findViewById(R.id.edit_sentence);
                sentenceEdit.setText(sentenceCopy);
                sentenceEdit.setSelection(textLength);

                final EditText languageEdit = (EditText) layout.findViewById(R.id.edit_language);
                languageEdit.setText(languageCopy);
                languageEdit.setSelection(languageNameLength);

                final TextView label = (TextView) layout.findViewById(R.id.label);

                String lengthStr = Integer.toString(textLength);
                if (textLength > sentenceLengthState.maxLength){
                    lengthStr = "<font color=\"#DD4F4F\">" + textLength + "</font>" ;
                }else {
                    lengthStr = "" + textLength;
                }
                // The label starts with the sentence count, and only when the sentence counter is
                // on.
                if (bNeedCountSentence) {
                    label.setText(Html.fromHtml(lengthStr + "/" + sentenceLengthState.maxLength));
                }
                // The two fields share one label. Gaining focus redraws it for the focused field,
                // even when that field's counter is off.
                sentenceEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(v.isFocused()){
                            // updateLengthTip also clears the sentence field's tint flag.
                            updateLengthTip(sentenceLengthState, sentenceEdit, label, "#DD4F4F");
                        }
                    }
                });
                sentenceEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (bNeedCountSentence && (s.length() >= sentenceLengthState.maxLength)) {
                            changeTextColor(context, s, sentenceLengthState.maxLength, sentenceEdit, sentenceLengthState);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (bNeedCountSentence) {
                            updateLengthTip(sentenceLengthState, sentenceEdit, label, "#DD4F4F");
                        }
                    }
                });
                languageEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(v.isFocused()){
                            updateLengthTip(languageNameLengthState, languageEdit, label, "#DD4F4F");
                        }
                    }
                });
                languageEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (bNeedCountFangyan && (s.length() >= languageNameLengthState.maxLength)) {
                            changeTextColor(context, s, languageNameLengthState.maxLength, languageEdit, languageNameLengthState);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (bNeedCountFangyan) {
                            updateLengthTip(languageNameLengthState, languageEdit, label, "#DD4F4F");
                        }
                    }
                });

                editDialog.setLeftClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editDialog.dismiss();
                    }
                });
                editDialog.setRightClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no blank check here, so clearing a field saves an empty value
                        // for it.
                        boolean sentenceChanged = updateCostomizeTextLoginData(sentenceCopy, sentenceEdit.getText().toString(),
                                keyName, true);
                        boolean languageNameChanged = updateCostomizeTextLoginData(languageCopy, languageEdit.getText()
                                .toString(), "fangyanStrLanguage", true);
                        

                        if (sentenceChanged || languageNameChanged) {
                            // 只要需要更新，就更新
                            DataManager.getInstance().requestRefresh();
                        }
                        editDialog.dismiss();
                        dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut); // 设置窗口弹出动画
                        dialog.dismiss();
                    }
                });
                editDialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                editDialog.getWindow().setWindowAnimations(R.style.animRightInAndOut); // 设置窗口弹出动画
                editDialog.show();
            }
        });

        
        class RecommendAdapter extends BaseAdapter {
            private Context mContext;
            private List<String> mItems;
            private LayoutInflater mInflater;

            class ItemHolder {
                ViewGroup container;
                TextView text;
            }

            private static final int TYPE_HEADER = 0;
            private static final int TYPE_ITEM = 1;

            public RecommendAdapter(Context context, List<String> items) {
                super();
                mContext = context;
                mItems = items;
                mInflater = LayoutInflater.from(mContext);
            }

            @Override
            public int getCount() {
                return mItems.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                return position == 0 ? TYPE_HEADER : TYPE_ITEM;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ItemHolder holder;
                View view = convertView;
                if (view == null) {
                    holder = new ItemHolder();
                    if (getItemViewType(position) == TYPE_HEADER) {
                        view = mInflater.inflate(R.layout.wm_chooser_long_text_list_header, null);

                        holder.text = (TextView) view.findViewById(R.id.header);
                    } else {
                        view = mInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);

                        holder.text = (TextView) view.findViewById(R.id.text_item);
                        holder.container = (ViewGroup) view.findViewById(R.id.container);
                    }
                    view.setTag(holder);
                } 
                holder = (ItemHolder) view.getTag();
                
                if (getItemViewType(position) == TYPE_ITEM) {
                    holder.text.setText((String) getItem(position));
                    int count = getCount();
                    if (count == 1) {
                        holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
                    } else if (position == 1) {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
                    } else if (position == count - 1) {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
                    } else {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
                    }
                }
                return view;
            }
        }

        // Unlike the lyric picker, the rows show the composed entries as they are, the same
        // strings the click reads.
        list.setAdapter(new RecommendAdapter(context, dialectRecommends));
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header; the tapped entry is split into the language at index 0
                // and the sentence at index 1.
                if (position > 0) {
                    String raw = dialectRecommends.get(position - 1);
                    String[] arr = splitDialect(raw);
                    Log.v(TAG, "onItemClick, position:" + position + "|text:" + raw);

                    boolean sentenceChanged = updateCostomizeTextLoginData(sentenceCopy, arr[1], keyName, true);

                    boolean languageNameChanged = updateCostomizeTextLoginData(languageCopy, arr[0],
                            "fangyanStrLanguage", true);
                    
                    if (sentenceChanged || languageNameChanged) {
                        // 只要需要更新，就更新
                        DataManager.getInstance().requestRefresh();
                    }
                    dialog.dismiss();
                }
            }

        });

        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut); // 设置窗口弹出动画

        return dialog;
    }

    /**
     * @param valueKey 逻辑关键字
     * @param maxLength 最大长度
     * @param defaultFangyanValue 默认提示值
     * @return value
     */
    private static String getLanguageValue(String valueKey, int maxLength,
    		List<String> defaultFangyanValue) {
        // The dictionary value comes first. If it is missing, the first recommendation is used, or
        // the fixed literal when there is none. Only a dictionary value longer than maxLength is
        // cut; a recommendation or the literal is returned whole.
        String value = WaterMarkDictionary.getInstance().getSingleLogicData(valueKey);
        if (value == null) {
        	if (defaultFangyanValue != null && defaultFangyanValue.size() > 0) {
        		value = defaultFangyanValue.get(0);
        	}
			if (value == null) {
				value = "上海话";
			}
        } else if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
        return value;
    }

    /**
     * Stores str as the customized words for key in GlobalConfig, or null when str is null or
     * empty; getFrontValue then moves on to the dictionary.
     */
    public static void saveCustomizedWords(String str, String key){
        if (TextUtils.isEmpty(str)) {
        	GlobalConfig.setCostomizeWatermarkWords(key, null);
        } else {
        	GlobalConfig.setCostomizeWatermarkWords(key, str);
        }
    }

    /**
     * Same flow as the long-text picker, but the list holds the lunar term words that
     * DataManager.getLunarTermWords returns for the key, and the edit counter counts raw length
     * with no line-break adjustment. A null word list gives a list with no rows at all, not even
     * the header.
     */
    public static Dialog createLunarWordsTextChooserDialog(final Context context, Object obj) {
        final LengthState lengthState = new LengthState();
        WatermarkItem2 setting = null;
        if ((obj != null) && (obj instanceof WatermarkItem2)) {
            setting = (WatermarkItem2) obj;
            lengthState.maxLength = setting.height;
        }

        // The offset is subtracted only when present, so the limit is never pushed negative here.
        final boolean bNeedCount = lengthState.maxLength > 1000;
        if (bNeedCount) {
            lengthState.maxLength -= 1000;
        }

        final String keyName = setting == null ? "" : setting.keyName;

        String defaultTxtValue = setting == null ? "" : setting.sid;
        if (!TextUtils.isEmpty(defaultTxtValue)) {
            defaultTxtValue = defaultTxtValue.replaceAll("\n", "");
        }

        final int textLength = defaultTxtValue.length() < 0 ? 0 : defaultTxtValue.length();
        String sid = WatermarkDataManager.getInstance().getCurrentSid();
        // May be null; the adapter below handles that case.
        final List<String> recomments = DataManager.getInstance().getLunarTermWords(sid, "", keyName);

        final StyleableDialog dialog = new StyleableDialog(context, 289);
        dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
        View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_long_text, null);
        final TextView textItem = (TextView) layout.findViewById(R.id.text_item);
        final TextView btnTextEdit = (TextView) layout.findViewById(R.id.btn_text_edit);
        View editor = layout.findViewById(R.id.editor);
        ListView list = (ListView) layout.findViewById(android.R.id.list);
        final FrameLayout container = (FrameLayout) layout.findViewById(R.id.container);
        // Same shadow rule as the long-text picker.
        list.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    if (view.getChildAt(0) != null && view.getChildAt(0).getTop() < 0) {
                        if (container.getForeground() == null)
                            container.setForeground(context.getResources().getDrawable(
                                    R.drawable.long_text_chooser_text_shadow));
                    } else if (container.getForeground() != null) {
                        container.setForeground(null);
                    }
                } else {
                    if (container.getForeground() == null)
                        container.setForeground(context.getResources().getDrawable(
                                R.drawable.long_text_chooser_text_shadow));
                }
            }
        });
        textItem.setText(defaultTxtValue);

        final String textCopy = defaultTxtValue;
        final String keyNameCopy = keyName;
        editor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final StyleableDialog editDialog = new StyleableDialog(context, 545);
                editDialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
                dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));

                View layout = LayoutInflater.from(context).inflate(R.layout.wm_chooser_long_text_edit, null);
                final EditText editText = (EditText) layout.findViewById(R.id.edit_text);
                editText.setText(textCopy);
                editText.setSelection(textLength);
                
                final TextView label = (TextView) layout.findViewById(R.id.label);
                // The starting count is the stripped length, tinted when it is over the limit.
                String textLengthString = "" + textLength;
                if (textLength > lengthState.maxLength){
                    textLengthString = "<font color=\"#DD4F4F\">" + textLength + "</font>";
                }
                if (bNeedCount) {
                    label.setText(Html.fromHtml(textLengthString + "/" + lengthState.maxLength));
                }

                final ImageView clearButton = (ImageView) layout.findViewById(R.id.btn_clear);
                clearButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editText.setText("");
                    }
                });
                if(textLength > 0){
                    clearButton.setVisibility(View.VISIBLE);
                }else{
                    clearButton.setVisibility(View.GONE);
                }
                
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (bNeedCount && (s.length() >= lengthState.maxLength)) {
                            changeTextColor(context, s, lengthState.maxLength, editText, lengthState);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        lengthState.spanUpdating = false;
                        int length = editText.getText().length();
                        if (bNeedCount && (length >= 0)) { // 左上角提示信息变化
                            String lengthText = Integer.toString(length);
                            if (length > lengthState.maxLength){
                                lengthText = "<font color=\"#DD4F4F\">" + lengthText + "</font>";
                            }
                            label.setText(Html.fromHtml(lengthText + "/" + lengthState.maxLength));
                        }
                        if(length > 0){
                            clearButton.setVisibility(View.VISIBLE);
                        }else{
                            clearButton.setVisibility(View.GONE);
                        }
                    }
                });

                editDialog.setLeftClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editDialog.dismiss();
                    }
                });
                editDialog.setRightClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String textNew = editText.getText().toString();
                        boolean dataChanged = updateCostomizeTextLoginData(textCopy, textNew, keyNameCopy, true);

                        if (dataChanged) {
                            // 只要需要更新，就更新
                            DataManager.getInstance().requestRefresh();
                        }
                        editDialog.dismiss();
                        dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut); // 设置窗口弹出动画
                        dialog.dismiss();
                    }
                });
                editDialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                editDialog.getWindow().setWindowAnimations(R.style.animRightInAndOut); // 设置窗口弹出动画
                editDialog.show();
            }
        });

        class TextListAdapter extends BaseAdapter {
            private Context mContext;
            private List<String> mItems;
            private LayoutInflater mInflater;

            class ItemHolder {
                ViewGroup container;
                TextView text;
            }

            private static final int TYPE_HEADER = 0;
            private static final int TYPE_ITEM = 1;

            public TextListAdapter(Context context, List<String> items) {
                super();
                mContext = context;
                mItems = items;
                mInflater = LayoutInflater.from(mContext);
            }

            @Override
            public int getCount() {
                // A null list gives 0 rows, header included.
                return mItems == null ? 0 : mItems.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return mItems == null ? null : mItems.get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                return position == 0 ? TYPE_HEADER : TYPE_ITEM;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ItemHolder holder;
                View view = convertView;
                if (view == null) {
                    holder = new ItemHolder();
                    if (getItemViewType(position) == TYPE_HEADER) {
                        view = mInflater.inflate(R.layout.wm_chooser_long_text_list_header, null);

                        holder.text = (TextView) view.findViewById(R.id.header);
                    } else {
                        view = mInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);

                        holder.text = (TextView) view.findViewById(R.id.text_item);
                        holder.container = (ViewGroup) view.findViewById(R.id.container);
                    }
                    view.setTag(holder);
                } 
                holder = (ItemHolder) view.getTag();
                
                if (getItemViewType(position) == TYPE_ITEM) {
                    holder.text.setText((String) getItem(position));
                    int count = getCount();
                    if (count == 1) {
                        holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
                    } else if (position == 1) {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
                    } else if (position == count - 1) {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
                    } else {
                        holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
                    }
                }
                return view;
            }
        }
        list.setAdapter(new TextListAdapter(context, recomments));

        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    String text = recomments.get(position - 1);
                    boolean dataChanged = updateCostomizeTextLoginData(textCopy, text, keyNameCopy, true);

                    if (dataChanged) {
                        // 只要需要更新，就更新
                        DataManager.getInstance().requestRefresh();
                    }
                    Log.v(TAG, "onItemClick, position:" + position + "|text:" + text);
                    dialog.dismiss();
                }
            }
        });
        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut); // 设置窗口弹出动画

        return dialog;
    } 
    
	/**
	 * Shows a cancelable confirmation. The button set as negative carries the exit_yes text and
	 * does the work, while the positive exit_no button only closes the alert. Confirming runs the
	 * listener, starts intent without the splash screen when MajorActivity is not running, then
	 * calls GalleryAppImpl.finishAllActivities.
	 */
	public static void createGoHomeDialog(final Activity activity, 
			 final Intent intent, final HomeDialogClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.go_home_prompt_message);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.exit_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (null != listener) {
							listener.positiveButtonOnClick();
						}
						// When MajorActivity is reported running, no new activity is started.
						if (!MajorActivity.activityRunning){
							intent.putExtra("showSplashScreen", false); // 不显示启动画面
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_left_out);
						}
						// Runs on both branches, after any new start, so the started activity is
						// already requested before the others finish.
						GalleryAppImpl.finishAllActivities();
					}
				});
		// A null listener just closes the alert.
		builder.setPositiveButton(R.string.exit_no, null);

		AlertDialog alert = builder.create();
		alert.show();
	}

   /**
    * 下载水印图片。ImageView 显示图片，TextView 用来显示进度，SceneItem 包含水印资源。
    * TextView 的背景是动画，它的 setVisibility 状态在 onPostExecute 里面设置。
     */
    static class ImageLoadTask extends AsyncTask<Integer, Void, Integer> {
        /**
         * Run with execute(cacheKey, sampleSize). The background step resolves the scene item
         * through DataManager and records both numbers. onPostExecute decodes the picture on the
         * UI thread, but only while the dialog is showing; it caches the bitmap under cacheKey and
         * hides the progress view when decoding worked.
         */
        private ImageView imageView;
        //显示下载进度的TextView
        private TextView textView;
        private SceneItem sceneItem;
        
        /**
         * When this dialog is gone or hidden, the result is dropped without touching the views.
         */
        private Dialog dialog;
        private Context context;
        /**
         * May be null, in which case the bitmap is shown but not cached.
         */
        private LruCache<Integer, Bitmap> cache;
        /**
         * sampleSize and cacheKey are filled in by loadImage from the execute arguments.
         */
        private int sampleSize;
        private int cacheKey;
        
        
        @Override
        protected Integer doInBackground(Integer... params) {
            return loadImage(params);
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            showImage(result);
        }
        
        /**
         * The constructor leaves sampleSize and cacheKey unset; they come from execute.
         */
        ImageLoadTask(ImageView imageView, TextView textView, SceneItem sceneItem, Dialog dialog, LruCache<Integer, Bitmap> cache, 
        		Context context) {
            this.imageView = imageView;
            this.textView = textView;
            this.sceneItem = sceneItem;
            this.dialog = dialog;
            this.cache = cache;
            this.context = context;
        }
        
        @Override
        @SuppressLint("NewApi")
        protected void onPreExecute() {
            // 获取进度条背景图片资源
            super.onPreExecute();
            // The progress background must be an AnimationDrawable, or the cast fails.
            AnimationDrawable drawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.btn_icon_downloading);
            // setBackground exists from Jelly Bean on; earlier versions use setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                textView.setBackground(drawable);
            }else{
                textView.setBackgroundDrawable(drawable);
            }
            drawable.start();
            textView.setText(null);
        }
        
        /**
         * Runs on the worker thread. params[0] is the cache key and params[1] the sample size, so
         * fewer than two arguments throw. It returns 100, which showImage receives as count.
         */
        protected Integer loadImage(Integer... params) {
            sceneItem = DataManager.getInstance().resolveKey(sceneItem);
            
            cacheKey = params[0];
            sampleSize = params[1];
            
            return 100;
        }
        
        protected void showImage(Integer count) {
            // Called from onPostExecute, so it runs on the UI thread; AsyncTask's own
            // onPostExecute does nothing.
            super.onPostExecute(count);

            // Only a dialog that is still showing gets the result.
            if(dialog != null && dialog.isShowing()){
                Bitmap bitmap = null;
                Log.v(TAG, "decodeBitmap download finish, path:" + sceneItem.getPicPath());
                if (imageView != null) {
                    // Decodes with the sample size from execute and null options.
                    bitmap = BitmapUtils.decodeBitmap(context, sceneItem.getSid(), sceneItem.getPicPath(), sampleSize, null);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        if (cache != null && bitmap != null) {
                            cache.put(cacheKey, bitmap);
                        }
                    }
                }
                Drawable d = textView.getBackground();
                // The animation is stopped whether or not decoding worked.
                if(d != null && d instanceof AnimationDrawable){
                    ((AnimationDrawable)d).stop();
                }
                // The progress view stays visible only when no bitmap came out.
                textView.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
            }
        }
    }
}
