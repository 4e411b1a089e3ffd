/*
 * Lets the user choose a cover photo for one story and edit the story's name, then saves both
 * through DBAdapter. onCreate reads the story extras, closes the screen if there is no story id,
 * and shows the existing cover or a placeholder. Tapping the cover opens a camera-or-gallery
 * chooser. Either result lands in fileUri, is sent through ImageCropActivity, and the cropped file
 * becomes sto_cover and is shown. The Add button writes cover and name and finishes with
 * RESULT_OK. fileUri is the state shared across these steps and is carried through activity
 * recreation in the saved state.
 */
package com.landevia.shmuseum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.TimeConsumingTask;
import com.landevia.museum.utils.UriHelper;
import com.landevia.museum.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.Date;

public class AddCoverActivity extends FragmentActivity {

	String TAG = getClass().getName();
	AlertDialogManager alert = new AlertDialogManager();
	
	TextView txt_title;
	EditText edt_story_title;
	ImageView img_cover_stories, btn_Add_cover;
	ImageView btn_close;
	
	/**
	 * Values from the launching intent; sto_cover is the path of the cover currently shown, and
	 * null, empty or the text "null" all mean no cover.
	 */
	String rel_tid , sto_name , sto_id , sto_cover ;
	ImageLoader imageLoader;
	
	/**
	 * The photo in progress: first the camera target or the resolved gallery file, then the
	 * cropped output.
	 */
	File fileUri;
	
	/**
	 * Kept so that showAlertDialog can dismiss the previous alert before it opens a new one.
	 */
	MaterialDialog materialDialog;
	
	public FragmentActivity getActivity() {
		return this;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so that a camera or crop result arriving after recreation
		// still finds its file.
		if (savedInstanceState != null && savedInstanceState.containsKey("fileUri"))
			fileUri = new File(savedInstanceState.getString("fileUri"));
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_cover);
		
		Intent mIntent = getIntent();
		
		// Each extra is read only when present; a missing one leaves its field null.
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("rel_tid")) {
			rel_tid = mIntent.getStringExtra("rel_tid");
		}
		
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("sto_name")) {
			sto_name = mIntent.getStringExtra("sto_name"); 
		}
		
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("sto_id")) {
			sto_id = mIntent.getStringExtra("sto_id");
		}
		
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("sto_cover")) {
			sto_cover = mIntent.getStringExtra("sto_cover");
		}
		
		// Nothing can be saved without a story id, so the screen closes at once; finishing without
		// setResult reports RESULT_CANCELED to the caller.
		if( sto_id == null || sto_id.length() == 0 || sto_id.equalsIgnoreCase("null") ){
			finish();
			return;
		}
		
		// Must run before the cover is displayed below, because displayImage uses imageLoader.
		initImageLoader();
		
		txt_title = (TextView)findViewById(R.id.txt_title);
		
		btn_Add_cover = (ImageView)findViewById(R.id.btn_Add_cover);
		btn_Add_cover.setOnClickListener(monAddClickListener);
		
		btn_close = (ImageView)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(monBackClickListener);
		
		img_cover_stories = (ImageView)findViewById(R.id.img_cover_stories);
		img_cover_stories.setOnClickListener(monCoverPhotoClickListener);
		img_cover_stories.setImageResource(R.drawable.ic_nopic);
		
		try{
			// A stored cover whose file no longer exists is cleared in the database as well as
			// here, so the screen falls back to the "Add" title and the placeholder.
			if( sto_cover != null && sto_cover.length() != 0 && !sto_cover.equalsIgnoreCase("null") ){
				
				File f = new File(sto_cover);
				if( !f.exists() ){
					DBAdapter dbAdapter = new DBAdapter(getActivity());
					dbAdapter.open();
					dbAdapter.updateStoryCoverByStoID(sto_id, "");
					dbAdapter.close();
					
					sto_cover = "";
					
					txt_title.setText(getString(R.string.Add_cover));
					img_cover_stories.setImageResource(R.drawable.ic_nopic);
				}else{
					txt_title.setText(getString(R.string.Edit_cover));
					displayImage("file://" + sto_cover , img_cover_stories);
				}
				
			}else {
				txt_title.setText(getString(R.string.Add_cover));
				img_cover_stories.setImageResource(R.drawable.ic_nopic);
			}
		}catch(Exception e){
			e.printStackTrace();
			img_cover_stories.setImageResource(R.drawable.ic_nopic);
		}
		
		edt_story_title = (EditText)findViewById(R.id.edt_story_title);
		
		// The cursor goes to the end of the name, so "Hall" gives pos 4.
		if( sto_name != null && sto_name.length() != 0 && !sto_name.equalsIgnoreCase("null") ){
			edt_story_title.setText(sto_name);
			int pos = edt_story_title.getText().length();
			edt_story_title.setSelection(pos);
			edt_story_title.requestFocus();
		} else {
			edt_story_title.setText("");
		}
		
	}

	@Override
	public void onBackPressed() {
		// Cancelling tells the caller that nothing was saved.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	// add cover photo click event
	View.OnClickListener monCoverPhotoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showCameraDialog(getActivity());
		}
	};
	
	// add click event
	View.OnClickListener monAddClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A save is refused until a cover has been chosen; the name, by contrast, may be saved
			// empty.
			if( sto_cover == null || sto_cover.length() == 0 || sto_cover.equalsIgnoreCase("null") ){
				showAlertDialog(getActivity(), getString(R.string.Msg_savefailed), getString(R.string.Msg_savefailed_cover));
				return;
			}
			// Surrounding spaces are dropped, so " Hall " is stored as "Hall".
			sto_name = edt_story_title.getText().toString().trim();
			DBAdapter dbAdapter = new DBAdapter(getActivity());
			dbAdapter.open();
			dbAdapter.updateStoryCoverByStoID(sto_id, sto_cover);
			dbAdapter.updateStoryNameByStoID(sto_id, sto_name);
			dbAdapter.close();
			
			AddCoverActivity.this.setResult(RESULT_OK);
			AddCoverActivity.this.finish();
		}
	};
	
	// Back click event
	View.OnClickListener monBackClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * If getInstance throws, imageLoader stays null.
	 */
	private void initImageLoader(){
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showSimpleIndeterminate(View v) {
		// Starts a TimeConsumingTask with the save-failed text as its message.
		TimeConsumingTask timeConsumingTask = new TimeConsumingTask(getActivity(), getString(R.string.Msg_savefailed));
		timeConsumingTask.execute();
	}
	
	
	private void showCameraDialog( Activity activity ){
		try {
			final String [] items = new String [] {
					getString(R.string.take_from_camera), 
					getString(R.string.select_from_gallery)
			};
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String> (activity, android.R.layout.select_dialog_item,items);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Utils.GetDialogContext(activity));
			
			builder.setTitle(getString(R.string.select_source));
			builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
			
				public void onClick( DialogInterface dialog, int item ) {
					
					// Item 0 is the first entry, the camera; any other index opens the gallery.
					if( item == 0 ){
						Image_From_Camera();
					} else {
						Image_From_Gallery();
					}
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for any image type; the result returns as a content URI under GALLERY_PICTURE.
	 */
	private void Image_From_Gallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		getActivity().startActivityForResult(intent, GALLERY_PICTURE);		
	}
	
	/**
	 * Request codes that onActivityResult uses to tell the three results apart.
	 */
	private final int CAMERA_PICTURE = 1;
	private final int CROP_PICTURE = 2;
	private final int GALLERY_PICTURE = 3; 
	
	private void Image_From_Camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
	    // fileUri is set before the camera starts so that onActivityResult can find the photo; the
	    // millisecond time in the name gives each capture a new file.
	    fileUri = Utils.getCameraFile("SHMPhotosmm ", new Date().getTime()+".jpg", getApplicationContext());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
		startActivityForResult(intent, CAMERA_PICTURE);
		
	}
	
	/**
	 * Sends the source file to ImageCropActivity with the fixed name "cover.jpg" and the story id
	 * as directory; a missing source only shows a toast.
	 */
	private void Crop_Image(){
		if( fileUri != null && fileUri.exists() ){
			Intent intentCrop = new Intent(getActivity(), ImageCropActivity.class);
			intentCrop.putExtra("file", fileUri.getAbsolutePath());
			intentCrop.putExtra("filename", "cover.jpg");
			intentCrop.putExtra("filedir" , "" + sto_id);
			startActivityForResult(intentCrop, CROP_PICTURE);
		} else {
			alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
		}
	}
	
	/**
	 * Adopts the cropped file as the cover and evicts cached copies under its file URI, so that a
	 * file rewritten at an earlier path is decoded afresh rather than served from cache.
	 */
	private void Display_Image(){
		if( fileUri != null && fileUri.exists() ){
			img_cover_stories.setImageBitmap(null);
			img_cover_stories.setImageResource(R.drawable.ic_nopic);
			
			sto_cover = fileUri.getAbsolutePath();
			
			MemoryCacheUtils.removeFromCache("file://" + sto_cover , imageLoader.getMemoryCache());
			DiskCacheUtils.removeFromCache("file://" + sto_cover , imageLoader.getDiskCache());
			
			displayImage("file://" + sto_cover , img_cover_stories);
			
		} else {
			alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
		}
	}
	
	private void displayImage(String url,ImageView imageView){
		Debug.e(TAG, "url:" + url);
    	// Eviction is keyed on sto_cover; every caller shown builds url from sto_cover, so both
    	// keys match.
    	MemoryCacheUtils.removeFromCache("file://" + sto_cover , imageLoader.getMemoryCache());
    	DiskCacheUtils.removeFromCache("file://" + sto_cover , imageLoader.getDiskCache());
		imageLoader.displayImage(url, imageView);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; its photo is found again through this path.
		if (fileUri != null)
			outState.putString("fileUri", fileUri.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and fileUri keeps its previous value.
		if( resultCode == RESULT_OK ){
			switch (requestCode) {
			case CAMERA_PICTURE:
				
				// When the camera did not write to the requested file, the file path is taken from
				// the URI returned in the result instead.
				if( fileUri == null || !fileUri.exists() ){
					if( data != null && data.getData() != null ){
						Uri tmp_fileUri = data.getData();
						
						Debug.e(TAG, "fileUri Temp : " + tmp_fileUri.getPath());
						
						// Resolve the file path behind the returned URI
						String selectedImagePath = UriHelper.getPath(getActivity(), tmp_fileUri);
						
						fileUri = new File(selectedImagePath);
						
						Debug.e(TAG, "fileUri : " + fileUri.getAbsolutePath());
						
					}
				}
				
				// Camera photos always go through cropping before they are shown.
				Crop_Image();
				break;
			case CROP_PICTURE:
				// The crop screen returns the path of its output in the "file" extra; without that
				// extra the current cover stays.
				if( data != null && data.hasExtra("file") ){
					fileUri = new File( data.getStringExtra("file") );
					Display_Image();
				}
				break;
				
			case GALLERY_PICTURE:
				// If the gallery returned no URI, Crop_Image works on whatever fileUri held
				// before.
				if( data != null && data.getData() != null ){
					Uri tmp_fileUri = data.getData();
					
					Debug.e(TAG, "tmp_fileUri : " + tmp_fileUri.getPath());
					
					// Resolve the file path behind the returned URI
					String selectedImagePath = UriHelper.getPath(getActivity(), tmp_fileUri);
					fileUri = new File(selectedImagePath);
					
					Debug.e(TAG, "fileUri : " + fileUri.getAbsolutePath());
				}
				
				Crop_Image();
				break;

			}
		}
	}
	
	/**
	 * Dismisses any earlier alert so that only one shows at a time; its single YES button just
	 * closes it.
	 */
	public void showAlertDialog(Activity activity, String title , String message) {
		try {
			if( materialDialog != null )
			{
				materialDialog.dismiss();
			}
			
			materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(activity))
			.title(title)
			.content(message)
			.iconRes(android.R.drawable.ic_dialog_alert)
			.positiveText(R.string.YES)
			.callback(new MaterialDialog.ButtonCallback() {
				        @Override
				        public void onPositive(MaterialDialog dialog) {
				        	try {
				        		dialog.dismiss();
				        	} catch( Exception e) {
				        		e.printStackTrace();
				        	}
				        }
			})
			.build();
			materialDialog.show();
		
		} catch( Exception e){
			e.printStackTrace();
		}
	}
}
