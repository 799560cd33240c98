/*
 * Shows whether a Facebook account and a Weibo account are bound, and binds or unbinds each when
 * its row is tapped. A tap on a bound row asks for confirmation and then unbinds. A tap on an
 * unbound row starts that service's login. Results come back through the Facebook event listener,
 * the Weibo callbacks and onActivityResult, and the paths that change binding state end in
 * refreshBindingStatus, which repaints the row tails. The Weibo token lives in WeiboManager's
 * shared accessToken field and is stored through WeiboAccountKeeper. The Facebook listener is
 * added in onResume and removed in onPause.
 */
package com.tencent.zebra.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.sina.weibo.sdk.a.a.a_2;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.a.w;
import com.sina.weibo.sdk.openapi.d;
import com.sina.weibo.sdk.openapi.f;
import com.tencent.ibg.camera.social.account.FacebookEventHandler;
import com.tencent.ibg.camera.social.account.FacebookManager;
import com.tencent.ibg.camera.social.account.WeiboAccountKeeper;
import com.tencent.ibg.camera.social.account.WeiboManager;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.mojime.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends Activity implements View.OnClickListener {
	
	//打开微博授权页面需要该activity获取回调，该activity的onActivityResult里必须把结果交给ssoHandler
	private a_2 ssoHandler;

	private ActionBar actionBar;		//导航条
	
	private RelativeLayout facebookAccountLayout;
	private TextView facebookTail;
	
	private RelativeLayout weiboAccountLayout;
	private TextView weiboTail;
	
	public static final String WEIBO_AUTHORIZED_KEY = "weibo_authorized"; 
	private static final String QQ_IMAGE_TAG = "QQImage";
	
	/**
	 * Reacts to Facebook events. A successful authorization asks for the username, and the
	 * username reply writes the name into facebookTail in the bound color. The share and
	 * permission callbacks do nothing on this screen.
	 */
	private FacebookEventHandler facebookListener = new FacebookEventHandler(){

		@Override
		public void onFacebookAuthorizeSucceed() {
			FacebookManager.getInstance().requestUsername();
		}

		@Override
		public void onFacebookShareSucceed() {
		}

		@Override
		public void onFacebookShareDoing() {
		}

		@Override
		public void onFacebookRequestUsername() {
			// Views may only be changed on the UI thread, and runOnUiThread runs the update there
			// whatever thread delivered the event.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					facebookTail.setText(FacebookManager.getUsername());
					facebookTail.setTextColor(0xFF4DD963);
				}});
		}

		@Override
		public void onFacebookRequestPublicPermission() {
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_bind_account);
		initViews();
		setupListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up binding changes made while the screen was hidden,
		// for example after returning from a login screen.
		refreshBindingStatus();
		FacebookManager.getInstance().addEventHandler(facebookListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the add in onResume, so the singleton manager does not call into a paused
		// activity.
		FacebookManager.getInstance().removeEventHandler(facebookListener);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
	    // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
	    if (ssoHandler != null) {
	    	// ssoHandler is only set once a Weibo bind has started, so results that arrive before
	    	// that skip this step.
	    	ssoHandler.a(requestCode, resultCode, data);
	    }
	    
	    // Every result is also handed to the Facebook session, because requestCode is not checked
	    // to tell the two logins apart.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		default:
			break;
		case R.id.bind_weibo_account:
		    	// The Weibo row counts as bound when a token exists and its a() check passes. Then
		    	// the tap offers unbinding; otherwise it starts authorization.
		    	if (WeiboManager.getInstance().accessToken != null && WeiboManager.getInstance().accessToken.a()) {
		    		AlertDialog.Builder builder = new AlertDialog.Builder(BindAccountActivity.this);
			    	builder.setMessage(getString(R.string.weibo_unbind_alert));
			    	builder.setCancelable(true);
			    	// The positive button carries the cancel label and does nothing. The negative
			    	// button carries the OK label and performs the unbind.
			    	builder.setPositiveButton(getString(R.string.preview_text_deletephoto_cancelbutton_title), null); 
			    	builder.setNegativeButton(getString(R.string.preview_text_deletephoto_okbutton_title), new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int which) {
				        	ProgressDialog progressDialog = new ProgressDialog(BindAccountActivity.this);
							progressDialog.setMessage(getString(R.string.unbinding));
							progressDialog.show();
				        	// Sends the unbind request with the current token. A WeiboException
				        	// dismisses the progress dialog and shows the failure toast.
				        	new d(WeiboManager.getInstance().accessToken).a(new com.sina.weibo.sdk.net.c() {
							         @Override  
							         public void a(WeiboException e) {
				        	        progressDialog.dismiss();
				        	        Toast.makeText(BindAccountActivity.this, getString(R.string.unbind_fail), Toast.LENGTH_SHORT).show();
							         }

							         @Override  
							         public void a(String response) {
							        	progressDialog.dismiss();
							        	if (!TextUtils.isEmpty(response)) {
							        		try {
							        			JSONObject jsonObj = new JSONObject(response);
							        			// {"result":"TRUE"} clears the account, because the
							        			// match ignores case. {"result":"false"} only
							        			// dismisses the progress dialog. A reply without
							        			// "result" makes getString throw JSONException,
							        			// which shows the failure toast. An empty reply does
							        			// nothing beyond the dismiss.
							        			if ("true".equalsIgnoreCase(jsonObj.getString("result"))) {
							        				WeiboAccountKeeper.clearAccount(BindAccountActivity.this);
										 			// The in-memory token is cleared along with the
										 			// stored account, because the tap check and
										 			// refreshBindingStatus read this field first.
										 			WeiboManager.getInstance().accessToken = null;		
										 			Toast.makeText(BindAccountActivity.this,  getString(R.string.unbind_success), Toast.LENGTH_SHORT).show();
										 			refreshBindingStatus();
							        			}
							        			return;
							        		} catch (JSONException e) {
												e.printStackTrace();
					        	        		Toast.makeText(BindAccountActivity.this, getString(R.string.unbind_fail), Toast.LENGTH_SHORT).show();
											}
							        	}
							         }
						        });
				         }
				    });
		    		
		    		builder.show();
		    	} else {
			    	// Builds the authorization request from an app key, a redirect URL and a
			    	// comma-separated list of requested scopes.
			    	com.sina.weibo.sdk.a.b authInfo = new com.sina.weibo.sdk.a.b(BindAccountActivity.this, "YOUR_WEIBO_APP_KEY",
							"https://api.weibo.com/oauth2/default.html",
							"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
					// A new handler is made for each attempt and kept in the field so that
					// onActivityResult can forward the SSO result to it.
					ssoHandler = new a_2(BindAccountActivity.this, authInfo);
					ssoHandler.a(new com.sina.weibo.sdk.a.c() {
				         @Override  
			            public void a(Bundle values) {  
				        	// 从 Bundle 中解析 Token  
				        	 WeiboManager.getInstance().accessToken = com.sina.weibo.sdk.a.a_2.a(values);  
				             if (WeiboManager.getInstance().accessToken.a()) {  
				            	 // The id comes as a string from the token's c(). A non-numeric
				            	 // value makes Long.parseLong throw NumberFormatException.
				            	 long uid = Long.parseLong(WeiboManager.getInstance().accessToken.c());
				            	 f uidApi = new f(WeiboManager.getInstance().accessToken);
				            	 // Fetches the user profile for this id. On a parsed user, the
				            	 // token and the user's c field are saved, and the refresh then
				            	 // shows the newly stored account.
				            	 uidApi.a(uid, new com.sina.weibo.sdk.net.c() {
									@Override
									public void a(WeiboException e) {
									}
									
									@Override
									public void a(final String response) {
										w user = w.a(response);
										if (user != null) {
											WeiboAccountKeeper.saveAccount(BindAccountActivity.this, WeiboManager.getInstance().accessToken, user.c);
											refreshBindingStatus();
										}
									}
				            	 });
				            	 
				          		
				             } else {  
				                 // An invalid token shows "error", plus any returned code. For
				                 // example, code "abc" gives "error\nObtained the code: abc".
				                 String code = values.getString("code");  
				                 String message = "error";  
				                 if (!TextUtils.isEmpty(code)) {  
				                     message = message + "\nObtained the code: " + code;  
				                 }  
				                 Toast.makeText(BindAccountActivity.this, message, Toast.LENGTH_LONG).show();  
				             }  
	 
				         }  

				         @Override  
				         public void a(WeiboException e) {  
				        	 
				         }  

				         @Override  
				         public void a() {  
				         }  
					});
		    	}
			break;
		case R.id.bind_facebook_account:
			// A logged-in Facebook user is asked to confirm and then logged out. A logged-out user
			// goes straight to FacebookManager.login with this activity.
			if(FacebookManager.getInstance().isLoggedIn(BindAccountActivity.this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BindAccountActivity.this);
		    	builder.setMessage(getString(R.string.facebook_unbind_alert));
		    	builder.setCancelable(true);
		    	builder.setPositiveButton(getString(R.string.preview_text_deletephoto_cancelbutton_title), null); 
		    	builder.setNegativeButton(getString(R.string.preview_text_deletephoto_okbutton_title), new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int which) {
			        	FacebookManager.getInstance().logout();
			 			// Once logout has run, the refresh shows the grey not-bound text if
			 			// isLoggedIn now reports false.
			 			refreshBindingStatus();
			         }
			    });
		    	builder.show();
			} else {
				FacebookManager.getInstance().login(BindAccountActivity.this);
			}
			break;
		}
	}
	
	/**
	 * 初始化UI控件
	 */
	private void initViews(){
		// Must run after setContentView, because findViewById only searches the inflated layout.
		// The two row ids are the same ids that onClick switches on.
		actionBar = (ActionBar) findViewById(R.id.id_action_bar);
		facebookAccountLayout = (RelativeLayout)findViewById(R.id.bind_facebook_account);
		facebookTail = (TextView)findViewById(R.id.bind_facebook_tail);
		weiboAccountLayout = (RelativeLayout) findViewById(R.id.bind_weibo_account);
		weiboTail = (TextView) findViewById(R.id.bind_weibo_tail);
	}

	/**
	 * 设置各控件的监听器
	 */
	private void setupListeners(){
		// Only the action item with what equal to -1 does anything: it closes the screen. Other
		// values are ignored.
		actionBar.setActionListener(new ActionBar.ActionListener() {

			@Override
			public void onActionItemClick(int position, int what, View v) {
				switch(what){
				case -1:
					finish();
					// overridePendingTransition is available from API level 5, hence the version
					// guard.
					if(Build.VERSION.SDK_INT >= 5){
					     overridePendingTransition(R.anim.fade_in, R.anim.right_out_without_alpha);
					}
					break;
				}
			}			
		});
		
		// Both rows share this activity as their listener, and onClick tells them apart by view
		// id.
		facebookAccountLayout.setOnClickListener(this);
		weiboAccountLayout.setOnClickListener(this);
	}
	
	/**
	 * For Facebook, a logged-in account only sends a username request, and the tail is filled
	 * later by facebookListener; otherwise the tail shows not bound in grey. For Weibo, the token
	 * is first reloaded from storage when it is missing or fails a(), and the screen name is shown
	 * only if the token is valid and the stored name is not empty.
	 */
	public void refreshBindingStatus() {
		if (FacebookManager.getInstance()
				.isLoggedIn(this)) {
			FacebookManager.getInstance().requestUsername();
		} else {
			facebookTail.setText(getString(R.string.bind_account_notbound));
			facebookTail.setTextColor(0xFFABABAB);
		}
		
		String screenName = WeiboAccountKeeper.readScreenName(this);
        if (WeiboManager.getInstance().accessToken == null || !WeiboManager.getInstance().accessToken.a()) {
         	WeiboManager.getInstance().loadAccessToken(this);
        }
        
		// A valid token with an empty stored screen name still shows not bound.
		if (WeiboManager.getInstance().accessToken != null
				&& WeiboManager.getInstance().accessToken.a()
				&& !TextUtils.isEmpty(screenName)) {
			weiboTail.setText(screenName);
			weiboTail.setTextColor(0xFF4DD963);
		} else {
			weiboTail.setText(getString(R.string.bind_account_notbound));
			weiboTail.setTextColor(0xFFABABAB);
		}
	}

}
