/*
 * Shows a tall, scrolling welcome page. A background bitmap is stretched to the screen width, and
 * pictures and animated GIFs are placed on it by coordinates from a 640-unit-wide design. onCreate
 * binds the views, starts the opening jump-in animations, sizes the layout to the scaled bitmap
 * and places the first pictures. Scrolling then reports through MyScrollView to onScrollChanged,
 * which reveals three more groups and then the start button, check box and terms text, each at
 * most once. All placement goes through positionView, which depends on the scale and designScale
 * computed in onCreate. The start button, whose clickability the check box toggles, records in
 * shared preferences that the first run is over and closes the page.
 */
package com.tencent.zebra.ui.guidepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.camera.ui.widget.actionbar.StyleableDialog;
import com.tencent.mojime.R;

/**
 * 引导页
 */
public class GuidePageActivity extends Activity implements MyScrollView.ScrollListener {
	/**
	 * Width of the design that all hard-coded coordinates in this class are measured in.
	 */
	private static final float DESIGN_WIDTH = 640.0f;
	/**
	 * Intent extra read in onCreate; when true, the back key closes the page without setting
	 * RESULT_OK.
	 */
	public static final String FROM_ABOUT_EXTRA = "com.tencent.mojime.isFromAbout";
	
	DisplayMetrics displayMetrics;
	int bitmapHeight;
	/**
	 * Screen width divided by the background bitmap width; multiplying bitmap pixels by it gives
	 * screen pixels.
	 */
	private float scale;
	/**
	 * 640 divided by the background bitmap width. Dividing a design coordinate by it gives bitmap
	 * pixels, so x / designScale * scale equals x * screenWidth / 640.
	 */
	private float designScale;
	
	/**
	 * One-shot flags: each section's reveal runs at most once, however often the scroll listener
	 * fires.
	 */
	private boolean singlesShown = false;
	private boolean buddiesShown = false;
	private boolean termsShown = false;
	private boolean momentsShown = false;
	
	private boolean fromAbout = false;

	private MyScrollView scrollView;
	private AbsoluteLayout absoluteLayout;
	
	private ImageView guidePageImage;
	private ImageView iconImage;
	private ImageView todayImage;
	private ImageView turn1Image;
	private ImageView turn2Image;
	private GifView arrowGif;
	private ImageView single1Image;
	private ImageView single2Image;
	private ImageView buddy1Image;
	private ImageView buddy2Image;
	private ImageView moments1Image;
	private ImageView moments2Image;

	private ImageView momentsImage;
	private ImageView mojimeImage;
	private ImageButton startButton;
	private CheckBox checkBox;
	private TextView termsText;

	private GifView firstGif;
	private GifView secondGif;
	private GifView thirdGif;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		GalleryAppImpl.addActivity(this);
		setContentView(R.layout.guide_page_content);
		
		Intent i = getIntent();

		fromAbout = i.getBooleanExtra(FROM_ABOUT_EXTRA, false);
		
		displayMetrics = getResources().getDisplayMetrics();
		// Both scale factors come from the width of this drawable's bitmap, so bg_guide must be a
		// bitmap resource for the cast to hold.
		Drawable d = getResources().getDrawable(R.drawable.bg_guide);  
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		scale = (float) displayMetrics.widthPixels / b.getWidth();
		// Example: a 720-pixel-wide bitmap on a 1080-pixel-wide screen gives scale 1.5 and
		// designScale about 0.889.
		designScale = DESIGN_WIDTH / b.getWidth();
		
		// bindViews must run first, since the animations and the layout code below use the fields
		// it fills.
		bindViews();
		startJumpAnimations();

		ViewGroup.LayoutParams layoutParams = absoluteLayout.getLayoutParams();
		bitmapHeight = b.getHeight();

		// The bitmap height is scaled by the same factor as its width, so the background keeps its
		// aspect ratio and sets the page's scrollable length.
		layoutParams.height = (int) (b.getHeight() * scale);
		absoluteLayout.setLayoutParams(layoutParams);
		
		AbsoluteLayout.LayoutParams layoutParams2 = new AbsoluteLayout.LayoutParams(
				displayMetrics.widthPixels, (int) (b.getHeight() * scale), 0, 0);
		guidePageImage.setLayoutParams(layoutParams2);
		
		// Runs after the container is sized. The later sections are placed only when they scroll
		// into view.
		layoutImages();
				
		// Ticking makes the start button clickable and shows its active image for the locale's
		// country (CN, TW or any other). Unticking reverses both.
		checkBox.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				String cn = getResources().getConfiguration().locale.getCountry();
				if (checkBox.isChecked()) {
					startButton.setClickable(true);
					if(cn.equals("CN")){
						startButton.setImageResource(R.drawable.start_button_cn);
					}else if(cn.equals("TW")){
						startButton.setImageResource(R.drawable.start_button_tw);
					}else{
						startButton.setImageResource(R.drawable.start_button);
					}
					
				} else {
					startButton.setClickable(false);
					if(cn.equals("CN")){
						startButton.setImageResource(R.drawable.start_uncheckable_cn);
					}else if(cn.equals("TW")){
						startButton.setImageResource(R.drawable.start_uncheckable_tw);
					}else{
						startButton.setImageResource(R.drawable.start_uncheckable);
					}
				}
			}
		});
		// commit writes the flag synchronously before the activity finishes, so the preference is
		// saved by the time the page closes.
		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences share = GuidePageActivity.this.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
				share.edit().putBoolean("first_run", false).commit();

				 GuidePageActivity.this.finish();
			}
		});

	}

	/**
	 * Turns two character ranges of the terms sentence into green links that open in an in-app
	 * dialog. Entries 0–1 and 2–3 of guidepage_policy_arg are start and end offsets, so the array
	 * needs at least four values that fit inside the string.
	 */
	private void applyTermsLinks() {
        String source = getResources().getString(R.string.guide_terms_policy);
        SpannableString spanableInfo = new SpannableString(source);
        int[] args = getResources().getIntArray(R.array.guidepage_policy_arg);
        MyUrlSpan myUrlSpan = new MyUrlSpan("http://app.example/terms_service.html", getResources().getString(R.string.setting_terms_of_service));
        spanableInfo.setSpan(myUrlSpan, args[0], args[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        MyUrlSpan myUrlSpan2 = new MyUrlSpan("http://app.example/privacy_policy.html", getResources().getString(R.string.setting_privacy_policy));
        spanableInfo.setSpan(myUrlSpan2, args[2], args[3], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(0x23,0xc9,0x4e)),args[0], args[1],Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(0x23,0xc9,0x4e)),args[2], args[3],Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        termsText.setText(spanableInfo);
        // Unit 0 is pixels, so 21 design units become 21 * screenWidth / 640. On a 1080-pixel-wide
        // screen that is about 35.4 px.
        termsText.setTextSize(0, 21.0f * scale / designScale);
        // Without this movement method the link spans would not receive clicks.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
	} 
	
	/**
	 * Looks up every view once. It must run before any other method here touches a view field.
	 */
	private void bindViews() {
		scrollView = (MyScrollView) findViewById(R.id.guide_page_scroll);
		absoluteLayout = (AbsoluteLayout) findViewById(R.id.absolute_layout);
		
		guidePageImage = (ImageView) findViewById(R.id.img_guide_page);
		iconImage = (ImageView) findViewById(R.id.img_icon);
		todayImage = (ImageView) findViewById(R.id.img_today);
		turn1Image = (ImageView) findViewById(R.id.img_turn1);
		turn2Image = (ImageView) findViewById(R.id.img_turn2);
		arrowGif = (GifView) findViewById(R.id.img_arrow);
		single1Image = (ImageView) findViewById(R.id.img_single1);
		single2Image = (ImageView) findViewById(R.id.img_single2);
		buddy1Image = (ImageView) findViewById(R.id.img_buddy1);
		buddy2Image = (ImageView) findViewById(R.id.img_buddy2);
		momentsImage = (ImageView) findViewById(R.id.img_moments);
		moments1Image = (ImageView) findViewById(R.id.img_moments1);
		moments2Image = (ImageView) findViewById(R.id.img_moments2);
		mojimeImage = (ImageView) findViewById(R.id.img_mojime);
		startButton = (ImageButton) findViewById(R.id.img_start);
		checkBox = (CheckBox) findViewById(R.id.img_check);
		firstGif = (GifView) findViewById(R.id.gif1);
		secondGif = (GifView) findViewById(R.id.gif2);
		thirdGif = (GifView) findViewById(R.id.gif3);
		arrowGif.a(R.drawable.arrow1);
		termsText = (TextView) findViewById(R.id.tv_pri4);
		
		firstGif.a(R.drawable.ani1);
		
		// From here on, scrolling calls onScrollChanged on this activity.
		scrollView.setScrollListener(this);
		
		setLocalizedImages();
	}
	
	/**
	 * Chooses image variants by the configured locale's country: CN and TW get their own sets, and
	 * every other country gets the default set.
	 */
	private void setLocalizedImages(){
		String cn = getResources().getConfiguration().locale.getCountry();
		if(cn.equals("CN")){
			todayImage.setImageResource(R.drawable.today_cn);
			turn1Image.setImageResource(R.drawable.turn1_cn);
			turn2Image.setImageResource(R.drawable.turn2_cn);
			buddy1Image.setImageResource(R.drawable.buddy1_cn);
			buddy2Image.setImageResource(R.drawable.buddy2_cn);
			single1Image.setImageResource(R.drawable.single1_cn);
			single2Image.setImageResource(R.drawable.single2_cn);
			moments1Image.setImageResource(R.drawable.moments1_cn);
			moments2Image.setImageResource(R.drawable.moments2_cn);
			startButton.setImageResource(R.drawable.start_normal_cn);
			mojimeImage.setImageResource(R.drawable.name_cn);
		}else if(cn.equals("TW")){
			todayImage.setImageResource(R.drawable.today_tw);
			turn1Image.setImageResource(R.drawable.turn1_tw);
			turn2Image.setImageResource(R.drawable.turn2_tw);
			buddy1Image.setImageResource(R.drawable.buddy1_tw);
			buddy2Image.setImageResource(R.drawable.buddy2_tw);
			single1Image.setImageResource(R.drawable.single1_tw);
			single2Image.setImageResource(R.drawable.single2_tw);
			moments1Image.setImageResource(R.drawable.moments1_tw);
			moments2Image.setImageResource(R.drawable.moments2_tw);
			startButton.setImageResource(R.drawable.start_normal_tw);
			mojimeImage.setImageResource(R.drawable.name);
		}else{
			todayImage.setImageResource(R.drawable.today);
			turn1Image.setImageResource(R.drawable.turn1);
			turn2Image.setImageResource(R.drawable.turn2);
			buddy1Image.setImageResource(R.drawable.buddy1);
			buddy2Image.setImageResource(R.drawable.buddy2);
			single1Image.setImageResource(R.drawable.single1);
			single2Image.setImageResource(R.drawable.single2);
			moments1Image.setImageResource(R.drawable.moments1);
			moments2Image.setImageResource(R.drawable.moments2);
			startButton.setImageResource(R.drawable.start_normal);
			mojimeImage.setImageResource(R.drawable.name);
		}
	}
	
	/**
	 * Each view gets its own jump_in instance so it can carry its own start offset. The pieces
	 * appear in turn: icon at 200 ms, today at 1000, first GIF at 1800, turn1 at 2600, turn2 at
	 * 3400 and the arrow at 4200.
	 */
	private void startJumpAnimations(){
		@SuppressWarnings("deprecation")
		Animation a1 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        a1.setStartOffset(200);
        iconImage.startAnimation(a1);

		@SuppressWarnings("deprecation")
		Animation a2 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        a2.setStartOffset(1000);
        todayImage.startAnimation(a2);

        @SuppressWarnings("deprecation")
		Animation a3 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        a3.setStartOffset(2600);
        turn1Image.startAnimation(a3);

		@SuppressWarnings("deprecation")
		Animation gifAnim = AnimationUtils.loadAnimation(this, R.anim.jump_in);
		firstGif.a(GifView.GifImageType.COVER);
		gifAnim.setStartOffset(1800);
		firstGif.startAnimation(gifAnim);
		
		@SuppressWarnings("deprecation")
		Animation a4 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        a4.setStartOffset(3400);
        turn2Image.startAnimation(a4);
        
		@SuppressWarnings("deprecation")
		Animation a5 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        a5.setStartOffset(4200);
        arrowGif.startAnimation(a5);
        
	}
	
	/**
	 * Places the first screen's pictures at design coordinates chosen by GalleryAppImpl.country,
	 * then the pieces shared by all countries. The arrow's y of 0 makes positionView pin it near
	 * the screen bottom, and the mojime image's x of 0 centres it.
	 */
	private void layoutImages(){
		if (GalleryAppImpl.country.equals("CN")) {
			positionView(todayImage, 150, 52, R.drawable.today_cn);
			positionView(turn1Image, 172, 480, R.drawable.turn1_cn);
			positionView(turn2Image, 74, 564, R.drawable.turn2_cn);
		} else if(GalleryAppImpl.country.equals("TW")){
			positionView(todayImage, 150, 60, R.drawable.today_cn);
			positionView(turn1Image, 128, 470, R.drawable.turn1_cn);
			positionView(turn2Image, 40, 566, R.drawable.turn2_cn);
		} else {
			positionView(todayImage, 156, 62, R.drawable.today);
			positionView(turn1Image, 56, 456, R.drawable.turn1);
			positionView(turn2Image, 114, 570, R.drawable.turn2);
		}
		positionView(firstGif, 352, 418, R.drawable.ani1);
		positionView(iconImage, 62, 84, R.drawable.icon);
		positionView(arrowGif, 530, 0, R.drawable.arrow1);
		
		// The fifth entry of the array that holds the link ranges gives the check box's x. With
		// fewer than five entries, x falls back to 0.
		int[] checkAndTerms = getResources().getIntArray(R.array.guidepage_policy_arg);
		int checkMargin = 0;
		if(checkAndTerms != null && checkAndTerms.length >= 5){
			checkMargin = checkAndTerms[4];
		}
		// Placing the check box also moves the terms text beside it.
		positionView(checkBox, checkMargin, 4316, R.drawable.check_normal);
		positionView(mojimeImage, 0, 3582, R.drawable.name_guide);
		positionView(startButton, 0, 4008, R.drawable.start_normal);
	}
	
	/**
	 * Converts design coordinates to screen pixels by dividing by designScale and then multiplying
	 * by scale, truncating both times. With a 720-pixel bitmap on a 1080-pixel screen, x = 150
	 * becomes 168 and then 252. Width and height come from the given drawable's bitmap scaled by
	 * scale, so drawableID must name a bitmap resource. The view's type decides how x and y are
	 * used.
	 */
	private void positionView(View v, int xScaled, int yScaled, int drawableID){
		xScaled = (int) (xScaled / designScale);
		yScaled = (int) (yScaled / designScale);
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
		
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int height = v.getMeasuredHeight();
		int width =  v.getMeasuredWidth();
		width = ((BitmapDrawable) getResources().getDrawable(drawableID)).getBitmap().getWidth();
		height = ((BitmapDrawable) getResources().getDrawable(drawableID)).getBitmap().getHeight();
		// For GIF views, a y of 0 means anchor to the bottom of the screen rather than the page,
		// leaving 20 bitmap pixels of margin below the scaled image.
		if(v instanceof GifView){
			Log.i("width", "not imageview");
			layoutParams.x = (int) (xScaled * scale);
			layoutParams.y = (int) (yScaled * scale);
			if (yScaled == 0) {
				layoutParams.y = (int) (displayMetrics.heightPixels - (height + 20) * scale);
			}
			layoutParams.width = (int) (width * scale);
			layoutParams.height = (int) (height * scale);
			v.setLayoutParams(layoutParams); 
			((GifView)v).a((int) (width * scale), (int) (height * scale));
			((GifView)v).a(GifView.GifImageType.COVER);
			
			Log.i("width", width+" "+height+" "+scale+" "+designScale);
		} else if(v instanceof ImageButton){
			layoutParams.y = (int) (yScaled  * scale);
			layoutParams.x = (int) ((displayMetrics.widthPixels  - (width * scale)) / 2);
			layoutParams.width = (int) (width * scale);
			layoutParams.height = (int) (height * scale);
			v.setLayoutParams(layoutParams);  
			ObjectAnimator.ofFloat(v, "scaleX", scale).start();
			ObjectAnimator.ofFloat(v, "scaleY", scale).start();
			Log.i("width", "imageButton");
			Log.i("width", xScaled+" "+yScaled+" " + layoutParams.x + " " + layoutParams.y +" "+width+" "+height+" "+scale+" "+designScale);
		} else if(v instanceof CheckBox){
			AbsoluteLayout.LayoutParams layoutParams2 = (AbsoluteLayout.LayoutParams) termsText.getLayoutParams();
			layoutParams.y = (int) (yScaled * scale);
			layoutParams.x = (int) (xScaled * scale);
			layoutParams.width = (int) (width * scale);
			layoutParams.height = (int) (height * scale);
			layoutParams2.y = (int) (yScaled * scale);
			layoutParams2.x = (int) (layoutParams.x + (width  * scale) + ((10.0f / designScale) * scale));
			termsText.setLayoutParams(layoutParams2);
			ObjectAnimator.ofFloat(checkBox, "scaleX", scale).start();
			ObjectAnimator.ofFloat(checkBox, "scaleY", scale).start();
		} else {
			layoutParams.x = (int) (xScaled * scale);
			layoutParams.y = (int) (yScaled * scale);
			layoutParams.width = (int) (width * scale);
			layoutParams.height = (int) (height * scale);
			Log.i("width", xScaled+" "+yScaled+" "+height+" "+width+" " + layoutParams.x + " " + layoutParams.y +" "+layoutParams.width+" "+layoutParams.height);
			if(xScaled == 0)
				layoutParams.x = (displayMetrics.widthPixels  - layoutParams.width) / 2;
			Log.i("draw", layoutParams.x+" "+displayMetrics.widthPixels);
			v.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Link span that opens its URL in a WebView inside a styled dialog titled with the given text,
	 * instead of leaving the app.
	 */
	class MyUrlSpan extends URLSpan {
		private String title;
	    public MyUrlSpan(String url, String title){
	        super(url);
	        this.title = title;
	    }
	 
	    @SuppressLint("NewApi")
		@Override
	    public void onClick(View widget){
	        final StyleableDialog dialog = new StyleableDialog(GuidePageActivity.this, 1); 
	        final ActionBar bar = dialog.getTopActionBar();
	        bar.setHomeIcon(getResources().getDrawable(R.drawable.top_back_btn));
	        bar.setBackgroundColor(getResources().getColor(R.color.topbar_background));
	        bar.setTitle(title);
	        final WebView webView = new WebView(GuidePageActivity.this);
	        WebSettings webSettings = webView.getSettings();
        	webSettings.setUseWideViewPort(true);
	        // The page starts at 50 percent zoom, with a wide viewport enabled.
	        webView.setInitialScale(50);
	        webView.setWebChromeClient(new WebChromeClient() {
	            @Override
	            public void onProgressChanged(WebView view, int progress) {
	            }
	        });
	        
	        // Back steps through the WebView's history while it has any. Otherwise the key is not
	        // consumed and passes on.
	        webView.setOnKeyListener(new View.OnKeyListener() {
	                @Override
	                public boolean onKey(View v, int keyCode, KeyEvent event) {
	                        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
	                        	webView.goBack();
	                        	return true;
	                        }
	                        return false;
	                }
	        });
	        
	        // A load failure is reported as a short toast showing the WebView's description.
	        webView.setWebViewClient(new WebViewClient(){
	        	@Override
	        	public void onReceivedError(WebView view, int errorCode,
	        			String description, String failingUrl) {
	        		Toast.makeText(GuidePageActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
	        	}
	        });
	        
	        // getURL returns the URL passed to the constructor.
	        webView.loadUrl(getURL());
	        webView.setBackgroundColor(getResources().getColor(R.color.homepage_background));
	        dialog.addContentView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	        // Both action bar buttons only dismiss the dialog.
	        dialog.setRightClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
	        });
	        dialog.setLeftClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
	        });
	        dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
	        dialog.show();
	    }
	}
	
	/**
	 * Called on each touch event and each poll after a fling. Each section appears once its design
	 * y, converted to screen pixels, rises above the bottom of the viewport. On a 1080 × 1920
	 * screen, 1486 × 1080 / 640 − 1920 ≈ 588, so any scrollY above 588 shows the singles. A fast
	 * fling can pass several thresholds in one call, and then all of those sections appear
	 * together.
	 */
	@Override
	public void onScrollChanged(int scrollY) {
		Log.i("scro", "" + scrollY);
		Log.i("scro", "1a"+(1486 * scale - displayMetrics.heightPixels));
		Log.i("scro", "1a"+(2208 * scale - displayMetrics.heightPixels));

		// The downward arrow hides as soon as the page has moved at all.
		if(scrollY > 0){
			arrowGif.setVisibility(View.GONE);
		}
		if(scrollY > 1486 / designScale * scale - displayMetrics.heightPixels && !singlesShown){
			showSingles();
			singlesShown = true;
		}
		if(scrollY > 2208 / designScale * scale - displayMetrics.heightPixels && !buddiesShown){
			showBuddies();
			buddiesShown = true;
		}
		if(scrollY > 2904 / designScale * scale - displayMetrics.heightPixels && !momentsShown){
			showMoments();
			momentsShown = true;
		}
		if(scrollY > 3696 / designScale * scale - displayMetrics.heightPixels && !termsShown){
			showTerms();
			termsShown = true;
		}
	}
	
	/**
	 * Shows the moments picture immediately, then its two captions at 800 and 1600 ms, at
	 * country-specific positions.
	 */
	private void showMoments(){
		momentsImage.setImageResource(R.drawable.moments);
		positionView(momentsImage, 4, 2566, R.drawable.moments);
		
        @SuppressWarnings("deprecation")
		Animation a1 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        momentsImage.startAnimation(a1);
        if (GalleryAppImpl.country.equals("CN")) {
			positionView(moments1Image, 258, 2594, R.drawable.moments1_cn);
		} else if(GalleryAppImpl.country.equals("TW")){
			positionView(moments1Image, 270, 2614, R.drawable.moments1_tw);
		} else {
			positionView(moments1Image, 260, 2610, R.drawable.moments1);
		}
        moments1Image.setVisibility(View.VISIBLE);
		@SuppressWarnings("deprecation")
		Animation a2 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        a2.setStartOffset(800);
        moments1Image.startAnimation(a2);
        
        if (GalleryAppImpl.country.equals("CN")) {
			positionView(moments2Image, 276, 2700, R.drawable.moments2);
		} else if(GalleryAppImpl.country.equals("TW")){
			positionView(moments2Image, 276, 2699, R.drawable.moments2);
		} else {
			positionView(moments2Image, 280, 2704, R.drawable.moments2);
		}
        moments2Image.setVisibility(View.VISIBLE);
		@SuppressWarnings("deprecation")
		Animation a3 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        a3.setStartOffset(1600);
        moments2Image.startAnimation(a3);
	}
	/**
	 * Starts one fade_in instance on all four views, so they fade in together. The check box gets
	 * its visible button drawable only now, and applyTermsLinks fills the terms text just before
	 * it fades.
	 */
	private void showTerms(){
		@SuppressWarnings("deprecation")
		Animation a1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		Log.i("mojime", "" + mojimeImage.getVisibility());
		mojimeImage.setVisibility(View.VISIBLE);
		mojimeImage.startAnimation(a1);
		
		startButton.setVisibility(View.VISIBLE);
		startButton.startAnimation(a1);
		
		checkBox.setButtonDrawable(R.drawable.check_box); 
		checkBox.startAnimation(a1);
		applyTermsLinks();
		termsText.startAnimation(a1);
	}
	
	/**
	 * Places and animates the third GIF when its section is reached, then shows the two captions
	 * with 800 and 1600 ms delays.
	 */
	private void showBuddies(){
		Log.i("gif","show buddy");
		
		thirdGif.a(R.drawable.ani3);
		positionView(thirdGif, 314, 1804, R.drawable.ani3);
		
		@SuppressWarnings("deprecation")
		Animation gifAnim = AnimationUtils.loadAnimation(this, R.anim.jump_in);
		thirdGif.startAnimation(gifAnim);
		
		buddy1Image.setVisibility(View.VISIBLE);
		if (GalleryAppImpl.country.equals("CN")) {
			positionView(buddy1Image, 136, 1878, R.drawable.buddy1_cn);
		} else if(GalleryAppImpl.country.equals("TW")){
			positionView(buddy1Image, 120, 1880, R.drawable.buddy1_tw);
		} else {
			positionView(buddy1Image, 40, 1886, R.drawable.buddy1);
		}
		@SuppressWarnings("deprecation")
		Animation a1 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        a1.setStartOffset(800);
        buddy1Image.startAnimation(a1);
		
        if (GalleryAppImpl.country.equals("CN")) {
			positionView(buddy2Image, 20, 1964, R.drawable.buddy2_cn);
		} else if(GalleryAppImpl.country.equals("TW")){
			positionView(buddy2Image, 54, 1960, R.drawable.buddy2_tw);
 		} else {
			positionView(buddy2Image, 116, 1970, R.drawable.buddy2);
		}
        buddy2Image.setVisibility(View.VISIBLE);
		@SuppressWarnings("deprecation")
		Animation a2 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        a2.setStartOffset(1600);
        buddy2Image.startAnimation(a2);
	}
	
	/**
	 * The GIF's negative design x puts it slightly past the left edge. The captions follow at 800
	 * and 1600 ms.
	 */
	private void showSingles(){
		secondGif.a(R.drawable.ani2);
		positionView(secondGif, -20, 1084, R.drawable.ani2);
		
		@SuppressWarnings("deprecation")
		Animation gifAnim = AnimationUtils.loadAnimation(this, R.anim.jump_in);
		secondGif.startAnimation(gifAnim);

		if (GalleryAppImpl.country.equals("CN")) {
			positionView(single1Image, 230, 1126, R.drawable.single1_cn);
		} else if(GalleryAppImpl.country.equals("TW")){
			positionView(single1Image, 234, 1120, R.drawable.single1_tw);
		} else {
			positionView(single1Image, 236, 1124, R.drawable.single1);
		}

        single1Image.setVisibility(View.VISIBLE);
        @SuppressWarnings("deprecation")
		Animation a1 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        a1.setStartOffset(800);
        single1Image.startAnimation(a1);

        if (GalleryAppImpl.country.equals("CN")) {
			positionView(single2Image, 226, 1210, R.drawable.single2_cn);
		} else if(GalleryAppImpl.country.equals("TW")){
			positionView(single2Image, 236, 1216, R.drawable.single2_tw);
		} else {
			positionView(single2Image, 248, 1220, R.drawable.single2);
		}
        
        single2Image.setVisibility(View.VISIBLE);
        @SuppressWarnings("deprecation")
		Animation a2 = AnimationUtils.loadAnimation(this, R.anim.jump_in);
        a2.setStartOffset(1600);
        single2Image.startAnimation(a2);

	}
	
	/**
	 * Back closes the page in either case, but RESULT_OK is set for the caller only when the page
	 * was not opened from about. The first_run preference is not written on this path, and the
	 * method returns false for every key.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (fromAbout){
    			GuidePageActivity.this.finish();
    		}
    		else{
    			setResult(RESULT_OK);
    			GuidePageActivity.this.finish();
    		}
         }
        return false;
    }
}
