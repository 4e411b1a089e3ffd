/*
 * Lets the user finish a story before publishing it. It loads the story's saved cover path and
 * author name from the database for the sto_id passed in the launching intent, and lets the user
 * pick a new cover from the camera or the gallery. Each picture goes through ImageCropActivity
 * before it is shown. On confirm it writes the cover and author back and returns RESULT_OK
 * carrying the visibility switch value. The fileUri field carries the current picture across the
 * chain of onActivityResult calls, and the activity finishes at once when no usable sto_id
 * arrives.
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

public class PublishStoryActivity extends FragmentActivity {

	String TAG = getClass().getName();

	TextView txt_title;
	ImageView btn_Add_cover, btn_close, img_Public, img_cover_stories;
	EditText edt_story_title;

	AlertDialogManager alert = new AlertDialogManager();
	MaterialDialog materialDialog;
	ImageLoader imageLoader;
	/**
	 * Current picture file: the camera's target before capture, replaced by the gallery pick's
	 * path, then by the crop output.
	 */
	File fileUri;

	/**
	 * sto_cover is an absolute file path; null, empty or the text "null" all mean no cover
	 * throughout this class.
	 */
	String sto_id, sto_author, sto_cover;

	public FragmentActivity getActivity() {
		return this;
	}

	/**
	 * Request codes that onActivityResult switches on to tell camera, crop and gallery results
	 * apart.
	 */
	private final int CAMERA_PICTURE = 1;
	private final int CROP_PICTURE = 2;
	private final int GALLERY_PICTURE = 3;

	/**
	 * Kept in step with sto_state_switch: true goes with "1", false with "0".
	 */
	boolean isPublic = true;

	View.OnClickListener monCoverPhotoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showCameraDialog(getActivity());
		}
	};

	View.OnClickListener monAddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Publishing needs a cover path first; a missing one shows the cover alert and nothing
			// is written.
			if ((sto_cover != null) && (sto_cover.length() != 0) && (!sto_cover.equalsIgnoreCase("null"))) {
				// Trimmed, so a name of only spaces counts as empty and triggers the author alert.
				sto_author = edt_story_title.getText().toString().trim();

				if ((sto_author != null) && (sto_author.length() != 0)) {
					DBAdapter dbAdapter = new DBAdapter(getActivity());
					dbAdapter.open();
					// Cover and author are written for the same sto_id before the adapter closes;
					// only this path sends is_publish=true back to the caller.
					dbAdapter.updateStoryCoverByStoID(sto_id, sto_cover);
					dbAdapter.updateAuthorNameByStoID(sto_id, sto_author);
					dbAdapter.close();

					Intent intent = new Intent();
					intent.putExtra("sto_state_switch", sto_state_switch);
					intent.putExtra("is_publish", true);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showAlertDialog(getActivity(), getString(R.string.publish_failed), getString(R.string.publish_failed_author));
				}
			} else {
				showAlertDialog(getActivity(), getString(R.string.publish_failed), getString(R.string.publish_failed_cover));
			}
		}
	};
	String sto_state_switch = "1";
	View.OnClickListener monPublicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isPublic) {
				isPublic = false;
				sto_state_switch = "0";
				img_Public.setImageResource(R.drawable.switch_off);
			} else {
				isPublic = true;
				sto_state_switch = "1";
				img_Public.setImageResource(R.drawable.switch_on);
			}
		}
	};

	View.OnClickListener monBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so a camera result delivered to a recreated activity still
		// finds the output file.
		if (savedInstanceState != null && savedInstanceState.containsKey("fileUri"))
			fileUri = new File(savedInstanceState.getString("fileUri"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_story);

		Intent mIntent = getIntent();
		if ((mIntent.getExtras() != null) && (mIntent.getExtras().containsKey("sto_id"))) {
			sto_id = mIntent.getStringExtra("sto_id");
		}

		// Without a valid sto_id there is nothing to load or update, so the else branch finishes
		// the activity.
		if ((sto_id != null) && (sto_id.length() != 0) && (!sto_id.equalsIgnoreCase("null"))) {
			initImageLoader();

			DBAdapter dbAdapter = new DBAdapter(getActivity());
			dbAdapter.open();
			sto_author = dbAdapter.getAuthorNameBySto_id(sto_id);
			sto_cover = dbAdapter.getStoryCoverBySto_id(sto_id);
			dbAdapter.close();

			txt_title = (TextView) findViewById(R.id.txt_title);
			txt_title.setText(getString(R.string.Publish_Story));

			btn_Add_cover = (ImageView) findViewById(R.id.btn_Add_cover);
			btn_Add_cover.setOnClickListener(monAddClickListener);

			btn_close = (ImageView) findViewById(R.id.btn_close);
			btn_close.setOnClickListener(monBackClickListener);

			img_Public = (ImageView) findViewById(R.id.img_update_public_switch);
			img_Public.setOnClickListener(monPublicClickListener);

			img_cover_stories = (ImageView) findViewById(R.id.img_cover_stories);
			img_cover_stories.setOnClickListener(monCoverPhotoClickListener);

			img_cover_stories.setImageResource(R.drawable.ic_nopic);

			try {
				if ((sto_cover != null) && (sto_cover.length() != 0) && (!sto_cover.equalsIgnoreCase("null"))) {

					File f = new File(sto_cover);
					// A stored cover whose file no longer exists is cleared in the database and in
					// memory, so publishing will ask for a new cover.
					if (!f.exists()) {
						DBAdapter coverDbAdapter = new DBAdapter(getActivity());
						coverDbAdapter.open();
						coverDbAdapter.updateStoryCoverByStoID(sto_id, "");
						coverDbAdapter.close();

						sto_cover = "";
						img_cover_stories.setImageResource(R.drawable.ic_nopic);
					} else {
						displayImage(("file://" + sto_cover), img_cover_stories);
					}
				} else {
					img_cover_stories.setImageResource(R.drawable.ic_nopic);
				}

				// isPublic starts true, so on opening the switch is turned off; the user must tap
				// it to publish as public.
				if (isPublic) {
					isPublic = false;
					sto_state_switch = "0";
					img_Public.setImageResource(R.drawable.switch_off);
				}
			} catch (Exception e) {
				e.printStackTrace();
				img_cover_stories.setImageResource(R.drawable.ic_nopic);
			}

			edt_story_title = (EditText) findViewById(R.id.edt_story_title);
			if ((sto_author != null) && (sto_author.length() != 0) && (!sto_author.equalsIgnoreCase("null"))) {
				edt_story_title.setText(sto_author);
				// Puts the cursor after the prefilled name, e.g. "Anna" gives position 4.
				int pos = edt_story_title.getText().length();
				edt_story_title.setSelection(pos);
				edt_story_title.requestFocus();
			} else {
				edt_story_title.setText("");
			}
		} else
			finish();
	}

	@Override
	public void onBackPressed() {
		// Returns RESULT_OK without extras, so the caller sees no is_publish flag on this path.
		setResult(RESULT_OK);
		finish();
	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSimpleIndeterminate(String message) {
		@SuppressWarnings("rawtypes")
		TimeConsumingTask timeConsumingTask = new TimeConsumingTask(getActivity(), message);
		timeConsumingTask.execute();
	}

	private void showCameraDialog(Activity activity) {
		try {
			String[] items = { getString(R.string.take_from_camera), getString(R.string.select_from_gallery) };

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, items);
			AlertDialog.Builder builder = new AlertDialog.Builder(Utils.GetDialogContext(activity));
			builder.setTitle(getString(R.string.select_source));
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Item 0 is the first entry of items (camera); any other index opens the
					// gallery.
					if (item == 0) {
						Image_From_Camera();
					} else {
						Image_From_Gallery();
					}
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void Image_From_Gallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// The gallery returns a content Uri, which onActivityResult turns into a file path through
		// UriHelper.
		getActivity().startActivityForResult(intent, GALLERY_PICTURE);
	}

	private void Image_From_Camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
		// Directory name
		String folderName = "SHMPhotosmm ";
		// Date timestamp now
		String now = "" + new Date().getTime();
		// timestamp filename
		String timestampFileName = now + ".jpg";
		// Set before launching so onActivityResult and onSaveInstanceState know where the camera
		// writes; the name is the current millisecond count plus ".jpg", e.g. "12345.jpg".
		fileUri = Utils.getCameraFile(folderName, timestampFileName, getApplicationContext());

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
		startActivityForResult(intent, CAMERA_PICTURE);
	}

	private void Crop_Image() {

		if (fileUri != null && fileUri.exists()) {

			Intent intent = new Intent(getActivity(), ImageCropActivity.class);
			intent.putExtra("file", fileUri.getAbsolutePath());
			// The crop output is always cover.jpg in a directory named after sto_id, so repeated
			// crops for one story reuse the same path.
			intent.putExtra("filename", "cover.jpg");
			intent.putExtra("filedir", "" + sto_id);
			startActivityForResult(intent, CROP_PICTURE);

			overridePendingTransition(0, 0);
		} else {
			alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
		}
	}

	private void Display_Image() {

		if (fileUri != null && fileUri.exists()) {
			// Shows the placeholder while the new cover loads.
			img_cover_stories.setImageBitmap(null);
			img_cover_stories.setImageResource(R.drawable.ic_nopic);

			sto_cover = fileUri.getAbsolutePath();
			// The cropped file keeps the same path each time, so cached copies under that URI
			// would still show the previous cover; removing them forces a fresh read.
			MemoryCacheUtils.removeFromCache(("file://" + sto_cover), imageLoader.getMemoryCache());
			DiskCacheUtils.removeFromCache(("file://" + sto_cover), imageLoader.getDiskCache());

			displayImage(("file://" + sto_cover), img_cover_stories);
		} else {
			alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
		}
	}

	private void displayImage(String url, ImageView imageView) {
		Debug.e(TAG, "url:" + url);
		MemoryCacheUtils.removeFromCache(("file://" + sto_cover), imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(("file://" + sto_cover), imageLoader.getDiskCache());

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

		// Cancelled or failed results are ignored and fileUri keeps its previous value.
		if (Activity.RESULT_OK == resultCode) {

			switch (requestCode) {

			case CAMERA_PICTURE:
				// When the preset output file is absent but the camera returned a Uri, that Uri's
				// path is used instead.
				if ((fileUri == null || !fileUri.exists())) {
					if (data != null && data.getData() != null) {
						Uri tmp_fileUri = data.getData();

						Debug.e(TAG, "fileUri Temp : " + tmp_fileUri.getPath());

						String selectedImagePath = UriHelper.getPath(getActivity(), tmp_fileUri);
						fileUri = new File(selectedImagePath);

						Debug.e(TAG, "fileUri : " + fileUri.getAbsolutePath());
					}
				}
				// Crop_Image shows a toast if fileUri still points at nothing.
				Crop_Image();

				break;

			case GALLERY_PICTURE:

				if (data != null && data.getData() != null) {
					Uri tmp_fileUri = data.getData();
					Debug.e(TAG, "tmp_fileUri : " + tmp_fileUri.getPath());

					String selectedImagePath = UriHelper.getPath(getActivity(), tmp_fileUri);
					fileUri = new File(selectedImagePath);

					Debug.e(TAG, "fileUri : " + fileUri.getAbsolutePath());
				}

				Crop_Image();

				break;
			case CROP_PICTURE:
				if (data != null && data.hasExtra("file")) {
					// The crop result becomes the cover only in memory; the database is updated
					// when publish is pressed.
					fileUri = new File(data.getStringExtra("file"));
					Display_Image();
				}
				break;
			default:
				break;
			}
		}
	}

	public void showAlertDialog(Activity activity, String title, String message) {
		try {
			// Dismisses any earlier alert so only one is shown at a time.
			if (materialDialog != null) {
				materialDialog.dismiss();
			}
			materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(activity)).title(title).content(message).iconRes(android.R.drawable.ic_dialog_alert).positiveText(R.string.YES).callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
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
}
