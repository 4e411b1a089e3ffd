/*
 * Shows a Baidu map of museums near the device. onCreate loads categories and museum items from
 * the local database and configures a location client, and the view hosts a child map fragment and
 * a progress overlay. A caller must invoke DisplayData once the view exists: it resumes the map,
 * wires marker clicks and starts locating, and a usable fix draws the device marker and starts a
 * nearby search in a cloud geotable. Search results become markers whose bundles carry a title and
 * category id. A marker click looks that item up to build an info window, and tapping the window
 * opens a web page activity for the item.
 */
package com.landevia.museum.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.cloud.LocalSearchInfo;
import com.baidu.mapapi.cloud.NearbySearchInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.objects.Categories;
import com.landevia.museum.objects.CategoriesItems;
import com.landevia.museum.utils.Debug;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.WebviewTagActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class NearMeFragment extends Fragment{

	
	String TAG = getClass().getName();
	SupportMapFragment fragment;
	BaiduMap mBaiduMap;
	
	ImageLoader imageLoader;
	AlertDialogManager alert = new AlertDialogManager();
	
	private LocationClient mLocationClient = null;
	public MyLocationListener mMyLocationListener;
	/**
	 * Counts location callbacks since DisplayData last reset it; the first callback always draws,
	 * and the third stops the client.
	 */
	private int nLocation = 0;
	/**
	 * Latches to true once a GPS or network fix arrives, so later callbacks also redraw; only
	 * DisplayData clears it.
	 */
	private boolean bGPS = false;
	
	/**
	 * Categories keyed by ca_name; cloud results look up their tags here to get a ca_id. A
	 * duplicate name keeps the last row read.
	 */
	private HashMap<String, Categories> datacategories = new HashMap<String, Categories>();
	
	/**
	 * Every museum row from the database; searchCategoriesItems scans it to match a clicked
	 * marker.
	 */
	private ArrayList<CategoriesItems> dataitems = new ArrayList<CategoriesItems>();
	public ArrayList<Categories> dircategories = new ArrayList<Categories>();
	
	LinearLayout lay_progress_hud_bg;
	ImageView img_progress_hud_bg;
	TextView txt_progress_hud_bg;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Debug.e(TAG, "onCreate");
		
		initImageLoader();
		
		datacategories.clear();
		dircategories.clear();
		dataitems.clear();
		
		DBAdapter dbAdapter = new DBAdapter(getActivity());
		dbAdapter.open();
		
		dircategories.addAll(dbAdapter.getCategories());
		dataitems.addAll(dbAdapter.getAllMuseums());
		dbAdapter.close();
		
		for(int i=0 ;i<dircategories.size() ;i++){
			datacategories.put(dircategories.get(i).ca_name, dircategories.get(i));
		}
		
		// Only configures the client; it is started in DisplayData after the map and GPS checks
		// pass.
		InitLocation();
	}
	
	private void initImageLoader(){
		try{
			imageLoader = ImageLoader.getInstance();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		setUpMapIfNeeded();
	}
	
	/**
	 * Looks up a map fragment already in map_container and creates and attaches one only when none
	 * is found, so the status options (tilt, zoom 17, compass, no zoom buttons) apply only to a
	 * newly created map.
	 */
	private void setUpMapIfNeeded() {
		FragmentManager fm = getChildFragmentManager();
		MapStatus ms = new MapStatus.Builder().overlook(-20).zoom(17).build();
		BaiduMapOptions bo = new BaiduMapOptions().mapStatus(ms)
				.compassEnabled(true).zoomControlsEnabled(false);		
		fragment = ((SupportMapFragment) fm.findFragmentById(R.id.map_container));
		
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance(bo);
			fm.beginTransaction().replace(R.id.map_container, fragment).commit();
		}
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		try{
			if (fragment != null) {					
				// The child map's lifecycle is driven by hand: DisplayData resumes it, onPause
				// pauses it and this destroys it; clearing the field makes a later DisplayData
				// find no fragment.
				fragment.onDestroy();
				fragment = null;				
			}
			// A fix still awaited would clear the destroyed map; DisplayData starts the client again.
			mLocationClient.stop();
			
			// Releases the cloud search manager that onClickNearBySearch initialises with
			// cloudListener.
			CloudManager.getInstance().destroy();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
		try{
			if (fragment != null) {
				// Pause is forwarded to the map here, while the matching resume happens in
				// DisplayData, since onResume does nothing.
				fragment.onPause();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();		
		
	}
	
	/**
	 * Linear scan returning the first item whose ca_id and exact tag_title both match, or null
	 * when none does.
	 */
	public CategoriesItems searchCategoriesItems(String title, int ca_id){
		CategoriesItems categories = null;
		for(int i=0 ; i<dataitems.size() ;i++){
			if(dataitems.get(i).ca_id == ca_id && dataitems.get(i).tag_title.equals(title)){
				categories = dataitems.get(i);
				break;
			}
		}
		return categories;
	}
	
	
	/**
	 * Searches the same geotable by region and keyword instead of position, asking for the first
	 * page of up to 50 records; results go to whatever listener CloudManager was last initialised
	 * with.
	 */
	public void onClickLocalSearch() {
		Debug.e(TAG, "onClickLocalSearch");
		LocalSearchInfo info = new LocalSearchInfo();
		info.ak = "YOUR_BAIDU_AK";
		info.geoTableId = 104455;
		info.pageIndex = 0;
		info.pageSize = 50;
		info.region = "上海";
		info.q = "上海";
		CloudManager.getInstance().localSearch(info);
    }
   
    public void onClickNearBySearch(double lt, double lg) {
    	// Registering cloudListener here routes the results to marker drawing; onDestroyView
    	// destroys the manager again.
    	CloudManager.getInstance().init(cloudListener);
    	NearbySearchInfo r = new NearbySearchInfo();
    	r.ak = "YOUR_BAIDU_AK";
    	r.pageIndex = 0;
		r.pageSize = 50;
		r.geoTableId = 104455;
		// Results are ordered by distance from the location and limited to a radius of 10000
		// around it, first page of up to 50.
		r.sortby = "distance:1";
		r.radius = 10000;
		// Longitude goes first: lt 31.2 and lg 121.5 give "121.500000,31.200000", with %f's six
		// decimals.
		r.location = String.format("%f,%f", lg, lt);
    	CloudManager.getInstance().nearbySearch(r);
    }
    
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Debug.e(TAG, "onCreateView");
    	
    	View rootView = inflater.inflate(R.layout.fragment_near, container, false);
		
		try{
			
			// initTab must run before DisplayData, which reads the overlay it finds; an exception
			// here also skips setUpMapIfNeeded in this try.
			initTab(rootView);	
			setUpMapIfNeeded();
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
    	
    	return rootView;
    }
    
    
	/**
	 * Must be called after the view and map fragment exist. With no fragment, mBaiduMap keeps any
	 * earlier value, and when it is null nothing else happens.
	 */
	public void DisplayData(){
		
		try{
			if (fragment != null) {					
				fragment.onResume();
				mBaiduMap = fragment.getBaiduMap();
			}else{
				Debug.e(TAG, "fragment is null");
			}
			
			
			if(mBaiduMap!=null){
				mBaiduMap.setMyLocationEnabled(true);
				
				mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){

					@Override
					public boolean onMarkerClick(final Marker marker) {
						
						try{
							mBaiduMap.hideInfoWindow();
						}catch(Exception e){
							e.printStackTrace();
						}
						
						// Reset the shared selection first, so a marker without title or ca_id,
						// such as the device marker, cannot reuse the previous marker's item; the
						// info window listener reads these same fields.
						map_title = null;
				    	map_ca_id = 0;
				    	categories = null;
				    	
				    	Bundle bundle = marker.getExtraInfo();
						if(bundle!=null){
							try{
								if(bundle.containsKey("title")){
									map_title = bundle.getString("title");
								}
								
								if(bundle.containsKey("ca_id")){
									map_ca_id = bundle.getInt("ca_id");
								}
								
								// ca_id 0 doubles as not set, so only markers whose bundle holds
								// both keys are looked up.
								if(map_title!=null && map_ca_id!=0){
									categories = searchCategoriesItems(map_title, map_ca_id);
								}
								
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						
						Debug.e(TAG, "marker:"+marker.getTitle());
						
						if(categories!=null){
							// A fresh view per click; BitmapDescriptorFactory.fromView later turns
							// it into a bitmap, so it must be fully filled before the window is
							// built.
							marker_view = getActivity().getLayoutInflater().inflate(R.layout.custommarker, null);
							
							TextView txt_title = (TextView)marker_view.findViewById(R.id.txt_title);
							if(categories.tag_title!=null){
								txt_title.setText(categories.tag_title);
							}else{
									txt_title.setText(getActivity().getString(R.string.no_title));
							}
							
							TextView txt_address = (TextView)marker_view.findViewById(R.id.txt_address);
							if(categories.tag_addr!=null){
								txt_address.setText(categories.tag_addr);
							}else{
								txt_address.setText(getActivity().getString(R.string.no_title));
							}
							
							final ImageView img_product = (ImageView)marker_view.findViewById(R.id.img_product);
							img_product.setImageBitmap(null);
							img_product.setImageResource(0);
							if(categories.tag_image!=null && categories.tag_image.trim().length()!=0){
								try{
									Debug.e("categories.image", categories.tag_image);
									
									// Loading is asynchronous, so the window is built in the
									// completion or failure callback, once the image or the app
									// icon fallback is in the view; building it earlier would
									// capture an empty image.
									imageLoader.displayImage(categories.tag_image, img_product, new ImageLoadingListener(){

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											try{
												img_product.setImageResource(R.drawable.app_icon);
												
												// The -47 y offset lifts the window above the marker
												// point, and listener handles taps on it.
												mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(marker_view), 
														marker.getPosition(),-47, listener);
												mBaiduMap.showInfoWindow(mInfoWindow);
											}catch(Exception e){
												e.printStackTrace();
											}
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											try{
												mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(marker_view), 
														marker.getPosition(),-47, listener);
												mBaiduMap.showInfoWindow(mInfoWindow);
											}catch(Exception e){
												e.printStackTrace();
											}
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											
										}
										
									});
									
								}catch(Exception e){
									e.printStackTrace();
									img_product.setImageResource(R.drawable.app_icon);
								}
								
								
							}else{
								// No image URL: use the app icon and show the window at once.
								img_product.setImageResource(R.drawable.app_icon);
								mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(marker_view), 
										marker.getPosition(),-47, listener);
								mBaiduMap.showInfoWindow(mInfoWindow);
							}
						}
						return false;
					}
					
				});
				
				// Restart the fix counting so the first callback of this run redraws and searches.
				nLocation = 0;	
				bGPS = false;

				// Only the GPS provider decides here; with GPS off the settings dialog is shown
				// even if network location is on.
				if(checkForLocation(getActivity())){
					if(lay_progress_hud_bg.getVisibility() == View.GONE)lay_progress_hud_bg.setVisibility(View.VISIBLE);
					mLocationClient.start();
					
				}else{
					alert.showGpsSettingDialog(getActivity(), getString(R.string.GPSsettings), getString(R.string.GPS_enable_message));
				}
				
				
			}else{
				Debug.e(TAG, "mBaiduMap is null");
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns whether the GPS provider is enabled; the network provider only feeds the log line,
	 * and any exception yields false.
	 */
	private boolean checkForLocation(Context context){
		boolean isGPSEnabled = false;
		try{
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			if (!isGPSEnabled && !isNetworkEnabled) {
				Debug.e(TAG, "Networ And GPS Not Available");
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return isGPSEnabled;
	}
	
	
	
	/**
	 * State from the last marker click, shared between the marker handler and the info window
	 * listener.
	 */
	private View marker_view;
	private InfoWindow mInfoWindow;
	private String map_title = null;
	private int map_ca_id = 0;
	private CategoriesItems categories = null;
	
	/**
	 * Opens the detail page for the last clicked marker, looking the item up again from map_title
	 * and map_ca_id, then hides the window in every case.
	 */
	InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
		public void onInfoWindowClick() {
			
			if(map_title != null && map_ca_id != 0){
				CategoriesItems categories = searchCategoriesItems(map_title, map_ca_id);
				if(categories != null){
					Intent intent = new Intent(getActivity(), WebviewTagActivity.class);
					// Each extra is sent as a string by concatenation, so tid 12 becomes "12" and
					// a null field becomes "null"; isrefresh is the one boolean.
					intent.putExtra("tid", categories.tid + "");
					intent.putExtra("tag_id", categories.tag_id + "");
					intent.putExtra("tag_title", categories.tag_title + "");
					intent.putExtra("tag_brief", categories.tag_brief + "");
					intent.putExtra("tag_image", categories.tag_image + "");
					intent.putExtra("tag_cover", categories.tag_cover + "");
					intent.putExtra("isrefresh", false);
					
					// Brings an existing WebviewTagActivity to the front instead of stacking
					// another.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
			
			
			mBaiduMap.hideInfoWindow();
		}
	};
	
	private void initTab(View gv){
		lay_progress_hud_bg = (LinearLayout)gv.findViewById(R.id.lay_progress_hud_bg);
		
		img_progress_hud_bg = (ImageView)gv.findViewById(R.id.img_progress_hud_bg);
		// The progress image's background must be an AnimationDrawable or the cast throws; the
		// frame animation runs while the overlay shows.
		AnimationDrawable frameAnimation = (AnimationDrawable)img_progress_hud_bg.getBackground();
		frameAnimation.start();
		
		txt_progress_hud_bg = (TextView)gv.findViewById(R.id.txt_progress_hud_bg);
		
	}
	
	private void InitLocation() {
		// Built on the application context so the client does not hold the activity; getActivity
		// must be non-null, as it is during onCreate.
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();

		// 打开gps
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("gcj02"); // 返回的定位结果使用gcj02坐标系
		option.setScanSpan(10000); // 设置发起定位请求的间隔时间为10000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * Handles each fix from the client. When the fix is GPS or network based, or is the first
	 * since DisplayData, it clears all overlays, marks the device position, stops the client and
	 * starts a nearby museum search there.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb = new StringBuffer(256);
			// Receive Location
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());

			// A GPS or network fix sets bGPS, which stays set until DisplayData resets it.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append("\nsatellite : ");
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				bGPS = true;
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append("\noperationers : ");
				sb.append(location.getOperators());
				bGPS = true;
			}
			
			Debug.e(TAG, "baidu location:" + sb.toString());

			// Trace: a first fix of any other type still draws because nLocation is 0; a second
			// such fix draws only if an earlier fix set bGPS.
			if(bGPS || nLocation==0){
				
				//清除覆盖物
				mBaiduMap.clear();
				
				LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
				BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.cp);
				OverlayOptions oo = new MarkerOptions().icon(bd).position(point).title("aaa");
				mBaiduMap.addOverlay(oo);
				
				// Bounds from a single point, so the animation centres the map on the fix.
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(point);
				
				LatLngBounds bounds = builder.build();
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
				
				// Stopping here means one usable fix normally drives one search; the counter below
				// also stops the client after three callbacks.
				mLocationClient.stop();

				onClickNearBySearch(location.getLatitude(), location.getLongitude());
			}
			nLocation++;
			
			if(nLocation>=3){
				mLocationClient.stop();
			}
		}
		
	}
	
	/**
	 * Receives cloud search results; it relies on the overlay found by initTab.
	 */
	CloudListener cloudListener = new CloudListener() {

		public void onGetSearchResult(CloudSearchResult result, int status) {
			// Ignores results until DisplayData has obtained a map.
			if (mBaiduMap != null) {
				// The overlay is hidden whenever a result arrives, even an empty one; status is
				// not read.
				if(lay_progress_hud_bg.getVisibility() == View.VISIBLE)lay_progress_hud_bg.setVisibility(View.GONE);
				Debug.e(TAG, "onGetSearchResult");

				if (result != null && result.poiList != null	&& result.poiList.size() > 0) {
					Debug.e(TAG, "onGetSearchResult, result length: "	+ result.poiList.size());

					// 显示检索到的poi信息
					BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.museum_flag);
					Bundle bundle = null;
							
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					
					for(CloudPoiInfo info : result.poiList){
						
						try{
							// A tag with no matching category throws while reading ca_id, after
							// the title is stored, so that marker's bundle lacks ca_id and clicks
							// on it show no window.
							Categories categories = datacategories.get(info.tags);
							
							bundle = new Bundle();
							bundle.putString("title", info.title);
							bundle.putInt("ca_id", datacategories.get(info.tags).ca_id);
						}catch(Exception e){
							e.printStackTrace();
						}
						
						LatLng ll = new LatLng(info.latitude,info.longitude);
						// Markers are added on top of the device marker, which the location
						// listener drew after clearing the map.
						OverlayOptions oo = new MarkerOptions().icon(bd).position(ll).title(info.title).extraInfo(bundle);
						mBaiduMap.addOverlay(oo);
						
						builder.include(ll);
					}

					// The bounds cover every result, so the camera fits all museums found.
					LatLngBounds bounds = builder.build();
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
				}
			}
		}

		public void onGetDetailSearchResult(DetailSearchResult result, int status) {
			// Hides the overlay and toasts the item's title, or the status when no item came back.
			if(lay_progress_hud_bg.getVisibility() == View.VISIBLE)lay_progress_hud_bg.setVisibility(View.GONE);
			Debug.e(TAG, "onGetDetailSearchResult");
			if (result != null) {
				if (result.poiInfo != null) {
					Toast.makeText(getActivity(), result.poiInfo.title,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "status:" + result.status,Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
