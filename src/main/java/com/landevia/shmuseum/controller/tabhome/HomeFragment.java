/*
 * Drives the home tab, which shows a week calendar bar, a horizontal pager of today's plans with
 * arrows and a counter title, and a vertical list of events. On creation it first draws from the
 * cached entry response and then posts to the entry endpoint. That reply updates preferences, the
 * cache and both lists, and can offer an upgrade dialog once. Picking a past or future day loads
 * that day's events from a per-day cache or from the event-list endpoint, while picking today
 * re-runs the entry request. The arrow clicks, the snap listener and the date handlers share
 * nPosition, count_todaylist and tagCurrent.
 */
package com.landevia.shmuseum.controller.tabhome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.EventListAdapter;
import com.landevia.shmuseum.adapter.PlanListAdapter;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.MainActivity;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.helper.view.calendar.WeekDatePicker;
import com.landevia.shmuseum.model.Data_event_getlist;
import com.landevia.shmuseum.model.Data_me_entry;
import com.landevia.shmuseum.object.Event;
import com.landevia.shmuseum.object.Plan;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import org.threeten.bp.LocalDate;

/**
 * Silences the lint check for fragments with a constructor that takes arguments; MainActivity builds
 * this one with itself passed in, and the system re-creates it through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {
	WeekDatePicker datePicker;
	MainActivity activity;
	EventListAdapter adapter;
	PlanListAdapter adapterPlan;
	AsyncHttpClient client;
	String upgrade_url;

	/**
	 * currentMonth is a 1-based month number shown in the action bar title; count_todaylist is
	 * assigned by refreshPage before it calls setTodayTitle.
	 */
	Integer currentMonth, count_todaylist;
	SimpleDateFormat sdf;
	CardView sectionTodaylist;
	TextView emptyTips, txtTodayTitle;
	ImageView btnNextPic, btnPrevPic;
	/**
	 * Day tag of the events now shown, in the day_tag_format pattern; doPickDate compares picked
	 * days against it so a repeated pick does nothing.
	 */
	String tagCurrent;
	/**
	 * Index of the plan card in view; it stays -1 until refreshPage sets it to 0.
	 */
	int nPosition = -1;
	/**
	 * Set by doEntry, so onResume repeats the entry request only after this fragment has made one.
	 */
	boolean bLoaded;

  public HomeFragment(MainActivity context) {
    this.activity = context;
  }

	/**
	 * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
	 */
	public HomeFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (MainActivity) context;
	}

	@Override
	public void onResume() {
		super.onResume();

		// doEntry sets Common.bLoadEntry to true, so a resume re-requests only while that shared
		// flag is false.
		if (!Common.bLoadEntry)
			if (bLoaded)
	  		doEntry(false);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);

    // Picked days and today are formatted with the same pattern, so their tags can be compared as
    // strings.
    sdf = new SimpleDateFormat(getString(R.string.day_tag_format), Locale.CHINA);

    datePicker = (WeekDatePicker) v.findViewById(R.id.calendarBar);
    datePicker.setOnDateSelectedListener(new WeekDatePicker.OnDateSelected() {
			@Override
			public void onDateSelected(LocalDate localDate) {
				// Calendar months are zero-based, hence getMonthValue()-1; for example, March (3)
				// is stored as 2.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, localDate.getYear());
				cal.set(Calendar.MONTH, localDate.getMonthValue()-1);
				cal.set(Calendar.DAY_OF_MONTH, localDate.getDayOfMonth());
				Date curDate = cal.getTime();

				doPickDate(sdf.format(curDate));
			}
    });

    datePicker.setOnWeekChangedListener(new WeekDatePicker.OnWeekChanged() {
			@Override
			public void onItemSelected(LocalDate localDate) {
				// A week change only updates the month in the title and loads nothing.
				currentMonth = datePicker.getSelectedMonth();

				setTitle();
			}
    });
		currentMonth = LocalDate.now().getMonthValue();

		setTitle();

    adapter = new EventListAdapter(getActivity(), 0);
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

    SuperRecyclerView rView = (SuperRecyclerView) v.findViewById(R.id.recyclerView);
    rView.setLayoutManager(mLayoutManager);
    rView.setAdapter(adapter);

		adapterPlan = new PlanListAdapter(getActivity());
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

		RecyclerView tView = (RecyclerView) v.findViewById(R.id.todaylist);
		tView.setLayoutManager(layoutManager);
		tView.setNestedScrollingEnabled(false);
		tView.setAdapter(adapterPlan);

		txtTodayTitle = (TextView) v.findViewById(R.id.txtTodayTitle);
		emptyTips = (TextView) v.findViewById(R.id.emptyTips);

		btnNextPic = (ImageView) v.findViewById(R.id.nextpic);
		btnPrevPic = (ImageView) v.findViewById(R.id.prevpic);
		btnNextPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps nPosition within 0..itemCount-1; with 3 plans, a click at index 2 does
				// nothing.
				if (nPosition < adapterPlan.getItemCount() - 1) {
					nPosition++;
					layoutManager.scrollToPosition(nPosition);
					setLeftRightArrow();
					setTodayTitle(nPosition);
				}
			}
		});

		btnPrevPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nPosition > 0) {
					nPosition--;
					layoutManager.scrollToPosition(nPosition);
					setLeftRightArrow();
					setTodayTitle(nPosition);
				}
			}
		});

		// A swipe snaps the card to the start edge and reports its index, which becomes nPosition
		// so the arrows and title follow manual scrolling too.
		SnapHelper snapHelperStart = new GravitySnapHelper(Gravity.START, true, new GravitySnapHelper.SnapListener() {
			 @Override
			 public void onSnap(int i) {
				 setTodayTitle(i);

				 nPosition = i;
				 setLeftRightArrow();
			 }
		 });
		snapHelperStart.attachToRecyclerView(tView);

		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.day_tag_format), Locale.CHINA);
		// tagCurrent starts as today, so picking today straight away is ignored by doPickDate.
		tagCurrent = sdf.format(new Date());

		sectionTodaylist = (CardView) v.findViewById(R.id.sectionTodaylist);

		// The cached response is drawn at once and is then replaced by the fresh reply from
		// doEntry.
		checkEntryCache();
		doEntry(false);

		return v;
	}

	/**
	 * The previous arrow hides on the first card and the next arrow hides on the last; with one
	 * card, both are hidden.
	 */
	private void setLeftRightArrow() {
		if (nPosition == 0)
			btnPrevPic.setVisibility(View.INVISIBLE);
		else
			btnPrevPic.setVisibility(View.VISIBLE);

		if (nPosition < adapterPlan.getItemCount() - 1)
			btnNextPic.setVisibility(View.VISIBLE);
		else
			btnNextPic.setVisibility(View.INVISIBLE);
	}

	public void setTodayTitle(int i) {
		// The counter is 1-based: index 1 of 4 plans shows 2 and 4. With no plans it shows 0 and
		// 0.
		txtTodayTitle.setText(String.format(activity.getString(R.string.today_plan_list),
				count_todaylist > 0 ? i+1 : 0, count_todaylist));
	}

	public void onSelected() {
		setTitle();
	}

	public void setTitle() {
		// The city code is read from preferences, defaulting to 21, and the city name is combined
		// with currentMonth.
		activity.setActionBarTitle(String.format(getString(R.string.home_title_month),
				Common.getCityName(activity,
						Preference.getPref(activity, Constants.PREF_CITYCODE, 21)),
				currentMonth));
	}

	/**
	 * bStart picks the loading mode: 0 for reload and for picking today, 2 for the first load and
	 * for resumes.
	 */
	private void doEntry(final boolean bStart) {
		bLoaded = true;
		Common.bLoadEntry = true;

		client = new AsyncHttpClient();
		client.post(activity, Constants.SERVER_URL + "/api/me/entry", Requests.params_me_entry(activity), new MyAsyncHttpResponseHandler(activity) {
			@Override
			public void init() {
				super.init();

				if (!bStart)
					setQuiteLoading(2);
				else
					setQuiteLoading(0);
			}

			@Override
			public void handleResponse(String res) {
				Data_me_entry result = new Gson().fromJson(res, new TypeToken<Data_me_entry>() {}.getType());

				// The reply's data is applied only when prepareHandler returns false.
				if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
					Preference.setPref(activity, Constants.PREF_CITYLIST, new Gson().toJson(result.data.citylist));
					upgrade_url = result.data.upgrade_url;
					// Common.bCheckUpgrade is a shared flag, so the upgrade prompt is shown only
					// while it is still unset.
					if (!Common.bCheckUpgrade) {
						Common.bCheckUpgrade = true;
						doCheckUpgrade(upgrade_url);
					}

					// The raw JSON is stored under "entry_data" so that checkEntryCache can redraw
					// it on the next creation.
					Common.saveCache(activity, "entry_data", res);
					datePicker.selectDay(LocalDate.now());
					Preference.setPref(activity, Constants.PREF_STORE_URL, result.data.store_url);
					Preference.setPref(activity, Constants.PREF_ORDER_URL, result.data.order_url);
					Preference.setPref(activity, Constants.PREF_CLIENT_ID, result.data.client_id);

					// The Handler binds to the current thread's looper, and refreshPage runs there
					// 50 ms later.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshPage(result.data.todaylist, result.data.planlist, result.data.eventlist);
						}
					}, 50);
				}
			}
		});
	}

  /**
   * Steps, in order: the day already shown returns at once; today re-runs the entry request; a
   * cached day is shown from the cache; any other day posts to getlist with "2", the tag and "0".
   */
  private void doPickDate(final String tagDay) {
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.day_tag_format), Locale.CHINA);
		String tagToday = sdf.format(new Date());
		if (tagDay.compareTo(tagCurrent) == 0)
			return;

		if (tagDay.compareTo(tagToday) == 0) {
			tagCurrent = tagDay;
			doEntry(true);
			return;
		}

		if (findCache(tagDay))
			return;

		client = new AsyncHttpClient();
		client.post(activity, Constants.SERVER_URL + "/api/event/getlist", Requests.params_event_getlist(activity, "2", tagDay, "0"), new MyAsyncHttpResponseHandler(activity) {
			@Override
			public void init() {
				super.init();

			}

			@Override
			public void handleResponse(String res) {
				Data_event_getlist result = new Gson().fromJson(res, new TypeToken<Data_event_getlist>() {}.getType());

				if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
					adapter.loadData(result.data.eventlist);
					tagCurrent = tagDay;
					// Stored with a lifetime argument of 12*3600 = 43200, under a key such as
					// "event_" plus the day tag.
					Common.saveCache(activity, "event_" + tagDay, res, 12*3600);
				}
			}
		});
	}

	/**
	 * A null or empty todaylist shows the empty tips, clears the pager, sets the counter to zero
	 * and hides both arrows. In every case nPosition is reset to 0 and the event list is replaced.
	 */
	private void refreshPage(ArrayList<Plan> todaylist, ArrayList<Data_me_entry.PlanDayList> planlist, ArrayList<Event> eventlist) {
		if ( (todaylist != null) && todaylist.size() > 0) {
			emptyTips.setVisibility(View.GONE);
			adapterPlan.loadData(todaylist);
			count_todaylist = todaylist.size();
			setTodayTitle(0);

			if (todaylist.size() > 1) {
				btnNextPic.setVisibility(View.VISIBLE);
				btnPrevPic.setVisibility(View.INVISIBLE);
			} else {
				btnNextPic.setVisibility(View.INVISIBLE);
				btnPrevPic.setVisibility(View.INVISIBLE);
			}
		} else  {
			emptyTips.setVisibility(View.VISIBLE);
			adapterPlan.clearData();
			count_todaylist = 0;
			setTodayTitle(0);
			btnNextPic.setVisibility(View.INVISIBLE);
			btnPrevPic.setVisibility(View.INVISIBLE);
		}
		nPosition = 0;

		datePicker.invalidate();

		adapter.loadData(eventlist);
	}

	/**
	 * tagCurrent is set before the lookup, so even a cache miss marks the day as current before
	 * the network request.
	 */
	private boolean findCache(final String tagDay) {
		tagCurrent = tagDay;

		String val = Common.getCache(activity, "event_" + tagDay);
		if (val == null)
			return false;

		Data_event_getlist result = new Gson().fromJson(val, new TypeToken<Data_event_getlist>() {}.getType());
		adapter.loadData(result.data.eventlist);

		return true;
	}

	private void checkEntryCache() {
		String val = Common.getCache(activity, "entry_data");
		if (val == null)
			return;

		Data_me_entry result = new Gson().fromJson(val, new TypeToken<Data_me_entry>() {}.getType());
		refreshPage(result.data.todaylist, result.data.planlist, result.data.eventlist);
	}

	final private void doCheckUpgrade(final String url) {
		// A null URL, or one shorter than 20 characters, is treated as no upgrade.
		if ( (url == null) || (url.length() < 20) )
			return;

		// Any exception while building or showing the dialog is printed and dropped.
		try {
			final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
			mMaterialDialog.setTitle(activity.getString(R.string.app_name));
			mMaterialDialog.setMessage(activity.getString(R.string.msg_upgrade));
			mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);

					mMaterialDialog.dismiss();
				}
			});
			mMaterialDialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
				}
			});

			mMaterialDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the events, overwrites the entry cache with an empty string and re-requests entry
	 * data with bStart true.
	 */
	public void reload() {
		setTitle();

		adapter.clearData();
		Common.saveCache(activity, "entry_data", "");
		doEntry(true);
	}
}
