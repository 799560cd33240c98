/*
 * Shows the newest saved face images from the emotion face directory in a grid. The user can open
 * one, return its path to the caller, or select several and delete them. onCreate reads the launch
 * extras and starts a background scan that fills faceList. A handler message then builds the
 * adapter on the main thread, and only after that can edit mode start. In edit mode, taps toggle
 * positions kept both in selectedPositions and in the adapter, and updateBottomBar and
 * updateEmptyState redraw the buttons from those counts.
 */
package com.tencent.demotionsticker.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.demotionsticker.EmotionManager;
import com.tencent.demotionsticker.ui.DemotionFragmentActivity;
import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.mojime.R;
import com.tencent.zebra.ui.common.GridViewExt;
import com.tencent.zebra.ui.common.PhotoGridAdapter;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryFaceActivity  extends Activity implements OnClickListener {

	public static final String INTENT_KEY_NEED_DATA_BACK = "intent_key_need_data_back";
	public static final String INTENT_KEY_FACE_PATH = "intent_key_face_path";

	/**
	 * Result code sent with setResult when the caller asked for data back; the chosen path travels
	 * under INTENT_KEY_FACE_PATH.
	 */
	public static final int RESULT_CODE_FACE_SELECTED = 0xffcd;
	public static final int REQUEST_CODE_PREVIEW = 0x22a;
	/**
	 * Upper bound on directory entries kept by sortAndLimitFiles, counted before the image and
	 * outline filters, so the grid can show fewer than this even when more qualifying files exist.
	 */
	public static final int MAX_FACE_COUNT = 40;

	private RelativeLayout bottomBar;
	private Button selectAllBtn;
	private Button deleteBtn;
	private ImageView cancelBtn;
	private ImageView cancelRightBtn;
	private ImageView editBtn;

	private GridViewExt gridView;

	private TextView titleTv;
	private TextView emptyTipView;

	/**
	 * Absolute paths of the listed faces, newest first; the adapter is built on this same list, so
	 * grid positions index it directly.
	 */
	private List<String> faceList = new ArrayList<String>();
	private PhotoGridAdapter faceAdapter = null;

    private boolean isEditMode = false;
    /**
     * Tracks whether the select-all button currently reads as unselect-all; updateBottomBar and
     * the select-all click keep it in step with the label.
     */
    private boolean isAllSelected;

    /**
     * Grid positions chosen in edit mode; they mirror the adapter's own selection and no longer
     * match once faceList is rebuilt.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * When true, a tap hands the path back to the caller instead of opening the detail screen.
     */
    private boolean needDataBack = false;

	private Typeface typeface = FontUtils.getTypeface(FontUtils.FONT_MAIN);

    private boolean isFromOtherApp;
    private boolean isFromWeixin;
    private boolean isFromQZone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAllSelected = false;
		setContentView(R.layout.history_face_layout);
		initViews();
		Intent it = getIntent();
		needDataBack = it.getBooleanExtra(INTENT_KEY_NEED_DATA_BACK, false);

        // These flags are not read here except to be forwarded unchanged by openFaceDetail.
        isFromOtherApp = it.getBooleanExtra("IsFromOtherApp", false);
        isFromWeixin = it.getBooleanExtra("IsFromWeixin", false);
        isFromQZone = it.getBooleanExtra("IsFromQZone", false);
		loadFaces();
	}

	private void initViews() {
		bottomBar = (RelativeLayout)findViewById(R.id.history_face_bottom_bar_rl);
		selectAllBtn = (Button)findViewById(R.id.history_face_selected_all);
		deleteBtn = (Button)findViewById(R.id.history_face_delete_btn);
		cancelBtn = (ImageView)findViewById(R.id.history_face_cancel_btn);
		cancelRightBtn = (ImageView)findViewById(R.id.history_face_cancel_btn_right);
		editBtn = (ImageView)findViewById(R.id.history_face_edit_btn);
		gridView = (GridViewExt)findViewById(R.id.history_face_gridview);
        // transparent selector
        gridView.setSelector(new ColorDrawable(0x00000000));
		titleTv = (TextView)findViewById(R.id.history_face_title_tv);
		emptyTipView = (TextView)findViewById(R.id.no_history_face_tip_iv);

		deleteBtn.setOnClickListener(this);
		selectAllBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		cancelRightBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);

		deleteBtn.setEnabled(false);
		deleteBtn.setTextColor(this.getResources().getColor(R.color.next_step_unenabled));
		Util.setViewBgAlpha(deleteBtn, 0.5f);

		titleTv.setTypeface(typeface);
		deleteBtn.setTypeface(typeface);
		selectAllBtn.setTypeface(typeface);
	}

	private void loadFaces() {
		// Directory listing and file timestamps are read off the main thread; faceList is filled
		// here before any adapter holds it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String facePath = EmotionManager.getFaceDir();
				scanFaceDir(facePath);
				// Signals that the scan is done; refreshHandler then builds the grid on the main
				// thread.
				refreshHandler.obtainMessage().sendToTarget();
			}

		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and setupGridView runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			setupGridView();
		}
	};

	/**
	 * Runs after the scan; it also wires the grid's moving listener to the adapter, and each tap
	 * checks isEditMode at tap time to choose between toggling and opening.
	 */
	private void setupGridView() {
		updateEmptyState();

		faceAdapter = new PhotoGridAdapter(HistoryFaceActivity.this, faceList);
		gridView.setAdapter(faceAdapter);
		gridView.setMovingListener(faceAdapter);

		gridView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long id) {
				if(isEditMode){
					Integer po = Integer.valueOf(position);
					if(selectedPositions.contains(po)){
						// po is an Integer, so this removes by value rather than by index; with
						// positions [2, 5], tapping 5 leaves [2].
						selectedPositions.remove(po);
					}else{
						selectedPositions.add(po);
					}
					faceAdapter.setSelectionMode(true);
					faceAdapter.toggleSelection(po);
					faceAdapter.notifyDataSetChanged();
					updateBottomBar();
				}else{
					String selectedItem = faceList.get(position);

					if (!needDataBack) {
						openFaceDetail(selectedItem);
					} else {
						Intent intent = new Intent();
						intent.putExtra(INTENT_KEY_FACE_PATH, selectedItem);
						setResult(RESULT_CODE_FACE_SELECTED, intent);
					}
					// Both paths report the same event and then close this screen, so picking a
					// face outside edit mode always ends the history view.
					ReportInfo reportInfo = ReportInfo.create(20, 3);
					DataReport.getInstance().report(reportInfo);
					finish();
				}
			}

		});

	}

	private void openFaceDetail(String photoPath) {

		Intent intent = new Intent(this, DemotionFragmentActivity.class);

		intent.putExtra("IsFromOtherApp", isFromOtherApp);
		intent.putExtra("IsFromWeixin", isFromWeixin);
		intent.putExtra("IsFromQZone", isFromQZone);
		intent.putExtra("PicDataType", 0);
		intent.putExtra("PhotoPath", photoPath);
		startActivity(intent);
	}

	/**
	 * Outside edit mode it changes nothing. With 3 faces, 2 selected enables delete and shows
	 * select-all; 3 selected switches the label to unselect-all. With no faces and none selected
	 * neither label branch matches and the text stays as it was.
	 */
	private void updateBottomBar(){
		if(isEditMode){
			if(selectedPositions.size() > 0){
				Util.setViewBgAlpha(deleteBtn, 1f);
				deleteBtn.setEnabled(true);
				deleteBtn.setTextColor(this.getResources().getColor(R.color.text_color1));
			}else{
				deleteBtn.setEnabled(false);
				deleteBtn.setTextColor(this.getResources().getColor(R.color.next_step_unenabled));
				Util.setViewBgAlpha(deleteBtn, 0.5f);
			}
			if(selectedPositions.size() < faceList.size()){
	            isAllSelected = false;
	            selectAllBtn.setText(getResources().getString(R.string.preview_btn_selectall));
	        }else if(faceList.size() == selectedPositions.size() && faceList.size() > 0){
	            isAllSelected = true;
	            selectAllBtn.setText(R.string.preview_btn_unselectall);
	        }
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.history_face_cancel_btn:
			if(isEditMode){
				// Selection is cleared in both this list and the adapter before edit mode ends, so
				// the next edit session starts empty.
				selectedPositions.clear();
				editBtn.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.GONE);
				cancelRightBtn.setVisibility(View.GONE);
				faceAdapter.clearSelection();
				faceAdapter.setSelectionMode(false);
				faceAdapter.notifyDataSetChanged();
				titleTv.setText("History");
				updateBottomBar();
				updateEmptyState();
				isEditMode = false;
			}else{
				finish();
			}
			break;
		case R.id.history_face_edit_btn:
			// The adapter exists only after the background scan finishes; taps before that are
			// ignored.
			if (faceAdapter == null) {
				break;
			}
			editBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			cancelRightBtn.setVisibility(View.VISIBLE);
	        isEditMode = true;
	        bottomBar.setVisibility(View.VISIBLE);
			faceAdapter.setSelectionMode(true);
			faceAdapter.notifyDataSetChanged();
	        isAllSelected = false;
	        selectAllBtn.setText(R.string.preview_btn_selectall);
			break;
		case R.id.history_face_cancel_btn_right:
			if(isEditMode){
				selectedPositions.clear();
				editBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
				cancelRightBtn.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				faceAdapter.clearSelection();
				faceAdapter.setSelectionMode(false);
				faceAdapter.notifyDataSetChanged();
				titleTv.setText("History");
				updateBottomBar();
				updateEmptyState();
				isEditMode = false;
			}else{
				finish();
			}
			break;
		case R.id.history_face_selected_all:
			if(!isAllSelected) {
				// The button is disabled while every position is relabelled, then enabled again
				// once the loop is done.
				selectAllBtn.setEnabled(false);
				selectAllFaces();
				selectAllBtn.setText(R.string.preview_btn_unselectall);
				selectAllBtn.setEnabled(true);
			    isAllSelected = true;
            } else {
            	selectAllBtn.setEnabled(false);
            	deselectAllFaces();
            	selectAllBtn.setText(R.string.preview_btn_selectall);
            	selectAllBtn.setEnabled(true);
                isAllSelected = false;
            }
			break;
		case R.id.history_face_delete_btn:
			deleteSelectedFaces();
			break;
		default:
			break;
		}
	}

	private void deleteSelectedFaces(){
		// Snapshots are taken on the UI thread so the worker reads lists that nothing else
		// changes.
		final List<Integer> positions = new ArrayList<Integer>(selectedPositions);
		final List<String> faces = new ArrayList<String>(faceList);
		new Thread(new Runnable() {

			@Override
			public void run() {
				for(Integer po : positions){
					 if(po != null){
						 // Positions index the copy of faceList taken when delete was tapped, so
						 // later changes to the list do not affect which files are deleted.
						 String faceP = faces.get(po.intValue());
						  if(!TextUtils.isEmpty(faceP)){
							  File fi = new File(faceP);
							  if(fi.exists()){
								  // The result of delete is not checked; the rescan afterwards
								  // lists whatever files remain.
								  fi.delete();
							  }
						  }
					 }
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// After the rescan, old positions no longer match the list, so the
						// selection is dropped rather than remapped. The list is the grid's, so it
						// changes on the UI thread, between two layouts.
						faceList.clear();
						selectedPositions.clear();
						// Unlike the first load, this rescan runs on the UI thread and refills the
						// list the adapter already holds, so no new adapter is made.
						scanFaceDir(EmotionManager.getFaceDir());
						updateBottomBar();
						faceAdapter.clearSelection();
						faceAdapter.notifyDataSetChanged();
						updateEmptyState();
					}
				});

				// Sent after runOnUiThread has posted its task to the same main looper, so the
				// toast is queued behind the list refresh.
				toastHandler.obtainMessage().sendToTarget();
			}
		}).start();

	}

	@SuppressLint("HandlerLeak")
	private Handler toastHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(HistoryFaceActivity.this, R.string.preview_text_delete_file_finish, 0).show();
		}

	};

	private void selectAllFaces() {
        int allCount = faceAdapter.getCount();
        faceAdapter.setSelectionMode(true);
        // Clearing first means toggling each index once starts from an empty adapter selection
        // rather than flipping earlier picks.
        faceAdapter.clearSelection();
        for (int i = 0; i < allCount; i++) {
            Integer index = i;
            if (!selectedPositions.contains(index)) {
                selectedPositions.add(index);
            }
            faceAdapter.toggleSelection(index);
        }

        // enable deleteBtn
        faceAdapter.notifyDataSetChanged();
        updateBottomBar();
	}

	private void deselectAllFaces() {
		int allCount = faceAdapter.getCount();
		// Selection mode is turned off before each index is toggled; updateBottomBar then reads
		// the emptied selectedPositions to disable delete.
		faceAdapter.setSelectionMode(false);
		for (int i = 0; i < allCount; i++) {
			Integer index = i;
			if (selectedPositions.contains(index)) {
				// index is boxed, so this is remove(Object), not removal at that index.
				selectedPositions.remove(index);
			}

			faceAdapter.toggleSelection(index);
		}
		// disable deleteBtn
		faceAdapter.notifyDataSetChanged();
		updateBottomBar();
	}

	private void updateEmptyState() {
		// Select-all is disabled only in the empty branch; the non-empty branch leaves its enabled
		// state as it was.
		if(faceList != null && faceList.size() > 0) {
			emptyTipView.setVisibility(View.GONE);
			editBtn.setEnabled(true);
			Util.setViewBgAlpha(editBtn, 1f);
		}else{
			emptyTipView.setVisibility(View.VISIBLE);
			selectAllBtn.setEnabled(false);
			editBtn.setEnabled(false);
			 Util.setViewBgAlpha(editBtn, 0.5f);
		}
	}

	private void scanFaceDir(String facePath) {
		if (!TextUtils.isEmpty(facePath)) {
			File faceDir = new File(facePath);
			if (faceDir.exists()) {
				File[] childFiles = faceDir.listFiles();

				List<File> orginFileList = new ArrayList<File>();
				// Entries are copied into a list so they can be sorted by date and trimmed.
				for(int i = 0; i < childFiles.length; i++){
					orginFileList.add(childFiles[i]);
				}

				List<File> fileList = sortAndLimitFiles(orginFileList);
				SharedPreferences sharedPreferences = getSharedPreferences("HistoryOutlines", 0);
				for (File f : fileList) {
					if(f.isFile()) {
						String fileName = f.getName();
						// Only .jpg, .png or .bmp files whose absolute path has a non-empty entry
						// in the HistoryOutlines preferences are listed; an image without that
						// entry is skipped.
						if (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".bmp")) {
							String outlINeData = sharedPreferences.getString(f.getAbsolutePath(), "");
							if (null != outlINeData && !"".equals(outlINeData)) {
								faceList.add(f.getAbsolutePath());
							}
						}
					}
				}
			}
		}
	}

	private List<File> sortAndLimitFiles(List<File> list){
		   // Newest first: o1 is compared against o, so files modified at 200 and 100 sort as 200
		   // then 100. Long.compare avoids the overflow that subtracting and casting to int could
		   // give.
		   Collections.sort(list,new Comparator<Object>(){
			   @Override
			public int compare(Object o, Object o1) {
				long lastModify = ((File)o).lastModified();
				return Long.compare(((File)o1).lastModified(), lastModify);
			}
		});
		if(list.size() > MAX_FACE_COUNT){
			// subList is a view of the sorted list; that list is local to the scan, so no copy is
			// needed.
			return list.subList(0, MAX_FACE_COUNT);
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
