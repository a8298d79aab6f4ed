/*
 * Shows one device's track for a single day on an AMap map and lets the user step between days,
 * narrow the hours with a slider, toggle station markers and open a playback screen. Every
 * accepted day change, and every onResume, calls trackList, which clears the layers and posts a
 * deviceTrackList request. uiSuccess stores the rows in pointdata and reads the response's
 * lineSupport flag. It then draws the rows either as a start-to-end path in lineLayer, or as
 * move/stop points in gpsLayer with stations in stationLayer. Both draw methods re-read startTime
 * and endTime, so the slider range filters every redraw. The station toggle state (isclick,
 * clickTimes) is reset whenever stationLayer is rebuilt, and a synthetic button click then adds
 * and shows the stations again.
 */
package com.tordalia.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseAMapActivity;
import com.tordalia.app.bean.HistoryBean;
import com.tordalia.app.map.amap.Mark;
import com.tordalia.app.map.amap.MarkLayer;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.app.utils.StringUtil;
import com.tordalia.app.utils.TimeUtil;
import com.tordalia.findta.R;
import com.tordalia.oxygen.view.OFDatePicker;
import com.edmodo.rangebar.RangeBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 历史轨迹 <br/>
 */
@SuppressLint("DefaultLocale")
public class HistoryActivity extends BaseAMapActivity implements View.OnClickListener {

	private ImageView vPreviousImage;
	private ImageView vNextImage;
	/**
	 * Point-mode layer: move/stop markers keyed by row index, plus the "startPoint" and "endPoint"
	 * marks.
	 */
	MarkLayer gpsLayer = new MarkLayer();
	/**
	 * Point-mode rows whose column 6 is "2", keyed by index plus "station"; they reach the map
	 * only through the first toggle click after a reset.
	 */
	MarkLayer stationLayer = new MarkLayer();
	/**
	 * Line-mode layer holding one mark per row, keyed by index, and the path through those rows in
	 * list order.
	 */
	MarkLayer lineLayer = new MarkLayer();
	/**
	 * Toggle clicks since the last reset; at 0 the first click adds stationLayer to the map before
	 * showing it.
	 */
	private int clickTimes;
	/**
	 * Slider bounds; they start as full-day values, then hold Polishing output such as "07:00" and
	 * are joined to the shown day to filter rows.
	 */
	private String startTime = " 00:00:00";
	private String endTime = " 23:59:59";
	/**
	 * Full-day bounds used for every fetch and for deciding whether a draw needs to filter at all.
	 */
	private final String startFinalTime = " 00:00:00";
	private final String endFinalTime = " 23:59:59";
	/**
	 * Rows from the last fetch, unfiltered. Columns as read here: 0 longitude, 1 latitude, 2
	 * timestamp parsed as yyyy-MM-dd HH:mm, 4 direction, 5 speed, 6 row kind ("1" position, "2"
	 * station).
	 */
	public List<List<String>> pointdata = new ArrayList<List<String>>();
	/**
	 * Set from lineSupport; picks the draw method, legend and play payload.
	 */
	boolean isLine = false;
	/**
	 * Rows actually drawn after range filtering; Play refuses to start while the current mode's
	 * list is empty.
	 */
	List<List<String>> drawLineData = new ArrayList<List<String>>();
	List<List<String>> drawPointData = new ArrayList<List<String>>();
	OFDatePicker mCurDatePicker;
	LinearLayout shuoMing;
	private Button fifterBtn;
	/**
	 * True while stations are shown; flipped by each effective toggle click.
	 */
	boolean isclick;
	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_history);
		initMap(savedInstanceState);
		setInitMyPos(false);

		setTitles("历史轨迹");
		// Looks up the device's last known position for onClickPerson; if several entries match,
		// the last one wins.
		deviceId = getIntent().getStringExtra("deviceId");
		for (int i = 0; i < MyApplication.deviceList.size(); i++) {
			if (deviceId.equals(MyApplication.deviceList.get(i).deviceId)) {
				lastLat = StringUtil.String2Double(MyApplication.deviceList.get(i).lastLatitude);
				lastLog = StringUtil.String2Double(MyApplication.deviceList.get(i).lastLongitude);
			}
		}

		mCurDatePicker = new OFDatePicker(this, 0);

		vPreviousImage = findView(R.id.pick_previous_image);
		vNextImage = findView(R.id.pick_next_image);
		// The screen opens on today, so the forward arrow starts gray.
		vNextImage.setBackgroundResource(R.drawable.icon_datenextgray);
		vPreviousImage.setOnClickListener(this);
		vNextImage.setOnClickListener(this);
		txt_curDay = (TextView) findViewById(R.id.date);
		txt_curDay.setOnClickListener(this);
		fifterBtn = (Button) findViewById(R.id.fifter);
		fifterBtn.setOnClickListener(this);
		shuoMing = (LinearLayout) findViewById(R.id.shuoMing);

		RangeBar rangebar = (RangeBar) findViewById(R.id.rangebar1);
		final TextView leftIndexValue = (TextView) findViewById(R.id.leftIndexValue);
		final TextView rightIndexValue = (TextView) findViewById(R.id.rightIndexValue);
		// 25 ticks give thumb indexes 0 to 24, which Polishing turns into hour strings.
		rangebar.setTickCount(25);
		rangebar.setTickHeight(0);
		rangebar.setBarWeight(AndroidUtils.dip2px(this, 12));// 设置显示bar的粗细
		rangebar.setConnectingLineWeight(AndroidUtils.dip2px(this, 12));
		rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
				// Example: thumbs at 8 and 24 give startTime "08:00" and endTime "23:59".
				startTime = Polishing(leftThumbIndex);
				endTime = Polishing(rightThumbIndex);
				leftIndexValue.setText(startTime);
				rightIndexValue.setText(endTime);
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Calendar cStart = Calendar.getInstance();
				Calendar cEnd = Calendar.getInstance();
				Calendar cTime = Calendar.getInstance();
				try {
					// Bounds are the shown day plus the slider times at minute precision; a row is
					// kept when start <= row time <= end, so both ends are inclusive.
					cStart.setTime(df.parse(txt_curDay.getText() + " " + startTime));
					cEnd.setTime(df.parse(txt_curDay.getText() + " " + endTime));
					// Empty pointdata means the day had no rows, so the layers are only cleared.
					if ((pointdata == null) || (pointdata.size() < 1)) {
						showToast("此时间段未查询到设备轨迹");
						if(gpsLayer != null && gpsLayer.getMap().size() > 0) clear(gpsLayer);
						if(stationLayer != null && stationLayer.getMap().size() > 0)clear(stationLayer);
						if(lineLayer != null && lineLayer.getPathLayer().size() > 0) {
							clear(lineLayer);
							clearPath();
						}
					} else {
						List<List<String>> fiftData = new ArrayList<List<String>>();
						for (int i = 0; i < pointdata.size(); i++) {
							cTime.setTime(df.parse(pointdata.get(i).get(2)));
							int resultStart = cStart.compareTo(cTime);
							int resultEnd = cEnd.compareTo(cTime);
							if (resultStart <= 0 && resultEnd >= 0) {
								fiftData.add(pointdata.get(i));
							}
						}
						// The draw methods filter again with the same fields, so passing the
						// already filtered list yields the same rows.
						if (isLine) {
							drawOnLineMap(fiftData);
						} else {
							drawOnPointMap(fiftData);
							// As after a load, the station toggle starts over and shows the
							// new station markers.
							isclick = false;
							clickTimes = 0;
							fifterBtn.performClick();
						}
					}
				} catch (ParseException e) {
					// A malformed time string aborts this redraw and the previous drawing stays.
					System.err.println("格式不正确");
				}

			}

		});
		
		// Play hands a copy of the current layer to HistoryPlayActivity through MyApplication's
		// transfer store, then clears this map; onResume fetches the day again on return.
		mActionBar.setRightBtn("播放", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MyApplication.putToTransfer("isLine", isLine);
				if (isLine) {
					if(drawLineData != null && drawLineData.size() >0){
						// A fresh layer, so the clear below does not empty what was handed over;
						// putAll and addAll copy only the containers, so the Mark objects are
						// shared.
						MarkLayer layer = new MarkLayer();

						layer.getMap().putAll(lineLayer.getMap());
						layer.getPathLayer().addAll(lineLayer.getPathLayer());
						MyApplication.putToTransfer("lineLayer", layer);
						startActivity(new Intent(HistoryActivity.this, HistoryPlayActivity.class));
						if(lineLayer != null && lineLayer.getPathLayer().size() > 0){
							clear(lineLayer);
							clearPath();
						}
					}else{
						showToast("当天没有轨迹数据无法播放");
					}
				} else {
					
					if(drawPointData != null && drawPointData.size() >0){
						MarkLayer layer = new MarkLayer();
						layer.getMap().putAll(gpsLayer.getMap());
						MyApplication.putToTransfer("gpsLayer", layer);
						startActivity(new Intent(HistoryActivity.this, HistoryPlayActivity.class));
						if(gpsLayer != null && gpsLayer.getMap().size() > 0)clear(gpsLayer);
					}else{
						showToast("当天没有轨迹数据无法播放");
					}
				}
			}
		});
		
		
	}

	/**
	 * Maps a thumb index to "HH:mm": index n gives n:00, except 24, which becomes "23:59" so the
	 * upper bound stays within the day. Example: 9 gives "09:00".
	 */
	public String Polishing(int number) {
		String str;
		if (number == 24) {
			str = String.format("%02d:59", number - 1);
		} else {
			str = String.format("%02d:00", number);
		}
		return str;
	}

	/**
	 * Every fetch clears all layers first and resets the station toggle. The next station-button
	 * click then adds the new station markers again and shows them.
	 */
	private void trackList(String deviceId, String startTime, String endTime) {
		if(gpsLayer != null && gpsLayer.getMap().size() > 0) clear(gpsLayer);
		if(stationLayer != null && stationLayer.getMap().size() > 0)clear(stationLayer);
		if(lineLayer != null && lineLayer.getPathLayer().size() > 0)
		{
			clear(lineLayer);
			clearPath();
		}
		isclick = false;
		clickTimes = 0;
		cancleNet("deviceTrackList");
		String params = PackagePostData.deviceTrackList(deviceId, startTime, endTime, MyApplication.getPref().userId);
		netPost("deviceTrackList", params, HistoryBean.class);
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		if ("deviceTrackList".equals(msg.threadName)) {
			HistoryBean bean = (HistoryBean) msg.responsebean;
			// Replaced, not appended, so pointdata holds only the latest day.
			pointdata.clear();
			pointdata.addAll(bean.detail.pointdata);
			// "0" selects point mode and "1" line mode; any other value keeps the previous mode
			// and draws nothing.
			if (bean.detail.lineSupport.equals("0")) {
				isLine = false;
				fifterBtn.setVisibility(View.VISIBLE);
				isLineShuoMing(false);
				drawOnPointMap(pointdata);
				adjustMapBy(gpsLayer);
			} else if (bean.detail.lineSupport.equals("1")) {
				isLine = true;
				isLineShuoMing(true);
				fifterBtn.setVisibility(View.GONE);
				drawOnLineMap(pointdata);
				adjustMapBy(lineLayer);
			}
			// performClick runs the toggle handler even while the button is hidden; with isclick
			// and clickTimes reset by trackList, this first click adds stationLayer and shows it,
			// or returns if it has no markers.
			fifterBtn.performClick();
		}

	}

	/**
	 * Only line mode changes the legend: two entries, moving and stationary, matching the
	 * dot2/dot1 icons drawOnLineMap uses; false leaves the layout as inflated.
	 */
	public void isLineShuoMing(boolean isLine) {
		ImageView image1 = findView(R.id.image1);
		ImageView image2 = findView(R.id.image2);
		ImageView image3 = findView(R.id.image3);
		TextView text1 = findView(R.id.text1);
		TextView text2 = findView(R.id.text2);
		TextView text3 = findView(R.id.text3);
		if (isLine) {
			shuoMing.setGravity(Gravity.CENTER_HORIZONTAL);
			image1.setImageResource(R.drawable.dot2);
			text1.setText("   运动");
			image2.setImageResource(R.drawable.dot1);
			text2.setText("   静止");
			image3.setVisibility(View.GONE);
			text3.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds lineLayer from data: keeps the rows inside the slider range, then adds one mark and
	 * one path point per row in list order, so the path follows the server's row order.
	 */
	public void drawOnLineMap(List<List<String>> data) {
		drawLineData.clear();
		if(lineLayer != null && lineLayer.getPathLayer().size() > 0) 
		{
			clear(lineLayer);
			clearPath();
		}
		if (data.size() < 1) {
			showToast("此时间段未查询到设备轨迹");
		} else {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar cStart = Calendar.getInstance();
			Calendar cEnd = Calendar.getInstance();
			Calendar cFinalStart = Calendar.getInstance();
			Calendar cFinalEnd = Calendar.getInstance();
			Calendar cTime = Calendar.getInstance();
			try {
				cStart.setTime(df.parse(txt_curDay.getText() + " " + startTime));
				cEnd.setTime(df.parse(txt_curDay.getText() + " " + endTime));
				cFinalStart.setTime(df.parse(txt_curDay.getText() + " " + startFinalTime));
				cFinalEnd.setTime(df.parse(txt_curDay.getText() + " " + endFinalTime));
				boolean isFullData;
				// isFullData ends true only when the slider is narrowed; at thumbs 0 and 24 both
				// bounds equal the full-day ones and every row is taken unfiltered.
				if (cStart.compareTo(cFinalStart) == 0 && cEnd.compareTo(cFinalEnd) == 0) {
					isFullData = false;
				} else {
					isFullData = true;
				}
				if (isFullData) {
					List<List<String>> fiftData = new ArrayList<List<String>>();
					for (int i = 0; i < data.size(); i++) {
						cTime.setTime(df.parse(data.get(i).get(2)));
						int resultStart = cStart.compareTo(cTime);
						int resultEnd = cEnd.compareTo(cTime);
						if (resultStart <= 0 && resultEnd >= 0) {
							fiftData.add(data.get(i));
						}
					}
					drawLineData.addAll(fiftData);
				} else {
					drawLineData.addAll(data);
				}

			} catch (ParseException e) {
				System.err.println("格式不正确");
			}
			// Length 0, meaning every row was filtered out, draws nothing and shows no toast.
			int length = drawLineData == null ? 0 : drawLineData.size();
			if (length > 0) {
				// Start and end labels are the first and last rows' timestamps from character 10
				// on, which drops the yyyy-MM-dd prefix; a timestamp of 10 characters or fewer
				// gives an empty label.
				lineLayer.setStartTime(drawLineData.get(0).get(2) != null&&drawLineData.get(0).get(2).length()>10?drawLineData.get(0).get(2).substring(10, drawLineData.get(0).get(2).length()):"");
				lineLayer.setEndTime(drawLineData.get(drawLineData.size()-1).get(2)!=null&&drawLineData.get(drawLineData.size()-1).get(2).length()>10?drawLineData.get(drawLineData.size()-1).get(2).substring(10, drawLineData.get(drawLineData.size()-1).get(2).length()):"");
			}
			for (int i = 0; i < length; i++) {
				Bitmap bm;
				// First row gets the start icon and last the end icon, so a single row gets only
				// the start icon; middle rows use dot2 when the speed parses above 0, else dot1,
				// including unparsable speeds.
				if (i == 0) {
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.track_start);
				}
				else if (i == length - 1) {
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.track_end);
				}
				else {
					int posSpeed = 0;
					if (drawLineData.get(i).get(5) != null && !drawLineData.get(i).get(5).equals(""))
						try {
							posSpeed = Integer.parseInt(drawLineData.get(i).get(5));
						} catch (Exception e) {
						}

					if (posSpeed > 0) {
						bm = BitmapFactory.decodeResource(getResources(), R.drawable.dot2);
					} else {
						bm = BitmapFactory.decodeResource(getResources(), R.drawable.dot1);
					}

				}
				Mark mark = Mark.create(bm, Double.parseDouble(drawLineData.get(i).get(1)), Double.parseDouble(drawLineData.get(i).get(0)));
				mark.setTime(drawLineData.get(i).get(2) != null&&drawLineData.get(i).get(2).length()>10?drawLineData.get(i).get(2).substring(10, drawLineData.get(i).get(2).length()):"");
				if(i == 0 || i == length - 1){
					mark.setStartOrEnd(true);
				}else{
					mark.setStartOrEnd(false);
				}

				lineLayer.addPoi(String.valueOf(i), mark);
				lineLayer.addPath(new MarkLayer.PathPoint(Double.parseDouble(drawLineData.get(i).get(1)), Double.parseDouble(drawLineData.get(i).get(0))));

			}
			printMarkLayer(lineLayer);
			mapView.invalidate();

		}
	}

	/**
	 * Rebuilds gpsLayer and stationLayer from data, using the same range filter as drawOnLineMap.
	 */
	public void drawOnPointMap(List<List<String>> data) {
		drawPointData.clear();
		if (gpsLayer != null && gpsLayer.getMap().size() > 0)
			clear(gpsLayer);
		if (stationLayer != null && stationLayer.getMap().size() > 0)
			clear(stationLayer);
		boolean isFullData;
		if (data.size() < 1) {
			showToast("此时间段未查询到设备轨迹");
		} else {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar cStart = Calendar.getInstance();
			Calendar cEnd = Calendar.getInstance();
			Calendar cFinalStart = Calendar.getInstance();
			Calendar cFinalEnd = Calendar.getInstance();
			Calendar cTime = Calendar.getInstance();
			try {
				cStart.setTime(df.parse(txt_curDay.getText() + " " + startTime));
				cEnd.setTime(df.parse(txt_curDay.getText() + " " + endTime));
				cFinalStart.setTime(df.parse(txt_curDay.getText() + " " + startFinalTime));
				cFinalEnd.setTime(df.parse(txt_curDay.getText() + " " + endFinalTime));
				if (cStart.compareTo(cFinalStart) == 0 && cEnd.compareTo(cFinalEnd) == 0) {
					isFullData = false;
				} else {
					isFullData = true;
				}
				if (isFullData) {
					List<List<String>> fiftData = new ArrayList<List<String>>();
					for (int i = 0; i < data.size(); i++) {
						cTime.setTime(df.parse(data.get(i).get(2)));
						int resultStart = cStart.compareTo(cTime);
						int resultEnd = cEnd.compareTo(cTime);
						if (resultStart <= 0 && resultEnd >= 0) {
							fiftData.add(data.get(i));
						}
					}
					drawPointData.addAll(fiftData);
				} else {
					drawPointData.addAll(data);
				}
			} catch (ParseException e) {
				System.err.println("格式不正确");
			}
			Bitmap bitmapMove = BitmapFactory.decodeResource(getResources(), R.drawable.gps_move);
			Bitmap bitmapStop = BitmapFactory.decodeResource(getResources(), R.drawable.gps_stop);
			int length = drawPointData == null ? 0 : drawPointData.size();
			for (int i = 0; i < length; i++) {
				// The first and last kept rows also get the "startPoint"/"endPoint" marks from
				// getMark whatever their kind, so a one-row list gets both.
				if (i == 0) {
					Mark startMark = getMark(drawPointData.get(0), 0);
					gpsLayer.addPoi("startPoint", startMark);
				}

				// Kind "1" rows become move or stop markers by speed and carry the column 4
				// direction; kind "2" rows go to stationLayer; rows of any other kind get no
				// marker of their own.
				if (drawPointData.get(i).get(6).equals("1")) {
					int posSpeed = 0;
					if (drawPointData.get(i).get(5) != null && !drawPointData.get(i).get(5).equals(""))
						try {
							posSpeed = Integer.parseInt(drawPointData.get(i).get(5));
						} catch (Exception e) {
						}

					Bitmap bm;
					if (posSpeed > 0) {
						bm = bitmapMove;
					} else {
						bm = bitmapStop;
					}

					Mark mark = Mark.create(bm, Float.parseFloat(drawPointData.get(i).get(1)), Float.parseFloat(drawPointData.get(i).get(0)));
					mark.setMoveStation(posSpeed > 0);
					mark.setPosDirection(Integer.parseInt(drawPointData.get(i).get(4)));
					mark.setStartEnd(i == 0, i == length - 1);
					mark.setTitle(mark.getMoveStation());
					mark.setTime(drawPointData.get(i).get(2) != null&&drawPointData.get(i).get(2).length()>10?drawPointData.get(i).get(2).substring(10, drawPointData.get(i).get(2).length()):"");

					gpsLayer.addPoi(String.valueOf(i), mark);
				} else if (drawPointData.get(i).get(6).equals("2")) {
					Mark mark = Mark.create(BitmapFactory.decodeResource(getResources(), R.drawable.station), Float.parseFloat(drawPointData.get(i).get(1)), Float.parseFloat(drawPointData.get(i).get(0)));
					mark.setPosDirection(Integer.parseInt(drawPointData.get(i).get(4)));
					mark.setTitle(mark.getMoveStation());
					mark.setTime(drawPointData.get(i).get(2) != null&&drawPointData.get(i).get(2).length()>10?drawPointData.get(i).get(2).substring(10, drawPointData.get(i).get(2).length()):"");

					// Keys like "3station" keep station marks apart from gpsLayer's numeric keys.
					stationLayer.addPoi(i + "" + "station", mark);
				}

				if (i == length - 1) {
					Mark endMark = getMark(drawPointData.get(length - 1), 1);
					gpsLayer.addPoi("endPoint", endMark);
				}

			}
			// Only gpsLayer is put on the map here; stationLayer waits for the toggle.
			addStartEndPoi(gpsLayer);
			mapView.invalidate();
		}
	}

	// startendFlag = 0 start ,startendFlag = 1 end
	private Mark getMark(List<String> data, int startendFlag) {
		double iLatitude = Float.parseFloat(data.get(1));
		double iLongitude = Float.parseFloat(data.get(0));
		Bitmap bm;
		if (startendFlag == 0)
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.track_start);
		else
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.track_end);

		Mark mark = Mark.create(bm, iLatitude, iLongitude);
		mark.setTime(data.get(2));
		mark.setStartEnd(startendFlag == 0, startendFlag != 0);
		mark.setTitle(mark.getMoveStation());

		return mark;
	}

	private TextView txt_curDay;
	boolean isToday = true;

	/**
	 * Switches to today and fetches the whole day; the slider range is kept and applied when
	 * drawing.
	 */
	public void setTime(){
		String today = TimeUtil.getNowTime("yyyy-MM-dd");
		txt_curDay.setText(today);
		isToday = true;
		trackList(deviceId, today + " " + startFinalTime, today + " " + endFinalTime);
	}
	
	public void onClickDevice(View v) {
		changeCameraToMyPosition();
	}

	public void onClickPerson(View v) {
		changeCamera(lastLat, lastLog);
	}

	private double lastLat, lastLog;
	private String date = "";

	@Override
	protected void onResume() {
		// Runs on first display and on return from playback, fetching either today or the last
		// chosen day, since Play cleared the layers.
		if (isToday) {
			setTime();
		} else {
			// dataRefesh also resets the toggle icon, which trackList alone leaves as it was.
			dataRefesh();
			trackList(deviceId, date + " " + startFinalTime, date + " " + endFinalTime);
		}
		super.onResume();
	}

	/**
	 * Clears every layer and resets the station toggle to hidden with the gray icon before a new
	 * day loads.
	 */
	public void dataRefesh() {// 切换日期以及初始数据的清空工作
		if(gpsLayer != null && gpsLayer.getMap().size() > 0)
			clear(gpsLayer);
		if(stationLayer != null && stationLayer.getMap().size() > 0)
			clear(stationLayer);
		if(lineLayer != null && lineLayer.getPathLayer().size() > 0) {
			Log.e("clear(lineLayer)", "clear(lineLayer)>>>>>>");
			clear(lineLayer);
			clearPath();
		}

		
		isclick = false;
		clickTimes = 0;
		fifterBtn.setBackgroundResource(R.drawable.icon_stationgray);
	}

	@Override
	public void onClick(View view) {
		// Previous day is always allowed, and forward becomes enabled since the new day is before
		// today.
		if (view.getId() == vPreviousImage.getId()) {
			dataRefesh();
			if (isLine) {
				Log.e("drawLineData.clear()", "drawLineData.clear()>>>>>>");
				drawLineData.clear();
			} else {
				drawPointData.clear();
			}
			vNextImage.setBackgroundResource(R.drawable.icon_datenext);
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.setTime(formater.parse(txt_curDay.getText().toString()));
				calendar.add(Calendar.DATE, -1);
				String yestedayDate = formater.format(calendar.getTime());
				txt_curDay.setText(yestedayDate);
				date = yestedayDate;
				isToday = false;
				trackList(deviceId, yestedayDate + " " + startFinalTime, yestedayDate + " " + endFinalTime);

			} catch (ParseException e1) {
				e1.printStackTrace();
			}

		} else if (view.getId() == vNextImage.getId()) {
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.setTime(formater.parse(txt_curDay.getText().toString()));
				calendar.add(Calendar.DATE, +1);
				String date = formater.format(calendar.getTime());
				String today = TimeUtil.getNowTime("yyyy-MM-dd");
                // Reaching today or later sets isToday and grays forward; only a day past today is
                // rejected with a toast, so a click while already on today changes nothing.
                if (formater.parse(date).getTime() >= formater.parse(today).getTime()) {
                	isToday = true;
                    vNextImage.setBackgroundResource(R.drawable.icon_datenextgray);
                } else {
                	isToday = false;
                    vNextImage.setBackgroundResource(R.drawable.icon_datenext);
                }
                if (formater.parse(date).getTime() > formater.parse(today).getTime()) {
                    showToast("查询时间不能超出当前日期！");
                }else {
					dataRefesh();
					if(isLine){
						drawLineData.clear();
					}else{
						drawPointData.clear();
					}
					txt_curDay.setText(date);
					// The local date shadows the field, so this. stores the day for onResume.
					this.date = date;
					trackList(deviceId,  date + " " + startFinalTime, date + " " + endFinalTime);
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

		} else if (view.getId() == txt_curDay.getId()) {
			// Picker: a future day is rejected, today sets isToday and grays forward, and any
			// other day enables forward.
			mCurDatePicker.showDate(new OFDatePicker.DateCallBack() {
				
				@Override
				public void onDateSet(String date) {
					SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
					
					String today = TimeUtil.getNowTime("yyyy-MM-dd");
					try {
						if (formater.parse(date).getTime() > formater.parse(today).getTime()) {
							showToast("查询时间不能超出当前日期！");
							return;
						}
						if (formater.parse(date).getTime() == formater.parse(today).getTime()) {
							isToday = true;
							vNextImage.setBackgroundResource(R.drawable.icon_datenextgray);
						}else {
							isToday = false;
							vNextImage.setBackgroundResource(R.drawable.icon_datenext);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					dataRefesh();
					if (isLine) {
						drawLineData.clear();
					} else {
						drawPointData.clear();
					}
					txt_curDay.setText(date);
					trackList(deviceId, date + " " + startFinalTime, date + " " + endFinalTime);
					HistoryActivity.this.date = date;
				}
			});
		} else if (view.getId() == fifterBtn.getId()) {
			// Station toggle. The first click after a reset puts the stations on the map; with no
			// station marks the click returns, leaving isclick and clickTimes unchanged.
			if (clickTimes == 0 && stationLayer.getMap() != null && stationLayer.getMap().size() > 0) {
				addStartEndPoi(stationLayer);
			} else if (stationLayer.getMap() == null || stationLayer.getMap().size() < 1) {
				return;
			}
			// Each effective click flips visibility and icon: shown with icon_station, hidden with
			// icon_stationgray.
			if (!isclick) {
				addPoiVisible(stationLayer, true);
				fifterBtn.setBackgroundResource(R.drawable.icon_station);
				isclick = isclick ? false : true;
			} else {
				addPoiVisible(stationLayer, false);

				fifterBtn.setBackgroundResource(R.drawable.icon_stationgray);
				isclick = isclick ? false : true;
			}
			clickTimes++;
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent = getLayoutInflater().inflate(R.layout.time_pop, null);
		Mark mark = (Mark) marker.getObject();
		TextView text = ((TextView) infoContent.findViewById(R.id.popText));
		text.setText(mark.getTime());
		return infoContent;
	}
	
	
	
}
