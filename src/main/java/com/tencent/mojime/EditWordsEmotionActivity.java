package com.tencent.mojime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.tencent.demotionsticker.DemotionConfig;
import com.tencent.demotionsticker.InterDemotionConfig;
import com.tencent.demotionsticker.ItemConfig;

/**
 * Edits the caption of one sticker. On confirm the words are saved into the sticker's config,
 * its captioned gif is dropped from GifCache so that it is built again, and the sticker's theme,
 * id and gif path go back to the sticker screen.
 */
public class EditWordsEmotionActivity extends Activity {
	private DemotionConfig config;
	private ItemConfig item;
	private String gifPath;
	private EditText wordsEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_words_emotion);
		gifPath = getIntent().getStringExtra("EMOTION_EDIT_GIF_PATH");
		config = getIntent().getBooleanExtra("EMOTION_EDIT_ISDOUBLE", false)
				? InterDemotionConfig.getInstance() : DemotionConfig.getInstance();
		item = config.getSticker(getIntent().getIntExtra("EMOTION_EDIT_ID", -1));
		if (item != null) {
			item.loadConfig();
		}
		wordsEdit = (EditText) findViewById(R.id.edit_words);
		if (item != null && item.wordConfig != null) {
			wordsEdit.setText(item.wordConfig.words);
			if (item.wordConfig.maxCount > 0) {
				wordsEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(item.wordConfig.maxCount)});
			}
		}
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveWords();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void saveWords() {
		if (item != null && item.wordConfig != null) {
			item.wordConfig.words = wordsEdit.getText().toString();
			config.updateSticker(item);
			GifCache.getInstance().removeGifPath(item.index);
			Intent data = new Intent();
			data.putExtra("themeId", item.themeId);
			data.putExtra("itemId", item.index);
			data.putExtra("path", gifPath);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
