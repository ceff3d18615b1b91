/*
 * Lets the user set up one radio alarm: a time from two zero-padded number pickers, repeat
 * weekdays, a favorite station, on/off, auto-wifi and auto-record flags, play duration and volume.
 * onCreate wires the views and loads the favorites, and closes the screen at once if there are
 * none. The weekday check boxes feed selectedWeek through onCheckedChanged, which also rewrites
 * the repeat description. The save menu item turns the widget state into an AlarmData row and
 * rejects duplicates. It cancels every scheduled alarm before inserting, so that
 * AlarmSettingActivity can reschedule them all afterwards.
 */
package tw.com.privaza.chineseradio;

import app.audio.effects.AlarmData;
import app.audio.effects.ThemeUtil;
import app.favorites.FavoriteChannelStore;
import app.listener.AlarmSeekBarListener;
import app.listener.AlarmSettingNewClickListener;
import app.ui.ActivityHost;
import androidx.appcompat.app.ActionBar;
import database.AlarmDao;
import resources.VolumeHelper;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import ui.ScreenRowsAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeSet;

import tw.com.privaza.chineseradio.controller.FavoriteChannel;

public class AlarmSettingNewActivity extends ActivityHost implements NumberPicker.OnValueChangeListener,
		NumberPicker.Formatter, NumberPicker.OnScrollListener, CompoundButton.OnCheckedChangeListener {
	public TextView repeatDescView;
	public NumberPicker hourPicker;
	public NumberPicker minutePicker;
	public CheckBox monCheckBox, tueCheckBox, wedCheckBox, thuCheckBox, friCheckBox, satCheckBox,
			sunCheckBox;
	/**
	 * Weekday tags from the alarmCategory array. Indexes 0 to 6 are read as Monday through Sunday,
	 * so the array needs at least seven entries, and it must be loaded before the check boxes get
	 * their tags.
	 */
	public String[] dayTags = null;
	public CheckBox alarmStateCheckBox = null;
	public CheckBox autoWifiCheckBox = null;
	public CheckBox autoRecorderCheckBox = null;
	public Spinner stationSpinner;
	public TextView playTimeView;
	public TextView volumeView;
	public SeekBar playTimeSeekBar;
	/**
	 * Captured when the activity is constructed; only its hour and minute are used, to seed the
	 * pickers.
	 */
	public final Calendar calendar = Calendar.getInstance();
	/**
	 * In this class it is only carried through onSaveInstanceState and onRestoreInstanceState.
	 */
	public boolean weekChoiceFlag = false;
	/**
	 * Null until onCreate loads the sorted favorites; the save handler treats null or empty as
	 * nothing to save.
	 */
	public ArrayList favoriteChannels = null;
	/**
	 * Tags of the checked weekday boxes, kept sorted and without duplicates; its toString form is
	 * what gets stored as the alarm's weekdays.
	 */
	public TreeSet selectedWeek = new TreeSet();

	@Override
	public final String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}

	@Override
	public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Log.i("tag", "oldValue:" + oldVal + "   ; newValue: " + newVal);
	}

	@Override
	public final void onScrollStateChange(NumberPicker picker, int scrollState) {
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The box's tag is added or removed first, so the description built below always reflects
		// the new state.
		if (isChecked) {
			selectedWeek.add(buttonView.getTag().toString());
		} else {
			selectedWeek.remove(buttonView.getTag().toString());
		}
		// True when at least one weekday box is checked. When none is, the description falls
		// back to play-once.
		boolean anyChecked = (monCheckBox.isChecked() || thuCheckBox.isChecked()
				|| wedCheckBox.isChecked() || tueCheckBox.isChecked() || friCheckBox.isChecked()
				|| satCheckBox.isChecked() || sunCheckBox.isChecked());
		// 判斷是否都未選取
		if (!anyChecked) {
			repeatDescView.setText(R.string.activity_alarm_alarm_playonce_desc);
		} else {
			// TreeSet.toString yields "[a, b]" in the tags' natural string order. Stripping the
			// brackets leaves "a, b", and each tag is then swapped for its localized day name. For
			// example, with the boxes tagged by index 0 and 2 checked, the text becomes the Monday
			// and Wednesday labels joined by ", ".
			String tmpSelWeek = selectedWeek.toString().replace("[", "").replace("]", "");
			Resources resources = getResources();
			if (tmpSelWeek.contains(this.dayTags[0])) {
				tmpSelWeek = tmpSelWeek.replace(this.dayTags[0],
						resources.getString(R.string.activity_alarm_mon));
			}
			if (tmpSelWeek.contains(this.dayTags[1])) {
				tmpSelWeek = tmpSelWeek.replace(this.dayTags[1],
						resources.getString(R.string.activity_alarm_tue));
			}
			if (tmpSelWeek.contains(this.dayTags[2])) {
				tmpSelWeek = tmpSelWeek.replace(this.dayTags[2],
						resources.getString(R.string.activity_alarm_wed));
			}
			if (tmpSelWeek.contains(this.dayTags[3])) {
				tmpSelWeek = tmpSelWeek.replace(this.dayTags[3],
						resources.getString(R.string.activity_alarm_thu));
			}
			if (tmpSelWeek.contains(this.dayTags[4])) {
				tmpSelWeek = tmpSelWeek.replace(this.dayTags[4],
						resources.getString(R.string.activity_alarm_fri));
			}
			if (tmpSelWeek.contains(this.dayTags[5])) {
				tmpSelWeek = tmpSelWeek.replace(this.dayTags[5],
						resources.getString(R.string.activity_alarm_sat));
			}
			if (tmpSelWeek.contains(this.dayTags[6])) {
				tmpSelWeek = tmpSelWeek.replace(this.dayTags[6],
						resources.getString(R.string.activity_alarm_sun));
			}

			// The day list is wrapped between the two "every week" string parts, separated by
			// single spaces.
			repeatDescView.setText(String.format("%s %s %s",
					resources.getString(R.string.activity_alarm_alarm_everyweek_part1), tmpSelWeek,
					resources.getString(R.string.activity_alarm_alarm_everyweek_part2)));
		}
	}

	/**
	 * Click handler for the duration buttons. The presets set 15, 30, 45 or 60 directly, while
	 * increment and decrement step from the number currently shown. If that text does not parse,
	 * duration stays 0, so increment gives 1 and decrement asks for -1, which SeekBar clamps into
	 * its range.
	 */
	public void btnDurationClick (View view) {
		int duration = 0;
		try {
			duration = Integer.parseInt(playTimeView.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (view.getId() == R.id.button15) {
			playTimeSeekBar.setProgress(15);
		} else if (view.getId() == R.id.button30) {
			playTimeSeekBar.setProgress(30);
		} else if (view.getId() == R.id.button45) {
			playTimeSeekBar.setProgress(45);
		} else if (view.getId() == R.id.button60) {
			playTimeSeekBar.setProgress(60);
		} else if (view.getId() == R.id.buttonIncrement) {
			playTimeSeekBar.setProgress(duration + 1);
		} else if (view.getId() == R.id.buttonDecrement) {
			playTimeSeekBar.setProgress(duration - 1);
		}
		// Reads the progress back instead of using the requested value, so the label shows the
		// clamped result.
		playTimeView.setText("" + playTimeSeekBar.getProgress());
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it is in effect when the activity's views
		// are created.
		ThemeUtil.applyActivityTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting_new);

		Resources resources = getResources();
		// Loaded before any setTag call below, which indexes this array.
		dayTags = resources.getStringArray(R.array.alarmCategory);

		// 起始Activity所需ActionBar初始設定
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(null);

		hourPicker = findViewById(R.id.hourNumberPicker);
		hourPicker.setFormatter(this);
		hourPicker.setOnValueChangedListener(this);
		hourPicker.setOnScrollListener(this);

		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		// The pickers start at the current time, with hours limited to 0 to 23 and minutes to 0 to
		// 59.
		hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));

		minutePicker = findViewById(R.id.minuteNnumberPicker);
		minutePicker.setFormatter(this);
		minutePicker.setOnValueChangedListener(this);
		minutePicker.setOnScrollListener(this);

		minutePicker.setMaxValue(59);
		minutePicker.setMinValue(0);
		minutePicker.setValue(calendar.get(Calendar.MINUTE));

		alarmStateCheckBox = findViewById(R.id.alarm_checkbox_state);
		repeatDescView = findViewById(R.id.textViewRepeatDesc);

		alarmStateCheckBox.setOnClickListener(new AlarmSettingNewClickListener(this, 0));

		autoWifiCheckBox = findViewById(R.id.auto_wifi_checkBox);
		autoWifiCheckBox.setOnClickListener(new AlarmSettingNewClickListener(this, 1));
		autoRecorderCheckBox = findViewById(R.id.auto_recorder_checkBox);
		autoRecorderCheckBox.setOnClickListener(new AlarmSettingNewClickListener(this, 2));

		monCheckBox = findViewById(R.id.checkBoxMon);
		tueCheckBox = findViewById(R.id.checkBoxTue);
		wedCheckBox = findViewById(R.id.checkBoxWed);
		thuCheckBox = findViewById(R.id.checkBoxThu);
		friCheckBox = findViewById(R.id.checkBoxFri);
		satCheckBox = findViewById(R.id.checkBoxSat);
		sunCheckBox = findViewById(R.id.checkBoxSun);

		monCheckBox.setOnCheckedChangeListener(this);
		monCheckBox.setTag(this.dayTags[0]);
		tueCheckBox.setOnCheckedChangeListener(this);
		tueCheckBox.setTag(this.dayTags[1]);
		wedCheckBox.setOnCheckedChangeListener(this);
		wedCheckBox.setTag(this.dayTags[2]);
		thuCheckBox.setOnCheckedChangeListener(this);
		thuCheckBox.setTag(this.dayTags[3]);
		friCheckBox.setOnCheckedChangeListener(this);
		friCheckBox.setTag(this.dayTags[4]);
		satCheckBox.setOnCheckedChangeListener(this);
		satCheckBox.setTag(this.dayTags[5]);
		sunCheckBox.setOnCheckedChangeListener(this);
		sunCheckBox.setTag(this.dayTags[6]);

		playTimeView = findViewById(R.id.textViewPlayTime);
		playTimeSeekBar = findViewById(R.id.seekBarPlayTime);
		playTimeSeekBar.setOnSeekBarChangeListener(new AlarmSeekBarListener(this, 0));

		volumeView = findViewById(R.id.textViewVolume);
		SeekBar volumeSeekBar = findViewById(R.id.seekBarVolume);
		// The second element of the range array returned by VolumeHelper becomes the seek bar
		// maximum.
		int range = VolumeHelper.getVolumeRange(getApplicationContext())[1];
		volumeSeekBar.setMax(range);
		volumeSeekBar.setOnSeekBarChangeListener(new AlarmSeekBarListener(this, 1));

		// Any exception while loading favorites or setting the adapter is only printed, and the
		// screen then stays open without a station adapter.
		try {
			stationSpinner = findViewById(R.id.spinnerStation);
			favoriteChannels = FavoriteChannelStore.loadFavoritesSorted(getApplicationContext());
			// With no favorites the alarm cannot name a station, so the user is told and the
			// activity closes.
			if (favoriteChannels.size() > 0) {
				ScreenRowsAdapter mSpinnerAdapter = new ScreenRowsAdapter(this);
				stationSpinner.setAdapter(mSpinnerAdapter);
			} else {
				RadioApplication.showCenteredLongToast(getApplicationContext(),
						R.string.activity_alarm_must_favoritechannel);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_alarm_setting_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.alarmSave) {
			// Without favorites there is no station to store, so saving does nothing.
			if (favoriteChannels == null || favoriteChannels.size() == 0) {
				return super.onOptionsItemSelected(item);
			}
			FavoriteChannel mFavoriteChannel = (FavoriteChannel) stationSpinner.getSelectedItem();
			int hour = hourPicker.getValue(); // 获取小时
			int minute = minutePicker.getValue(); // 获取当前的分钟
			Calendar settingCalendar = Calendar.getInstance();
			settingCalendar.setTimeInMillis(System.currentTimeMillis());
			settingCalendar.set(Calendar.HOUR_OF_DAY, hour);
			settingCalendar.set(Calendar.MINUTE, minute);
			// Every field is stored as a string. The weekdays lose the brackets and all spaces, so
			// a set printed as "[a, b]" becomes "a,b", and an empty selection gives an empty
			// string. Play time and volume are taken from their trimmed labels.
			String[] alarmData = new String[]{String.valueOf(hour), String.valueOf(minute),
					String.valueOf(selectedWeek.toString().replace("[", "").replace("]", "").replace(" ", "")),
					mFavoriteChannel.getChannelID(), String.valueOf(alarmStateCheckBox.isChecked()),
					String.valueOf(autoWifiCheckBox.isChecked()), String.valueOf(autoRecorderCheckBox.isChecked()),
					String.valueOf(playTimeView.getText().toString().trim()), String.valueOf(volumeView.getText().toString().trim())};
			for (int i = 0; i < alarmData.length; i++) {
				System.out.println("save alarmData:" + alarmData[i]);
			}
			long createTime = System.currentTimeMillis();
			/** 提交到數據 */
			AlarmData data = new AlarmData();
			data.hour = alarmData[0];
			data.minute = alarmData[1];
			data.weekDays = alarmData[2];
			data.stationId = alarmData[3];
			data.stateOn = alarmData[4];
			data.wifiOn = alarmData[5];
			data.recorderOn = alarmData[6];
			data.playTime = alarmData[7];
			data.volume = alarmData[8];
			// createDate also serves as the key scheduleAlarmFromDb uses below to find the new
			// row.
			data.createDate = createTime;
			// A matching stored alarm is rejected before anything is cancelled or written.
			if(AlarmDao.containsAlarm(getApplicationContext(), data)){
				RadioApplication.showLongToast(getApplicationContext(), R.string.alarm_duplicate);
				return super.onOptionsItemSelected(item);
			}
			// All alarms are cancelled before the insert, so the rescheduling below starts from a
			// clean set.
			AlarmSettingActivity.cancelAlarms(getApplicationContext(), dayTags);
			long result = AlarmDao.insertAlarm(getApplicationContext(), data);
			// These return values count as a failed insert. Rescheduling restores the alarms
			// cancelled just above before the handler returns.
			if(result == -7L || result == -1L || result == 0){
				RadioApplication.showLongToast(getApplicationContext(), R.string.alarm_duplicate);
				AlarmSettingActivity.rescheduleAlarms(getApplicationContext(), dayTags);
				return super.onOptionsItemSelected(item);
			}
			// An alarm saved switched off is stored but not scheduled, and the user gets the
			// remove-all message instead.
			if (!alarmStateCheckBox.isChecked()) {
				RadioApplication.showShortToast(getApplicationContext(), R.string.activity_alarm_alarm_remove_all);
			} else {
				AlarmSettingActivity.scheduleAlarmFromDb(getApplicationContext(), dayTags, createTime);
			}
			// Runs in both branches to put back the alarms cancelled before the insert.
			AlarmSettingActivity.rescheduleAlarms(getApplicationContext(), dayTags);
			finish();
			MainActivity.sendHandlerMessage(2000);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// These keys must match those written in onSaveInstanceState, including the spelling
		// "ffavoriteChannelsav". The saved set replaces selectedWeek after super has restored the
		// views.
		favoriteChannels = (ArrayList) state.getSerializable("ffavoriteChannelsav");
		weekChoiceFlag = state.getBoolean("weekChoiceFlag");
		selectedWeek = (TreeSet) state.getSerializable("selectedWeek");
	}


	@Override
	public final void onResume() {
		super.onResume();
		// From API level 29 the auto-wifi option is forced off and relabelled on every resume;
		// below that level the box is left enabled.
		if (Build.VERSION.SDK_INT >= 29) {
			autoWifiCheckBox.setChecked(false);
			autoWifiCheckBox.setText(R.string.confirm_no);
		} else {
			autoWifiCheckBox.setEnabled(true);
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("ffavoriteChannelsav", favoriteChannels);
		outState.putBoolean("weekChoiceFlag", weekChoiceFlag);
		outState.putSerializable("selectedWeek", selectedWeek);
		super.onSaveInstanceState(outState);
	}
}
