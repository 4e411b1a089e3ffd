/*
 * Shows the settings screen: the stored user name and small photo, plus rows for about,
 * logout/login and sharing to WeChat. A single click listener dispatches on which view was tapped.
 * The about row asks the parent SettingPageFragment, found by its pager tag, to open the about
 * page. The logout row either confirms and sends a logout request or opens the login screen. The
 * share row checks for WeChat and posts a link from a background thread. DisplayData redraws the
 * header from preferences after the views are bound and again after a successful logout.
 */
package com.landevia.museum.fragments;

import com.landevia.shmuseum.config.Constants;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.dialog.ProgressHUD;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.DashBoardActivity;
import com.landevia.shmuseum.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
	
	/**
	 * Log tag taken from the runtime class name.
	 */
	String TAG = getClass().getName();
	
	/**
	 * View fields are bound in initTab and stay null until onCreateView runs, so DisplayData and
	 * the click listener depend on the view having been created.
	 */
	LinearLayout lay_user_profile, lay_tell_friend, lay_About_Us;
	LinearLayout btn_Logout;
	ImageView img_photo_upload;
	TextView txt_Profilename, txt_logout;
	
	/**
	 * Holds the HUD created by setProgress(true) so that setProgress(false) or the cancel listener
	 * can dismiss it later.
	 */
	ProgressHUD progress_bar;
	
	AlertDialogManager alert = new AlertDialogManager();
	
	/**
	 * Client for the latest logout request; GetLogout cancels its pending requests before
	 * replacing it, so only the newest handler reports back.
	 */
	AsyncHttpClient clientPhotos;
	
	/**
	 * Shared by both dialog methods; each dismisses the previous dialog before building a new one,
	 * so this fragment keeps at most one of them open.
	 */
	MaterialDialog materialDialog;
	
	/**
	 * Set in onCreate; if getInstance throws, the field stays null.
	 */
	ImageLoader imageLoader;
	
	/**
	 * App id used both when the shared Utils.api is created and on every registerApp call.
	 */
	String WX_APP_ID = "YOUR_WECHAT_APP_ID";//WeChat app id
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Debug.e(TAG, "onCreate");
		
		// The loader is obtained in onCreate, which runs before onCreateView, so DisplayData can
		// use it as soon as the views are bound.
		initImageLoader();
		
	}
	
	//initialize UniversalImageLoader
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		Debug.e(TAG, "onCreateView");
		
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.activity_setting, container, false);

		// Binding errors are only logged, so the view is still returned even if some controls were
		// left unbound.
		try {
			initTab(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rootView;
	}
	
	/**
	 * Initialize All Controls
	 */
	private void initTab(View rootView) {
		img_photo_upload = (ImageView) rootView.findViewById(R.id.img_setting_user_photo);
		btn_Logout = (LinearLayout) rootView.findViewById(R.id.btn_setting_logout);
		txt_logout = (TextView) rootView.findViewById(R.id.txt_setting_logout);
				
		lay_user_profile = (LinearLayout) rootView.findViewById(R.id.lay_setting_user_profile);
		lay_tell_friend = (LinearLayout) rootView.findViewById(R.id.lay_setting_tell_friend);
		lay_About_Us = (LinearLayout) rootView.findViewById(R.id.lay_setting_about);
		
		txt_Profilename = (TextView) rootView.findViewById(R.id.txt_setting_username);
		txt_Profilename.setText(Utils.getPref(getActivity(), Utils.C_NAME, ""));
		
		lay_About_Us.setOnClickListener(monClickListener);
		btn_Logout.setOnClickListener(monClickListener);
		lay_tell_friend.setOnClickListener(monClickListener);
		
		// Runs last, after every view field is bound, because it writes to the photo, logout label
		// and name views.
		DisplayData();

	}
	
	/**
	 * Display Data
	 */
	public void DisplayData(){
		
		Debug.e(TAG, "DisplayData");
		
		// The uid is stored as a string; a missing key yields "0", which the code treats as signed
		// out.
		int user_id =  Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0"));
		
		// Signed in: show the stored photo or the default icon, and label the button as logout.
		// Signed out: show the default icon and a blue login label.
		if(user_id != 0){
		
			String strPhotoSmall = Utils.getPref(getActivity(), Utils.C_PHOTO_SMALL, "");
			
			// The literal text "null", in any letter case, is treated the same as an empty value;
			// the name check below follows the same rule.
			if(strPhotoSmall!=null && strPhotoSmall.length()!=0 && !strPhotoSmall.equalsIgnoreCase("null")){
				
				imageLoader.displayImage(strPhotoSmall, img_photo_upload);

			}else{
				
				img_photo_upload.setImageBitmap(null);
				img_photo_upload.setImageResource(R.drawable.ic_user_icondefault);

			}
			
			txt_logout.setText(getString(R.string.buttonLogout));
			txt_logout.setTextColor(getResources().getColor(R.color.txt_profile_name));

	      }else{
	    	 
				img_photo_upload.setImageBitmap(null);
				img_photo_upload.setImageResource(R.drawable.ic_user_icondefault);
			
				txt_logout.setText(getString(R.string.buttonLogin));
				txt_logout.setTextColor(getResources().getColor(R.color.blue));
			  
	      }
		
		String user_name = Utils.getPref(getActivity(), Utils.C_NAME, "");
		
		if(user_name!=null && user_name.length()!=0 && !user_name.equalsIgnoreCase("null")){
			txt_Profilename.setText(user_name);
	      }else{
	    	  
	    	  txt_Profilename.setText("");
	      }
	}
	
	/**
	 * Button Click Event : Logout, Tell Friend, About Us
	 */
	View.OnClickListener monClickListener= new View.OnClickListener() {
	    public void onClick(View v) {
	      
	      	// Views are compared by identity with the bound fields, so only the three views this
	      	// listener was set on trigger an action.
	      	if(v == lay_About_Us){
				try {
					if(getActivity() instanceof DashBoardActivity){
						DashBoardActivity dashboard = (DashBoardActivity) getActivity(); 
						if (dashboard != null) {
							FragmentManager fragmentManager = dashboard.getSupportFragmentManager();
							// FragmentPagerAdapter tags each page "android:switcher:" + pager id +
							// ":" + position; position 4 is expected to be the settings page. If
							// it is not found, the tap does nothing.
							SettingPageFragment settingPageFragment = (SettingPageFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":" + 4);
	
							if(settingPageFragment!=null)
								settingPageFragment.openAboutusFragment();
	
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
	      	}else if (v == btn_Logout){
	    	  
				// Uses the same signed-in test as DisplayData: a missing or "0" uid opens the
				// login screen instead of the confirmation dialog.
				int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0"));
				
				if(user_id != 0){
					showLogoutDialog(getActivity(), getString(R.string.msg_Conformation), getString(R.string.msg_logout));
					
				}else{
					try {
						if(getActivity() instanceof DashBoardActivity){
							DashBoardActivity dashboard = (DashBoardActivity) getActivity(); 
							if (dashboard != null) {
								dashboard.openLoginActivity();
		
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
	    	  
	      	}else if (v == lay_tell_friend){
	        	 
	        	// Utils.api is a shared static that is created lazily on first use.
	        	if(Utils.api == null)
					Utils.api = WXAPIFactory.createWXAPI(getActivity(), WX_APP_ID, true);
				
				// If WeChat is not installed, showWechatDialog offers to open its store listing
				// instead of sharing.
				if(!Utils.api.isWXAppInstalled()){
					
					showWechatDialog(getActivity(), getString(R.string.msg_Conformation), getString(R.string.msg_noWechat));
				}else{
					
					Utils.api.registerApp(WX_APP_ID);
					
					try {
						if(getActivity() instanceof DashBoardActivity){
							DashBoardActivity dashboard = (DashBoardActivity) getActivity(); 
							if (dashboard != null) {
								Debug.e(TAG, "registerWechatResponcehandle");
								// Runs on the UI thread, before the send thread starts.
								dashboard.registerWechatResponcehandle();
		
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// A background thread is needed because sendLinkContent may download the
					// thumbnail with a blocking connection, which Android does not allow on the
					// main thread.
					new Thread(new Runnable() {
						public void run() {
							String strTagID = "IN.AT." + "FQ5PKIGP";
							String strbrief = getString(R.string.app_tellFriend_brief);
							String strTitle = getString(R.string.app_tellFriend_title);
							String strImage = "http://museum.example/upload/tag/20150607/10073136-1433686148.jpg";
							// Flag 1 selects the timeline scene in sendLinkContent, because any
							// value other than 0 maps to WXSceneTimeline.
							sendLinkContent(1, strTagID, strTitle, strbrief, strImage);
						}
					}).start();
				}

	      	}
	      
	    }
	};
	
	/**
	 * Send a web page link message to WeChat
	 */
	public void sendLinkContent(int flag, String strTagID, String tag_title, String tag_brief, String tag_image) {
		
		// Builds a web page message for the link, attaches a 150x150 thumbnail and sends it
		// through the shared api. Flag 0 sends to a chat session; any other value posts to the
		// timeline.
		String url = "http://museum.example/" + strTagID;
		
		// If the api already exists, the send goes ahead only when WeChat is installed, and the
		// app id is registered again first. If the api is created here, neither of those steps
		// runs.
		if(Utils.api == null)
			Utils.api = WXAPIFactory.createWXAPI(getActivity(), WX_APP_ID, true);
		else{
			if(!Utils.api.isWXAppInstalled()){
				return;
			}else{
				Utils.api.registerApp(WX_APP_ID);
				
			}
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		// A title or brief that is null, empty or "null" falls back to the no_title string.
		if(tag_title == null || tag_title.length() == 0 || tag_title.equalsIgnoreCase("null")){
			tag_title = getString(R.string.no_title);
		}
		if(tag_brief == null || tag_brief.length() == 0 || tag_brief.equalsIgnoreCase("null")){
			tag_brief = getString(R.string.no_title);
		}
		msg.title = tag_title;
		msg.description = tag_brief;
		// The brief is also carried as messageExt.
		msg.messageExt = tag_brief;
    
		Bitmap thumb;
		// The thumbnail is the app logo when no image URL is given, or when the download returns
		// null.
		if(tag_image == null || tag_image.length() == 0 || tag_image.equalsIgnoreCase("null")){
			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.museum_logo);
		}else{
			thumb = getBitmapFromURL(tag_image);
			if(thumb == null){
				thumb = BitmapFactory.decodeResource(getResources(), R.drawable.museum_logo); //Set thumbnail image
			}
		}
		
		// Stretched to exactly 150x150 without filtering, so the aspect ratio is not kept; for
		// example, 600x400 becomes 150x150.
		thumb = Bitmap.createScaledBitmap(thumb, 150, 150, false);
		msg.setThumbImage(thumb); //Set thumbnail image
    
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current millisecond time is used as the transaction id, so sends made at least a
		// millisecond apart get different ids.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		Utils.api.sendReq(req);
		
	}
	
	//Get the network pictures
	public static Bitmap getBitmapFromURL(String src) {
		// Downloads src with a blocking request and decodes it into a bitmap. Any exception, such
		// as a malformed URL or an I/O error, is logged and returns null. It must not be called on
		// the main thread.
		Bitmap bitmap;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Show Alert Dialog : wechart
	 */
	public void showWechatDialog(Activity activity, String title, String message) {
		try {
			if (materialDialog != null) {
				materialDialog.dismiss();
			}
			// Yes dismisses the dialog and opens the store through GetWechat; No only dismisses
			// it.
			materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(activity)).title(title)
					.content(message)
					.iconRes(android.R.drawable.ic_dialog_alert)
					.positiveText(R.string.YES)
					.negativeText(R.string.NO)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							try {
								dialog.dismiss();
								GetWechat();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).build();

			materialDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Show Alert Dialog : logout
	 */
	public void showLogoutDialog(Activity activity, String title, String message) {
		try {
			if (materialDialog != null) {
				materialDialog.dismiss();
			}
			// Yes dismisses the dialog and sends the logout request through GetLogout; No only
			// dismisses it.
			materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(activity)).title(title)
					.content(message)
					.iconRes(android.R.drawable.ic_dialog_alert)
					.positiveText(R.string.YES)
					.negativeText(R.string.NO)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							try {
								dialog.dismiss();
								GetLogout();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).build();

			materialDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void GetWechat(){

		// The store listing is opened only when a connection is present; otherwise a no-connection
		// alert is shown. If no app handles the view intent, the exception is logged.
		if (Utils.isInternetConnected(getActivity())) {
			try {
				//Open the store page for WeChat
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.tencent.mm")));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			alert.showAlertDialog(getActivity(), getResources().getString(R.string.connection_not_available));
		}
	}
	
	//Show or hide the progress dialog for async requests
	public void setProgress(boolean visibility) {
		// true shows a new cancelable HUD that dismisses itself on cancel; false dismisses the
		// last HUD stored in progress_bar.
		if (visibility) {
			try {
				progress_bar = ProgressHUD
						.show(getActivity(), getString(R.string.msg_loading), true, true, onCancelListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (progress_bar != null) {
					progress_bar.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lets the user cancel the HUD; this only dismisses the HUD, and the request keeps running.
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			try {
				if (progress_bar != null) {
					progress_bar.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Get logout
	 */
	public void GetLogout() {
		
		// Sends the stored uid and token as query parameters of a GET request. When there is no
		// connection, an alert is shown and no request is made.
		if (Utils.isInternetConnected(getActivity())) {
			
			try {
			
				String user_id = Utils.getPref(getActivity(), Utils.C_UID, "");
				
				String user_token = Utils.getPref(getActivity(), Utils.C_ACCESS_TOKEN, "");
				
				String logoutPath = Constants.SERVER_URL + "/client/shmuseum/logout?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&uid="
						+ user_id +
						"&token=" + user_token;
				Debug.e(TAG, "logout uid:" + user_id);
				
				// Passing true also interrupts requests that are already running, so a stale
				// handler cannot update the screen.
				if(clientPhotos != null)
					clientPhotos.cancelRequests(getActivity(), true);
				
				clientPhotos = new AsyncHttpClient();
				// 180000 ms is a three-minute timeout.
				clientPhotos.setTimeout(180000);
				clientPhotos.get(getActivity(), logoutPath, new GetLogoutHandler());
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			alert.showAlertDialog(getActivity(), getResources().getString(R.string.connection_not_available));
		}
	}
	
	/**
	 * Handle the responce from GetLogout
	 */
	private class GetLogoutHandler extends AsyncHttpResponseHandler {
				
		/**
		 * onStart shows the HUD and onFinish hides it; onSuccess parses the JSON body and acts on
		 * its code field.
		 */
		public GetLogoutHandler() {
		}
		
		@Override
		public void onStart() {
			super.onStart();
			
			setProgress(true);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			try {
				// The body is decoded as UTF-8 before it is parsed as JSON.
				String response = new String(bytes, "UTF-8");
				
				Debug.e(TAG, "response::" + response);
				
				if (response != null && response.length() > 0) {
					
					JSONObject jsonObject = new JSONObject(response);
					
					if(jsonObject.has("code")) {
						int code = jsonObject.getInt("code");
						
						// Codes 1 and 20 both count as success: the stored user info is cleared,
						// and DisplayData then redraws the header from whatever the preferences
						// now hold. Code 403 shows an auth-failed toast. Any other code, or a body
						// without a code, is ignored.
						if (code == 1 || code == 20) {
							
							//Clear User Info
							Utils.clearTagBookUserInfo(getActivity());
							Utils.clearWechatUserInfo(getActivity());
							
							DisplayData();
							
						} else if (code == 403) {//access denied client
							
							alert.showAlertToast(getActivity(),getString(R.string.msg_authfailed));
						}
					}
					
				}else{
					// An empty body is reported as a connection error.
					alert.showAlertToast(getActivity(), getString(R.string.msg_internet_connection_error));
				}

			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			
			setProgress(false);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

			try {
				
				// The failure is reported before the body is decoded, so an error while decoding
				// cannot skip the report.
				Utils.SetTimeOutException(getActivity(), statusCode, throwable, true);
				
				String content = new String(bytes, "UTF-8");
				Debug.e(TAG, "Error::" + content);
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
			// Hides the HUD in its own try block, so an exception above cannot leave it open;
			// onFinish hides it as well.
			try {
				setProgress(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
}
