/*
 * Replays a recorded track on an AMap map. The marks come from the application's transfer store,
 * either as a drawn line layer or as a GPS layer, and are gathered into markList, whose positions
 * map one-to-one onto the vertical seek bar. Play starts a main-thread loop: a Runnable queues a
 * message to handler and advances currentIndex. The handler then centres the camera on that mark,
 * shows its time bubble, moves the seek bar and reposts the Runnable after 500 ms. Dragging the
 * seek bar sets currentIndex, so playback resumes from the dragged mark.
 */
package com.tordalia.app.activity;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Marker;
import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseAMapActivity;
import com.tordalia.app.map.amap.Mark;
import com.tordalia.app.map.amap.MarkLayer;
import com.tordalia.app.widget.VerticalSeekBar;
import com.tordalia.findta.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class HistoryPlayActivity extends BaseAMapActivity implements SeekBar.OnSeekBarChangeListener {

	MarkLayer lineLayer;
	MarkLayer gpsLayer;
	LinearLayout shuoMing;
	boolean isLine;
	/**
	 * Index into markList of the mark last shown; -1 means none, so the next step shows index 0.
	 */
	private int currentIndex = -1;
	TimerTask mTask;
	VerticalSeekBar seekBar;
	List<Mark> markList;
	private Button playButton;

	public Handler timer = new Handler();
	public Runnable runnable = null;
	private boolean isPlay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_history);
		initMap(savedInstanceState);
		setTitles("轨迹回放");

		shuoMing = (LinearLayout) findViewById(R.id.shuoMing);

		playButton = (Button) findViewById(R.id.playButton);

		seekBar = (VerticalSeekBar) findViewById(R.id.seekBar);
		// 添加事件Listener
		seekBar.setOnSeekBarChangeListener(this);

		// isLine must be in the transfer store before this screen opens; a missing entry fails
		// when the null Boolean is unboxed.
		isLine = (Boolean) MyApplication.getFromTransfer("isLine");
		markList = new ArrayList<Mark>();
		if (isLine) {
			shuoMing.setVisibility(View.GONE);
			lineLayer = (MarkLayer) MyApplication.getFromTransfer("lineLayer");
			for (Mark mark : lineLayer.getMap().values()) {
				if (!mark.isStartOrEnd()) {
					// In line mode, every mark except the start and end gets the dot3 icon.
					mark.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dot3));
				}
				markList.add(mark);
			}
		} else {
			gpsLayer = (MarkLayer) MyApplication.getFromTransfer("gpsLayer");
			for (Mark mark : gpsLayer.getMap().values()) {
				markList.add(mark);
			}
		}

		// Progress runs from 0 to the mark count: progress p selects mark p-1, and 0 selects none.
		// With 5 marks, progress 1..5 covers indices 0..4.
		seekBar.setMax(markList.size());
	}

	@Override
	public void onMapLoaded() {
		if (isLine) {
			printMarkLayer(lineLayer);
			// Marker clicks are turned off in line mode, so bubbles appear only through playback
			// or the seek bar.
			aMap.setOnMarkerClickListener(null);
			mapView.invalidate();
		} else {
			addStartEndPoi(gpsLayer);
		}
		super.onMapLoaded();
	}

	public void onClickDevice(View v) {
		changeCameraToMyPosition();
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The bubble shows the time of the Mark attached as the marker's object, so every marker
		// shown must carry a Mark.
		View rootView = getLayoutInflater().inflate(R.layout.time_pop, null);
		Mark mark = (Mark) marker.getObject();
		TextView text = (TextView) rootView.findViewById(R.id.popText);
		text.setText(mark.getTime());
		return rootView;
	}

	public void onPlay(final View v) {
		if (isLine) {
			// Both branches differ only in which layer's size is checked before scheduling;
			// pressing again while playing removes the pending step and pauses.
			if (!isPlay) {
				v.setBackgroundResource(R.drawable.xcws_historical_trajectory_map_button_pause);
				isPlay = true;
				if (lineLayer.getMap().size() > 0) {
					runnable = new Runnable() {
						public void run() {
							{
								// Past the last mark, the loop stops and resets to -1, so the next
								// Play starts from the first mark. With 5 marks, the run that
								// finds index 4 ends playback.
								if (currentIndex >= markList.size() - 1) {
									v.setBackgroundResource(R.drawable.xcws_historical_trajectory_map_button_play);
									currentIndex = -1;
								    isPlay = false;
								} else {
									// The message is only queued; both handlers use the main
									// looper, so handleMessage runs after the increment and sees
									// the new index (-1 becomes 0 before mark 0 is shown).
									handler.sendMessage(Message.obtain(handler, 0));
									currentIndex++;
								}
							}
						}
					};
					timer.postDelayed(runnable, 10);
				}

			} else {
				timer.removeCallbacks(runnable);
				v.setBackgroundResource(R.drawable.xcws_historical_trajectory_map_button_play);
				isPlay = false;
			}

		} else {
			if (!isPlay) {
				v.setBackgroundResource(R.drawable.xcws_historical_trajectory_map_button_pause);
				isPlay = true;
				if (gpsLayer.getMap().size() > 0) {
					runnable = new Runnable() {
						public void run() {
							{
								if (currentIndex >= markList.size() - 1) {
									v.setBackgroundResource(R.drawable.xcws_historical_trajectory_map_button_play);
									currentIndex = -1;
									isPlay = false;
								} else {
									handler.sendMessage(Message.obtain(handler, 0));
									currentIndex++;
								}
							}
						}
					};
					timer.postDelayed(runnable, 10);
				}

			} else {
				timer.removeCallbacks(runnable);
				v.setBackgroundResource(R.drawable.xcws_historical_trajectory_map_button_play);
				isPlay = false;
			}

		}
	}

	/**
	 * Created on the main thread along with the activity, so it shares the main looper with timer
	 * and the seek bar callbacks.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				Mark m = markList.get(currentIndex);
				Marker mark = (Marker) m.getHolder();
				mark.showInfoWindow();
				getAMap().moveCamera(CameraUpdateFactory.changeLatLng(mark.getPosition()));
				// setProgress fires onProgressChanged, which sets currentIndex to progress-1, the
				// value it already holds.
				seekBar.setProgress(currentIndex + 1);
				playButton.setBackgroundResource(R.drawable.xcws_historical_trajectory_map_button_pause);
				isPlay = true;
				// Reposting after each mark is shown paces playback at one mark per 500 ms.
				timer.postDelayed(runnable, 500);
			}
		}

	};

	@Override
	public void onDestroy() {
		// Drops the pending step and any queued message, so neither touches the map after the
		// activity is gone.
		timer.removeCallbacks(runnable);
		handler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 selects no mark and is skipped; this method also runs for the programmatic
		// changes made in handleMessage.
		if (markList.size() > 0 && progress != 0) {
			
			currentIndex = progress-1;
			Mark m = markList.get(currentIndex);
			Marker mark = (Marker) m.getHolder();
			mark.showInfoWindow();
			getAMap().moveCamera(CameraUpdateFactory.changeLatLng(mark.getPosition()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Keeps the playback position in step with the thumb while the user drags.
		currentIndex = this.seekBar.getProgress()-1;

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		currentIndex = this.seekBar.getProgress()-1;
		// Releasing at 0 gives -1, so nothing is shown and the next step starts from mark 0.
		if (markList.size() > 0 && currentIndex >= 0) {
			Mark m = markList.get(currentIndex);
			Marker mark = (Marker) m.getHolder();
			mark.showInfoWindow();
			getAMap().moveCamera(CameraUpdateFactory.changeLatLng(mark.getPosition()));
		}
	}
}
