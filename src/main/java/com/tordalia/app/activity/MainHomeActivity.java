/*
 * Shows the user's bound devices as avatar markers on an AMap map, with a horizontal device strip,
 * a footer showing the chosen device's address and fix time, and an action-bar mail icon that
 * reflects unread counts. The device list starts from preference data in onCreate. After that, it
 * is rebuilt from queryUserBindDeviceList replies, which a Timer task started in onResume requests
 * every REFRESH_INTERVAL, and uiSuccess turns them into markers through addMark, addOneMark and
 * ShowMarkTask. Markers are kept in markLayer keyed by device id, and that id ties list rows,
 * marker clicks, info windows and the footer together through the shared fields deviceList,
 * deviceSelectID, showDi, deviceId, mForceMark and isMarkClick. Reverse-geocode results for both
 * the footer and the info window arrive in the one listener geoListener.
 */
package com.tordalia.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.tordalia.app.MyApplication;
import com.tordalia.app.adapter.MapDeviceListAdapter;
import com.tordalia.app.base.BaseAMapActivity;
import com.tordalia.app.bean.ActiveLocationBean;
import com.tordalia.app.bean.DeviceListBean;
import com.tordalia.app.bean.GetNewMsgCountBean;
import com.tordalia.app.bean.MessageAEvent;
import com.tordalia.app.db.MessageDBHelper;
import com.tordalia.app.map.amap.Mark;
import com.tordalia.app.map.amap.MarkLayer;
import com.tordalia.app.message.DNAMessageType;
import com.tordalia.app.model.DeviceInfo;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.ui.home.MainActivityGroup;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.app.utils.StringUtil;
import com.tordalia.app.utils.Utils;
import com.tordalia.app.widget.CircleBitmapDisplayer;
import com.tordalia.findta.R;
import com.tordalia.oxygen.util.LocationConvert;
import com.tordalia.oxygen.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for addBtn, ll_history and iv_refresh_location, and onClick tells
 * them apart by view id.
 */
public class MainHomeActivity extends BaseAMapActivity implements View.OnClickListener {
	private Button addBtn;
	/**
	 * Device whose name is in the title or whose info window was built last; refreshIconButtonBg
	 * and getInfoWindow both reassign it.
	 */
	private DeviceInfo deviceInfo;

	/**
	 * Replaced by a new list on every device-list reply. It is the same list passed to the
	 * adapter, so list positions and adapter positions match.
	 */
	private List<DeviceInfo> deviceList;

	/**
	 * Id of the device whose marker was clicked or whose info window was built last; the
	 * info-window history button and onClickDetial send it to HistoryActivity.
	 */
	private String	deviceId;
	/**
	 * Maps device id to a Mark whose holder is the AMap Marker drawn for it.
	 */
	private MarkLayer markLayer;

	/**
	 * Created as a daemon timer in onCreate and cancelled for good only in onDestroy; onPause
	 * cancels just the current task.
	 */
	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Period in milliseconds: 30 * 1000 = 30000, so the device list is reloaded every 30 seconds
	 * while the activity is resumed.
	 */
	public static final int REFRESH_INTERVAL = 30 * 1000;
	private GeocodeSearch geocoderSearch;
	/**
	 * Marker whose info window may be open; map clicks and camera moves hide it.
	 */
	private Marker mForceMark;
	private HorizontalListView mDeviceListView;
	private MapDeviceListAdapter mMapDeviceListAdapter;
	/**
	 * Index into deviceList of the selected device; starts at 0 and is reset to 0 when a reply
	 * brings fewer devices.
	 */
	private int	deviceSelectID;
	private LinearLayout ll_foot,ll_update_location,ll_history;
	private RelativeLayout rl_location_desc;
	private TextView tv_time;
	private ImageView iv_refresh_location,iv_xuanzhuan;
	/**
	 * Set when an info window is opened on purpose, so that addMark reopens it after a redraw;
	 * cleared on any map click or camera move.
	 */
	private boolean isMarkClick;
	/**
	 * Device shown in the footer, and the target of the history and refresh-location buttons;
	 * stays null until a device is picked.
	 */
	private DeviceInfo showDi = null;
	
	private DNAMessageType[] typeDatas = DNAMessageType.values();

	/**
	 * Sums the stored unread count of every message type, looked up by
	 * String.valueOf(type.getType()). A type with no stored count adds 0. For example, counts 0
	 * and 2 give 2, so the badged icon is shown.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int tempcount = 0;
			for (int i = 0, length = typeDatas.length; i < length; i++) {
				DNAMessageType type = typeDatas[i];
				int count = 0;
				if (MyApplication.messageCounts.get(String.valueOf(type.getType())) != null) {
					count = MyApplication.messageCounts.get(String.valueOf(type.getType()));
				}
				tempcount += count;
			}
			int id = tempcount > 0 ? R.drawable.tips_email : R.drawable.email;
			mActionBar.setRightImageBtn(id, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainHomeActivity.this, MessageListActivity.class);
					startActivity(intent);
				}
			});

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_home);
		initMap(savedInstanceState);
		setTitles("位置服务");
		setAnimated(true);
		
		// A sticky registration also delivers the last sticky MessageAEvent right away, which
		// starts a count request.
		EventBus.getDefault().registerSticky(this);
		
		//区域
		ll_foot = (LinearLayout) findViewById(R.id.ll_foot);
		rl_location_desc = (RelativeLayout)findViewById(R.id.rl_location_desc);
		ll_update_location = (LinearLayout)findViewById(R.id.ll_update_location);
		ll_history = (LinearLayout)findViewById(R.id.ll_history);
		tv_address = (TextView) rl_location_desc.findViewById(R.id.tv_address);
		tv_time = (TextView)rl_location_desc.findViewById(R.id.tv_time);
		iv_refresh_location = (ImageView) findViewById(R.id.iv_refresh_location);
		iv_xuanzhuan = (ImageView)findViewById(R.id.iv_xuanzhuan);
		iv_refresh_location.setOnClickListener(this);
		ll_history.setOnClickListener(this);
		
		mMapDeviceListAdapter = new MapDeviceListAdapter(this);
		mDeviceListView = (HorizontalListView) findViewById(R.id.deviceListView);
		mDeviceListView.setAdapter(mMapDeviceListAdapter);
		
		deviceList = new ArrayList<DeviceInfo>();
		// Each preference row is a list of strings that DeviceInfo builds itself from. A null
		// preference list leaves the map with no devices until the first server reply.
		if(MyApplication.getPref().privateDevice!=null)
		{
			for(int i=0;i<MyApplication.getPref().privateDevice.size();i++)
			{
				List<String> privateDevice = MyApplication.getPref().privateDevice.get(i);
				DeviceInfo deviceInfo = new DeviceInfo(privateDevice);
				deviceList.add(deviceInfo);
			}
		}
		// The application-wide list gets its own ArrayList holding the same DeviceInfo objects.
		MyApplication.deviceList = new ArrayList<DeviceInfo>();
		MyApplication.deviceList.addAll(deviceList);
		
		mMapDeviceListAdapter.setData(deviceList);

		// No task is scheduled here; startTask does that from onResume.
		mTimer = new Timer(true);
		addBtn = (Button) findViewById(R.id.addBtn);
		addBtn.setOnClickListener(this);

		markLayer = new MarkLayer();
		// Must come after deviceList is filled, because refreshIconButtonBg reads deviceList at
		// index deviceSelectID to set the title.
		setIconButton();


		// One GeocodeSearch serves both getAddress and regeocode, so every reverse lookup reports
		// to geoListener.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(geoListener);

		setLeftBtn(R.drawable.icon_menu, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getParent() instanceof MainActivityGroup)
				{
					MainActivityGroup activity = (MainActivityGroup) getParent();
					activity.toggle();
				}
			}
		});
		
		getMessageCount();
		
		// Same action that uiSuccess broadcasts after a count reply; unregistered in onDestroy.
		registerReceiver(msgReceiver, new IntentFilter("com.tordalia.msg.receiver"));
	}

	/**
	 * Only a null or empty list is guarded, so tag must be a valid index into deviceList.
	 */
	private void refreshIconButtonBg(int tag) {
		if (deviceList == null || deviceList.size() < 1) {
			return;
		}
		deviceInfo = deviceList.get(tag);
		setTitles(deviceInfo.deviceName);

	}

	public void setIconButton() {

		refreshIconButtonBg(deviceSelectID);
		// List taps select the row, zoom to the device's marker and fill the footer. They also
		// reset the title, so list, title and footer stay on one device.
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				deviceSelectID = position;
				refreshIconButtonBg(position);
				mMapDeviceListAdapter.checkOne(position);
				
				DeviceInfo info = mMapDeviceListAdapter.getItem(position);
				if (!Utils.isNullGeo(info.lastLatitude, info.lastLongitude))
				{
					if(info.deviceId != null && markLayer.getPoi(info.deviceId) != null) 
					{
						final Marker m = (Marker) markLayer.getPoi(info.deviceId).getHolder();
						mForceMark = m;
						if(m != null) 
						{
							// Zooms to level 19 and opens the info window only in onFinish,
							// because onCameraChange hides the window and clears isMarkClick while
							// the camera is moving.
							changeCamera(StringUtil.String2Double(info.lastLatitude), StringUtil.String2Double(info.lastLongitude), 19.0F, new AMap.CancelableCallback() {
								
								@Override
								public void onFinish() {
									if(m != null) 
									{
										isMarkClick = true;
										m.showInfoWindow();
									}
								}
								
								@Override
								public void onCancel() {
								}
							});
						}
					}
					
					
					// Looks the tapped device up by id in deviceList to find the footer device.
					for(DeviceInfo di:deviceList){
						if(di.deviceId.equals(info.deviceId)){
							showDi=di;
							break;
						}
					}
					ll_foot.setVisibility(View.VISIBLE);
					rl_location_desc.setVisibility(View.VISIBLE);
					ll_update_location.setVisibility(View.GONE);
					if(showDi!=null){
						try {
							// Cleared first so an earlier device's address is not shown while the
							// asynchronous lookup runs; geoListener fills it in later.
							tv_address.setText("");
							// posTime must match yyyy-MM-dd HH:mm:ss. It is shown as MM-dd HH:mm
							// followed by a label for the fix method.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date tempTime=sdf.parse(showDi.posTime);
							SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm");
							String formatTime=sdf1.format(tempTime);
							//根据定位方式确定文字 
							try{
								// A posMethod that is not an integer falls back to the fixed
								// base-station label.
								tv_time.setText(formatTime+"  "+ActiveLocationBean.parseLocationType(mActivity, Integer.valueOf(showDi.posMethod)));
							}catch(NumberFormatException e){
								e.printStackTrace();
								tv_time.setText(formatTime+"  基站定位");
							}
							LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(showDi.lastLatitude),Double.valueOf(showDi.lastLongitude));
							getAddress(latLonPoint);
							
							
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					//定位失败
					showToast(info.note);
				}
			}

		});

	}

	/**
	 * Runs after every marker is drawn and re-applies the current selection. It returns early for
	 * a device without a position, after showing its note as a toast.
	 */
	public void showInitIcon() {
		refreshIconButtonBg(deviceSelectID);
		mMapDeviceListAdapter.checkOne(deviceSelectID);
		
		// The adapter must hold an item at deviceSelectID; uiSuccess keeps the index inside the
		// list before markers are drawn.
		DeviceInfo info = mMapDeviceListAdapter.getItem(deviceSelectID);
		if (Utils.isNullGeo(info.lastLatitude, info.lastLongitude))
		{
			//定位失败
			showToast(info.note);
			return;
		}
		
		if(info.deviceId != null && markLayer.getPoi(info.deviceId) != null) 
		{
			final Marker m = (Marker) markLayer.getPoi(info.deviceId).getHolder();
			mForceMark = m;
			if(m != null) 
			{
				// Same zoom-then-open sequence as a list tap, because any camera move closes the
				// window first.
				changeCamera(StringUtil.String2Double(info.lastLatitude), StringUtil.String2Double(info.lastLongitude), 19.0F, new AMap.CancelableCallback() {
					
					@Override
					public void onFinish() {
						if(m != null) 
						{
							isMarkClick = true;
							m.showInfoWindow();
						}
					}
					
					@Override
					public void onCancel() {
					}
				});
			}
		}
		
		
	}
	
	/**
	 * EventBus calls this on the main thread because of its method name.
	 */
	public void onEventMainThread(MessageAEvent event)
	{
		// The counts are the server's; the local message table is never filled.
		refreshMsgCount();
	}

	public void getMessageCount(){
		int tempcount=queryHasUnreadMsg();
		// Any result other than -1 from the local database selects the badged icon.
		int id = tempcount!=-1 ? R.drawable.tips_email : R.drawable.email;
		mActionBar.setRightImageBtn(id, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainHomeActivity.this, MessageListActivity.class);
                startActivity(intent);
            }
        });
	}
	//判断数据库中是否有未读消息
	public int queryHasUnreadMsg(){
		// Opens and closes a helper on each call, so no database handle outlives the query.
		MessageDBHelper dbHelper = new MessageDBHelper();
		dbHelper.open(this);
		int flag=dbHelper.queryHasUnread();
		dbHelper.close();
		return flag;
	}
	
	/**
	 * Markers are only created or updated here, for devices that have a usable position.
	 */
	private void addMark() {

		if (deviceList.size() < 1) {
			return;
		}
		for (int i = 0; i < deviceList.size(); i++) {
			DeviceInfo info = deviceList.get(i);
			if (!Utils.isNullGeo(info.lastLatitude, info.lastLongitude)) {
				// Each marker is finished later in ShowMarkTask.onPostExecute, on this same main
				// thread. So markers first created in this pass are not yet in markLayer when the
				// lines below run.
				addOneMark(info.deviceId, StringUtil.String2Double(info.lastLatitude), StringUtil.String2Double(info.lastLongitude),info.imageUrl());
			}
		}
		
		// Raises the last-clicked device's marker above the others, and reopens its window if the
		// user had opened it.
		if(deviceId != null && markLayer.getPoi(deviceId) != null) 
		{
			final Marker m = (Marker) markLayer.getPoi(deviceId).getHolder();
			mForceMark = m;
			if(m != null) 
			{
				m.setToTop();
				if(isMarkClick) {
					m.showInfoWindow();
				}
			}
		}

	}

    /**
     * name is the device id and becomes the markLayer key. A task starts when loading begins and
     * again when it ends, so a marker first appears with the default icon and the later task
     * updates it with the avatar.
     */
    protected void addOneMark(final String name, double latitude, double longitude, String url) {
    	
    	final LatLng latLng = new LatLng(latitude, longitude);
    	ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				new ShowMarkTask(name,latLng).execute();
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				new ShowMarkTask(name,latLng).execute();
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				new ShowMarkTask(name,latLng).execute(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				new ShowMarkTask(name,latLng).execute();
			}
		});
	}

	AlertDialog.Builder malertdialog;

	@Override
	public void onClick(View view) {
		// Both add choices use request code 100, and onActivityResult reloads the device list only
		// for that code.
		if (view.getId() == addBtn.getId()) {
			malertdialog = new AlertDialog.Builder(this);
			malertdialog.setTitle("选择定位设备类型");
			malertdialog.setSingleChoiceItems(R.array.dialog_types, 0, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// which is the row index in R.array.dialog_types: row 0 opens
					// DeviceAddActivity and row 1 opens PhoneAddActivity.
					if (which == 0) {
						
						Intent intent = new Intent(MainHomeActivity.this, DeviceAddActivity.class);
						startActivityForResult(intent, 100);
						dialog.dismiss();
					} else if (which == 1) {
						Intent intent = new Intent(MainHomeActivity.this, PhoneAddActivity.class);
						startActivityForResult(intent, 100);
						dialog.dismiss();
					}
				}
			});
			malertdialog.show();
		}
		else if(view.getId()==R.id.ll_history){
			// History and refresh do nothing until a device has been put in the footer.
			if(showDi!=null){
				Intent intent = new Intent(this, HistoryActivity.class);
				intent.putExtra("deviceId", showDi.deviceId);
				startActivity(intent);
			}
		}else if(view.getId()==R.id.iv_refresh_location){
			if(showDi!=null){
				rl_location_desc.setVisibility(View.GONE);
				ll_update_location.setVisibility(View.VISIBLE);
				//启动动画
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.img_rotate);
				LinearInterpolator lin = new LinearInterpolator();
				animation.setInterpolator(lin);
				iv_xuanzhuan.startAnimation(animation);
				
				getDeviceNewLocation();
			}
		}
	}

	//重新定位
	private void getDeviceNewLocation(){
		// The reply comes back to uiSuccess and uiFinish under the thread name activeLocation.
		String params = PackagePostData.activeLocation(showDi.deviceId, showDi.deviceType);
		netPost("activeLocation", params, ActiveLocationBean.class);
	}
	
	public void onClickDevice(View v) {
		changeCameraToMyPosition();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Stores the clicked marker so that a later map click or camera move can hide its window.
		mForceMark = marker;
		isMarkClick = true;
		Mark mark = (Mark) marker.getObject();
		// A Mark's title holds the device id set in ShowMarkTask, which links the marker back to
		// its deviceList entry.
		deviceId = mark.getTitle();
		
		// Moves the list selection, adapter check and title to the clicked device; there is no
		// break, so with duplicate ids the last match wins.
		for(int i = 0; i < deviceList.size(); i++)
		{
			if(deviceList.get(i).deviceId.equals(deviceId)) {
				deviceSelectID = i;
				mDeviceListView.setSelection(i);
				mMapDeviceListAdapter.checkOne(i);
				refreshIconButtonBg(i);
			}
		}
		
		showFoot(mark);
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}
	
	//显示底部view
	private void showFoot(Mark mark) {
		
		for(DeviceInfo di:deviceList){
			if(di.deviceId.equals(mark.getTitle())){
				showDi=di;
				break;
			}
		}
		
		ll_foot.setVisibility(View.VISIBLE);
		rl_location_desc.setVisibility(View.VISIBLE);
		ll_update_location.setVisibility(View.GONE);
		
		if(showDi!=null){
			try {
				tv_address.setText("");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date tempTime=sdf.parse(showDi.posTime);
				SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm");
				String formatTime=sdf1.format(tempTime);
				//根据定位方式确定文字 
				try{
					tv_time.setText(formatTime+"  "+ActiveLocationBean.parseLocationType(mActivity, Integer.valueOf(showDi.posMethod)));
				}catch(NumberFormatException e){
					e.printStackTrace();
					tv_time.setText(formatTime+"  基站定位");
				}
				LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(showDi.lastLatitude),Double.valueOf(showDi.lastLongitude));
				getAddress(latLonPoint);
				
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void getAddress(LatLonPoint latLonPoint) {
		
		// Reverse lookup within a 200 m radius, with coordinates given in AMap's own system; the
		// result arrives in geoListener.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated each time, and addText points at its address field so geoListener
		// can fill it when the lookup returns.
		View v = getLayoutInflater().inflate(R.layout.view_markwindow, null);
		
		ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
		TextView txt_batter = (TextView) v.findViewById(R.id.txt_batter);
		ImageView iconImage = (ImageView) v.findViewById(R.id.iconImage);
		addText = (TextView) v.findViewById(R.id.addText);
		TextView timeLocation = (TextView) v.findViewById(R.id.timeLocation);
		ImageButton historyBtn = (ImageButton) v.findViewById(R.id.historyBtn);
		
		historyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 历史轨迹

				Intent intent = new Intent(MainHomeActivity.this, HistoryActivity.class);
				intent.putExtra("deviceId", deviceId);
				startActivity(intent);
			}
		});

		deviceId = ((Mark) marker.getObject()).getTitle();
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).deviceId.equals(deviceId)) {
				deviceInfo = deviceList.get(i);
			}
		}

		//设置地址
		if (!"".equals(deviceInfo.lastLatitude)&&!"0".equals(deviceInfo.lastLatitude)&&!"".equals(deviceInfo.lastLongitude)&&!"0".equals(deviceInfo.lastLongitude)) {
			regeocode(Double.parseDouble(deviceInfo.lastLatitude), Double.parseDouble(deviceInfo.lastLongitude));
		}else{
			addText.setText("地址未知");
		}
		
		// A ClipDrawable level runs from 0 to 10000, so a percentage is scaled by 100. For example
		// "85%" gives 85 * 100 = 8500, which shows 85 percent of the image.
		ClipDrawable clip = (ClipDrawable) imageView1.getDrawable();
		// 设置电量
		if (!deviceInfo.liftPower.equals("") && !deviceInfo.liftPower.equals("--")) {
			txt_batter.setText(deviceInfo.liftPower);
			Integer result = new Integer(deviceInfo.liftPower.substring(0, deviceInfo.liftPower.indexOf("%"))) * 100;
			clip.setLevel(result);
		} else {
			txt_batter.setText("0%");
			clip.setLevel(0);
		}

		// 设置定位和时间
		String loaction = "";
		// posMethod "1" is labelled GPS, "2" base station, and anything else other.
		if (deviceInfo.posMethod.equals("1")) {
			loaction = "GPS定位";
		} else if (deviceInfo.posMethod.equals("2")) {
			loaction = "基站定位";
		} else {
			loaction = "其他";
		}
		String time = "";
		// With the layout yyyy-MM-dd HH:mm:ss, characters 5 to 15 give MM-dd HH:mm; shorter
		// strings are shown as unknown.
		if (deviceInfo.posTime != null && !deviceInfo.posTime.equals("") && deviceInfo.posTime.length() >= 19) {
			time = deviceInfo.posTime.substring(5, 16);
		} else {
			time = "未知";
		}

		timeLocation.setText(time + "\n" + loaction);

		// 设置头像
		if(!TextUtils.isEmpty(deviceInfo.customImageUrl)){
			ImageLoader.getInstance().displayImage(deviceInfo.customImageUrl, iconImage, MyApplication.circleOptions);
		}else if (MyApplication.headFaceList != null&&MyApplication.headFaceList.size() > 0) {
			int headId = 1;
			// Only ids shorter than three characters are parsed; anything else keeps the default
			// of 1.
			if (!deviceInfo.headId.equals("") && deviceInfo.headId.length() < 3) {
				headId = Integer.parseInt(deviceInfo.headId);
			}
			String iconUrl = "";
			if (MyApplication.headFaceList.size() >= headId) {
				iconUrl = MyApplication.headFaceList.get(headId - 1).get(1);
			}

			if (iconUrl.equals("")) {
				iconImage.setImageResource(R.drawable.icon_user);
			} else {
				ImageLoader.getInstance().displayImage(iconUrl, iconImage, MyApplication.circleOptions);
			}
		} else {
			iconImage.setImageResource(R.drawable.icon_user);
		}

		return v;
	}

	public void onClickDetial(View v) {
		Intent intent = new Intent(this, HistoryActivity.class);
		intent.putExtra("deviceId", deviceId);
		startActivity(intent);
	}

	/**
	 * Same query as getAddress, but its result is also used for the info window through addText.
	 */
	private void regeocode(double lat, double lng) {

		LatLonPoint point = new LatLonPoint(lat, lng);
		RegeocodeQuery query = new RegeocodeQuery(point, 200,"autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * Null until the first info window is built; geoListener checks this before writing to it.
	 */
	TextView addText;


	/**
	 * Prefers the building name. Otherwise it keeps the text after the last 区, then 县, then 市,
	 * taking the first split that yields more than one part. For example "A市B区C路" splits on 区 into
	 * "A市B" and "C路", giving "C路". An address that ends in 区 leaves one part, because split drops
	 * trailing empty strings, so the next separator is tried.
	 */
	private String getShortFormatAddress(RegeocodeAddress rs) {
		String address = "";
		if (rs == null) {
			address = "";
		} else if (!TextUtils.isEmpty(rs.getBuilding())) {
			address = rs.getBuilding();
		} else {
			address = rs.getFormatAddress();
			String[] splits1 = address.split("区");
			if (splits1 != null && splits1.length > 1) {
				address = splits1[splits1.length - 1];
			} else {
				String[] splits2 = address.split("县");
				if (splits2 != null && splits2.length > 1) {
					address = splits2[splits2.length - 1];
				} else {
					String[] splits3 = address.split("市");
					if (splits3 != null && splits3.length > 1) {
						address = splits3[splits3.length - 1];
					}
				}
			}
		}

		return address;
	}

	private TextView tv_address;
	private GeocodeSearch.OnGeocodeSearchListener geoListener = new GeocodeSearch.OnGeocodeSearchListener() {

		// Forward geocoding is never requested here, so this stays empty.
		@Override
		public void onGeocodeSearched(GeocodeResult result, int num) {

		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// getAddress and regeocode share one GeocodeSearch, so every reverse-geocode result
			// lands here. It fills both the info-window text (short form), once an info window is
			// built, and the footer address (full form), whichever view started the query.
			if (addText != null && rCode == 1000 && result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress rs = result.getRegeocodeAddress();

				String myaddress = getShortFormatAddress(rs);
				addText.setText(myaddress);
			}
			
			// 1000 is the success code of the AMap search SDK; other codes are only logged.
			if (rCode == 1000) {
				if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
					String addressName = result.getRegeocodeAddress().getFormatAddress();
					tv_address.setText(addressName);
					
				} else {
					Log.d(TAG, "逆地理编码，没有结果");
				}
			} else {
				Log.d(TAG, "rCode=" + rCode);
			}
		
		}

	};

	/**
	 * Also hides the footer, which a camera move alone leaves visible.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		// 点击地图关闭marker的infowindow
		if (mForceMark != null) {
			mForceMark.hideInfoWindow();
			isMarkClick = false;
			ll_foot.setVisibility(View.GONE);
		}
	}

	/**
	 * Fires for camera moves the code starts too, not only for user gestures.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		if (mForceMark != null) {
			mForceMark.hideInfoWindow();
			isMarkClick = false;
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
	}


	/**
	 * Called from the TimerTask on the Timer's own thread, and from onActivityResult.
	 */
	public void queryUserBindDeviceList() {
		String params = PackagePostData.queryUserBindDeviceList(MyApplication.getPref().userId);
		netPost("queryUserBindDeviceList", params, DeviceListBean.class);

	}

	/**
	 * Replies are routed by the thread name given to netPost.
	 */
	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);

		if ("queryUserBindDeviceList".equals(msg.threadName)) {
			deviceList = new ArrayList<DeviceInfo>();
			DeviceListBean bean = (DeviceListBean) msg.responsebean;
			for(int i = 0; i < bean.detail.deviceList.data.size(); i++) 
			{
				DeviceInfo device = new DeviceInfo(bean.detail.deviceList.data.get(i));
				deviceList.add(device);
			}
			
			MyApplication.deviceList = new ArrayList<DeviceInfo>();
			// From here the application list is the activity's own list object, unlike the copy
			// made in onCreate.
			MyApplication.deviceList = deviceList;
			// A shorter list starts the choice over at the first device.
			if (deviceSelectID >= deviceList.size()) {
				deviceSelectID = 0;
			}
		
			mMapDeviceListAdapter.setData(deviceList);
			//画标注
			addMark();
			// With no devices, each refresh shows the add-device prompt again; addDevice first
			// dismisses any prompt already open.
			if (deviceList.isEmpty()) {
				addDevice(false);
			}
		}
		else if("activeLocation".equals(msg.threadName)){
			ActiveLocationBean ret = (ActiveLocationBean) msg.responsebean;
	
			if(showDi!=null){
				// Coordinates are stored back into the device as strings, then read again as
				// doubles for the conversion and the lookup.
				showDi.lastLatitude=ret.detail.latitude+"";
				showDi.lastLongitude=ret.detail.longitude+"";
				// 坐标转换 WGS84 GCJ-02: 高德、google等加密坐标系
				LocationConvert.GeoPoint geoPoint=LocationConvert.wgs84ToGcj02(new LocationConvert.GeoPoint(Double.valueOf(showDi.lastLatitude), Double.valueOf(showDi.lastLongitude)));
				showDi.lastLatitude=geoPoint.lat+"";
				showDi.lastLongitude=geoPoint.lng+"";
				showDi.liftPower=ret.detail.liftPower;
				LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(showDi.lastLatitude),Double.valueOf(showDi.lastLongitude));
				getAddress(latLonPoint);
				iv_xuanzhuan.clearAnimation();
				ll_update_location.setVisibility(View.GONE);
				rl_location_desc.setVisibility(View.VISIBLE);
				//重新设置时间
				tv_time.setText(ret.detail.lastPostTime+"  "+ActiveLocationBean.parseLocationType(mActivity, ret.detail.postMethod));
			}
		}else if ("getNewMsgCount".equals(msg.threadName)) {
			GetNewMsgCountBean ret = (GetNewMsgCountBean) msg.responsebean;
			
			// The position i in the reply becomes key "i", while msgReceiver reads keys by
			// type.getType(). So the server's list order must match the type values.
			List<Integer> counts = ret.detail.count;
			if (MyApplication.messageCounts == null) {
				MyApplication.messageCounts = new HashMap<String, Integer>();
			}
			for (int i = 0, length = counts.size(); i < length; i++) {
				int count = counts.get(i);
				MyApplication.messageCounts.put((i + ""), count);
			}

			int tempcount = MyApplication.getMessageAllCount();

			
			// This action also reaches this activity's own msgReceiver, which recomputes the icon
			// from the stored counts.
			Intent intent = new Intent("com.tordalia.msg.receiver");
			intent.putExtra("intParam", ret.detail.allCount);
			sendBroadcast(intent);

			int id = tempcount > 0 ? R.drawable.tips_email : R.drawable.email;
			mActionBar.setRightImageBtn(id, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MainHomeActivity.this, MessageListActivity.class);
							startActivity(intent);
						}
					});
		}
	}

	@Override
	public void uiFinish(OFNetMessage msg) {
		super.uiFinish(msg);
		// Repeats the spinner and footer reset from the activeLocation success branch.
		if("activeLocation".equals(msg.threadName)){
			iv_xuanzhuan.clearAnimation();
			ll_update_location.setVisibility(View.GONE);
			rl_location_desc.setVisibility(View.VISIBLE);
		}
	}
	
	AlertDialog dlg;
	/**
	 * Only one prompt exists at a time. isFunction picks the wording, and OK starts the add screen
	 * with request code 300, which onActivityResult here does not act on.
	 */
	public void addDevice(boolean isFunction) {
		if (dlg != null) {
			dlg.dismiss();
		}

		dlg = new AlertDialog.Builder(this).create();
		// Shown before setContentView, because an AlertDialog builds its own content while it is
		// being shown and would replace a view set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		
		window.setContentView(R.layout.custom_dialog);
		TextView message = ((TextView) window.findViewById(R.id.message));
		if (isFunction) {
			message.setText("您当前没有设备，无法使用此功能，是否要添加？");
			message.setSingleLine(false);
		} else {
			message.setText("您当前没有添加设备，是否要添加？");
		}

		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent = new Intent(MainHomeActivity.this, DeviceAddActivity.class);
				intent.putExtra("isFromMap", true);
				startActivityForResult(intent, 300);

			}
		});

		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	
	@Override
	protected void onResume() {
		try
		{
			super.onResume();
			// Starts polling right away, with a first run at delay 0, and asks the server for
			// fresh message counts.
			startTask();
			refreshMsgCount();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void refreshMsgCount() {
		String param = PackagePostData.getNewMsgCount("zhaoTa", MyApplication.getPref().userId);
		netPost("getNewMsgCount", param, GetNewMsgCountBean.class);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the activity is paused; startTask schedules a new task on resume.
		if (mTimer != null && mTask != null) {
			mTask.cancel();
		}
	}

	private void startTask() {
		// A cancelled TimerTask cannot be scheduled again, so a new one is created on each resume.
		if (mTimer != null && mTask != null) {
			mTask.cancel();
		}
		mTask = new TimerTask() {
			@Override
			public void run() {
				queryUserBindDeviceList();
			}
		};
		mTimer.schedule(mTask, 0, REFRESH_INTERVAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the add-dialog request code 100 with an OK result reloads the device list.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			queryUserBindDeviceList();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer ends its thread, so no task can run after the activity is
		// destroyed.
		mTimer.cancel();
		EventBus.getDefault().unregister(this);
		
		unregisterReceiver(msgReceiver);
		
		
	}

	/**
	 * Rounds the avatar off the main thread, then creates or updates the device's marker on the
	 * main thread.
	 */
	private class ShowMarkTask extends AsyncTask<Bitmap, Void, Bitmap> {

		private CircleBitmapDisplayer displayer = new CircleBitmapDisplayer();
		LatLng latLng;
		String name;
		
		ShowMarkTask(String name,LatLng latLng){
			this.latLng = latLng;
			this.name = name;
		}
		
		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			Bitmap res = null;
			// No bitmap is passed when loading has only started or has failed, so the result is
			// null and the layout's default icon is kept.
			if (params.length != 0)
			{
				res = params[0];
				
				try {
					res = displayer.getRoundedCornerBitmap(res);
				} catch(OutOfMemoryError e) {
					res = null;
				}
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(Bitmap res) {
			View iconView = LayoutInflater.from(MainHomeActivity.this).inflate(R.layout.icon_image, null, false);
			ImageView imageView = (ImageView) iconView.findViewById(R.id.icon);
			if (res != null)
				imageView.setImageBitmap(res);
			
			Mark mark = markLayer.getPoi(name);
			// A device gets a new Mark and Marker only the first time; later runs move the
			// existing marker and replace its icon.
			if(mark == null || mark.getHolder() == null)
			{
				mark = Mark.create(latLng.latitude, latLng.longitude);
				mark.setTitle(name);
				markLayer.addPoi(name, mark);
				
				final Marker marker = aMap.addMarker(new MarkerOptions()
				.position(latLng)
				.title("1")
				.setInfoWindowOffset(AndroidUtils.dip2px(MainHomeActivity.this, 0), AndroidUtils.dip2px(MainHomeActivity.this, 0))
				.icon(BitmapDescriptorFactory.fromView(iconView)));
				// The marker and its Mark point at each other, so marker clicks and info windows
				// can find the device id.
				marker.setObject(mark);
				mark.setHolder(marker);
			}
			else
			{
				Marker marker = (Marker) mark.getHolder();
				marker.setPosition(latLng);
				marker.setIcon(BitmapDescriptorFactory.fromView(iconView));
			}
			
			// Re-applies the selection after each marker, which zooms to the selected device again
			// if it has a marker.
			showInitIcon();
		}
	}
}
