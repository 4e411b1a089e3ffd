/*
 * Runs app startup. On first launch it seeds the app database from a bundled sqlite asset. Then,
 * when online and the stored data is at least an hour old, it downloads categories and news,
 * writes them to the database, opens DashBoardActivity and closes itself. The steps chain through
 * callbacks: GetCategories decides whether to fetch, GetCategoriesHandler parses and starts
 * AsyncDataCategoriesInfoSaveTask, that task calls GetNewsCall, and the news handler and save task
 * end in startApplication. Most failure branches also end in startApplication, so a failed
 * download still opens the app on stored data.
 */
package com.landevia.shmuseum;

import com.landevia.shmuseum.config.Constants;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.database.ImportDatabase;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.objects.CategoriesInfo;
import com.landevia.museum.objects.NewsData;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.OtherConstants;
import com.landevia.museum.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;

public class SplashActivity extends Activity
{
	String TAG = getClass().getName();
	/**
	 * One HTTP client is shared by the categories and news requests; each call cancels this
	 * client's pending requests for this activity before replacing it.
	 */
	private AsyncHttpClient clientPhotos;
	/**
	 * Filled by GetCategoriesHandler and read later by AsyncDataCategoriesInfoSaveTask, so that
	 * task must only run after a successful parse.
	 */
	private CategoriesInfo categoriesInfo;
	private AlertDialogManager alert = new AlertDialogManager();
	private InputStream databaseInputStream;
	private NewsData newsData;
	/**
	 * All delayed steps (launch, connection polling, no-internet dialog) are posted here so
	 * onDestroy can cancel them.
	 */
	private Handler handler = new Handler();
	private Runnable startApp = new Runnable()
	{
		public void run()
		{
			// Clears any other queued copy so the dashboard is opened once even if
			// startApplication was called more than once.
			handler.removeCallbacks(startApp);

			Debug.e(TAG, "startApp");
			Intent intent = new Intent(SplashActivity.this, DashBoardActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 99);
			overridePendingTransition(0, 0);
			finish();
		}
	};
	/**
	 * Remaining retries for checkConnection: 30 reschedules at 500 ms, so about 15 seconds of
	 * polling before the splash gives up.
	 */
	private int count = 30;

	Runnable mPostInternetConDialog = new Runnable()
	{
		@Override
		public void run()
		{
			Debug.e(TAG, "mPostInternetConDialog");
			alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
		}
	};
	Runnable checkConnection = new Runnable()
	{
		@Override
		public void run()
		{
			Debug.e(TAG, "checkConnection");
			// Once a connection is found, polling stops and the dashboard is opened after 500 ms
			// without fetching data.
			if (Utils.isInternetConnected(getActivity()))
			{
				handler.removeCallbacks(checkConnection);
				if (Utils.isInternetConnected(getActivity()))
					startApplication(500);
				else
					handler.post(mPostInternetConDialog);
			}
			else
			{
				// Post-decrement: count 30 passes the test 30 times (30 down to 1), and the 31st
				// check, at 0, finishes the activity.
				if (count-- != 0)
					handler.postDelayed(checkConnection, 500);
				else
				{
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		try
		{
			// The copy target is the app's own database path, so the bundled file is only copied
			// when no database exists there yet.
			String strPath = getApplicationContext().getDatabasePath("imc-museum.sqlite").getPath();
			File f = new File(strPath);
			if (!f.exists())
			{
				databaseInputStream = getAssets().open("imc-museum.sqlite");

				// Open and close the database once before copying the bundled file over it
				DBAdapter db = new DBAdapter(this);
				db.open();
				db.close();
				// Copy from the bundled sqlite file
				ImportDatabase ipd = new ImportDatabase(databaseInputStream, strPath);
				ipd.copyDataBase();
				Debug.e(TAG, "Database copied");
			}
			else
				Debug.e(TAG, "Database file already exist");
		}
		catch (Exception e)
		{
			// Copy errors are only printed; startup still goes on to the network step.
			e.printStackTrace();
		}
		// Offline at launch shows the no-internet dialog and skips both download and launch.
		if (Utils.isInternetConnected(getActivity()))
			GetCategories();
		else
			handler.post(mPostInternetConDialog);
	}

	// Start Application
	private void startApplication(long sleepTime)
	{
		// Removing before posting makes repeated calls collapse into one launch, timed by the
		// latest delay.
		handler.removeCallbacks(startApp);
		handler.postDelayed(startApp, sleepTime);
	}

	private Activity getActivity()
	{
		return SplashActivity.this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request 555 restarts connection polling with whatever retries remain in
		// count.
		if (requestCode == 555)
		{
			Debug.e(TAG, "onActivityResult");
			handler.post(checkConnection);
		}
	}

	@Override
	public void onDestroy()
	{
		// Stops pending launch and polling so they do not act on a destroyed activity.
		handler.removeCallbacks(startApp);

		handler.removeCallbacks(checkConnection);
		super.onDestroy();
	}

	/** Get Categories *************************************************************************************/
	public void GetCategories()
	{
		// The preference holds the epoch milliseconds of the last successful categories save; the
		// default 0 means data was never fetched.
		long lastmodified = Long.parseLong(Utils.getPref(getActivity(), "shmuseumsaveDataTime", "0"));
		if (lastmodified != 0)
		{
			Debug.e(TAG, "lastmodified:" + lastmodified);
			long timeInterval = System.currentTimeMillis() - lastmodified;
			Debug.e(TAG, "timeInterval:" + timeInterval);
			// One hour is 3,600,000 ms; data saved 40 minutes ago gives about 2,400,000, which
			// skips the download and launches after 500 ms.
			if (timeInterval >= (1 * 60 * 60 * 1000))
			{
				Debug.e(TAG, "More than 1 hour");
				GetCategoriesCall();
			}
			else
				startApplication(500);
		}
		else
			GetCategoriesCall();
	}

	public void GetCategoriesCall()
	{
		if (Utils.isInternetConnected(getActivity()))
		{
			try
			{
				String dirPath = Constants.SERVER_URL + "/client/shmuseum?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&lang=" + Locale.getDefault().getLanguage();
				Debug.e(TAG, "dirPath:" + dirPath);

				if (clientPhotos != null)
					clientPhotos.cancelRequests(getActivity(), true);

				clientPhotos = new AsyncHttpClient();
				// 180,000 ms, so the client allows up to three minutes before timing out.
				clientPhotos.setTimeout(180000);
				clientPhotos.get(getActivity(), dirPath, new GetCategoriesHandler());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			alert.showAlertDialog(getActivity(), getResources().getString(R.string.connection_not_available));
	}

	private class GetCategoriesHandler extends AsyncHttpResponseHandler
	{

		@Override
		public void onStart()
		{
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response)
		{
			try
			{
				String strResponse = new String(response, "UTF-8");
				Debug.e(TAG, "GetCategories::" + strResponse);
				// The raw reply is stored as home.json before parsing; if this write throws, the
				// catch below still launches the app.
				saveFile("home.json", strResponse);
				if (strResponse != null && strResponse.length() > 0)
				{

					java.lang.reflect.Type infoType = new TypeToken<CategoriesInfo>()
					{
					}.getType();
					categoriesInfo = new Gson().fromJson(strResponse, infoType);
					// Only a reply with code 1 and a categories_data block is saved; any other
					// code launches with the existing data.
					if (categoriesInfo.code == 1 && categoriesInfo != null && categoriesInfo.categories_data != null)
					{
						new AsyncDataCategoriesInfoSaveTask().execute();
					}
					else
						startApplication(500);
				}
			}
			catch (Exception e)
			{

				e.printStackTrace();
				startApplication(500);
			}
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
		{
			try
			{
				// Any error here, including an exception from the String constructor on the error
				// body, is only printed; the launch below runs either way.
				Utils.SetTimeOutException(getActivity(), statusCode, e, true);
				String str = new String(errorResponse, "UTF-8");
				Debug.e(TAG, "GetCategories::" + str);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

			// Failures launch after 1000 ms instead of 500.
			startApplication(1000);
		};
	}

	private class AsyncDataCategoriesInfoSaveTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// The database write is posted to the UI thread, so it is queued there and runs
			// separately from onPostExecute.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					DBAdapter db = new DBAdapter(getActivity());
					db.open();
					db.updateDB(categoriesInfo.categories_data);
					db.close();
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// A higher server version sets the upgrade flag and URL, for example installed version
			// code 5 with ver_a 7.
			int nCurrentVersionCode = Utils.getVersionCode(getApplicationContext());
			int nLatestVersionCode = categoriesInfo.categories_data.ver_a;
			if (nCurrentVersionCode < nLatestVersionCode)
			{
				OtherConstants.bUpgrade = true;
				OtherConstants.url_upgrade = categoriesInfo.categories_data.url_a;
			}
			// The save time is recorded only here, after a successful categories save, so a failed
			// fetch leaves the old time and the next launch retries.
			Utils.setPref(getActivity(), "shmuseumsaveDataTime", "" + System.currentTimeMillis());
			Utils.setPref(getActivity(), "shmuseumver_a", "" + categoriesInfo.categories_data.ver_a);
			Utils.setPref(getActivity(), "shmuseumurl_a", "" + categoriesInfo.categories_data.url_a);
			Utils.setPref(getActivity(), "shmuseumabout", "" + categoriesInfo.categories_data.about);
			// News is fetched only after categories are handled, so the two requests do not
			// overlap on the shared client.
			GetNewsCall();
		}

	}

	public void GetNewsCall()
	{
		if (Utils.isInternetConnected(getActivity()))
		{
			try
			{
				String newsPath = Constants.SERVER_URL + "/client/shmuseum/getnews?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&lang=" +
						Locale.getDefault().getLanguage();
				Debug.e(TAG, "newsPath:" + newsPath);

				if (clientPhotos != null)
					clientPhotos.cancelRequests(getActivity(), true);

				clientPhotos = new AsyncHttpClient();
				clientPhotos.setTimeout(180000);
				clientPhotos.get(getActivity(), newsPath, new GetNewsHandler());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			alert.showAlertDialog(getActivity(), getResources().getString(R.string.connection_not_available));
	}

	private class GetNewsHandler extends AsyncHttpResponseHandler
	{

		@Override
		public void onStart()
		{
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response)
		{
			try
			{
				String strResponse = new String(response, "UTF-8");
				Debug.e(TAG, "GetNewsHandler::" + strResponse);

				if (strResponse != null && strResponse.length() > 0)
				{

					java.lang.reflect.Type infoType = new TypeToken<NewsData>()
					{
					}.getType();
					newsData = new Gson().fromJson(strResponse, infoType);
					// As with categories, only code 1 with data is stored; otherwise the app
					// launches with stored news.
					if (newsData.code == 1 && newsData != null && newsData.data != null)
					{
						new AsyncDatanewsDataSaveTask().execute();
					}
					else
						startApplication(500);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				startApplication(500);
			}
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
		{
			try
			{
				Utils.SetTimeOutException(getActivity(), statusCode, e, true);
				String str = new String(errorResponse, "UTF-8");
				Debug.e(TAG, "GetCategories::" + str);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

			// Same fallback as the categories failure: the app still opens after 1000 ms.
			startApplication(1000);
		};
	}

	private class AsyncDatanewsDataSaveTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					DBAdapter db = new DBAdapter(getActivity());
					db.open();
					db.updateNewsDB(newsData.data);
					db.close();
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// End of the normal chain: both categories and news have been handled, so the
			// dashboard opens.
			startApplication(500);
		}

	}

	public void saveFile(String file, String str) throws IOException
	{
		// MODE_PRIVATE replaces any earlier content of the file. The text is written with the
		// platform default charset.
		FileOutputStream fOut = getApplicationContext().openFileOutput(file, MODE_PRIVATE);
		fOut.write(str.getBytes());
		fOut.close();
	}
}
