/*
 * Keeps one shared wrapper around a Baidu LocationClient that, once started, asks for a
 * GPS-enabled fix in bd09ll coordinates about every 1000 ms. Each fix from the inner listener is
 * stored in the static latitude and longitude and then passed as MyLocationData to whichever
 * MyLocationInfo callback was set last. startListener must run before pauseListener or
 * stopLocation, since both use the client it creates.
 */
package Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.example.administrator.mochaebike.MyApplication;

public class MyLocation {

	private MyLocationInfo locationListener;

	/**
	 * Both static coordinates stay 0.0 until the first non-null fix arrives, and afterwards always
	 * hold the latest fix.
	 */
	public static double mCurrentLat = 0.0;
	public static double mCurrentLon = 0.0;
	private static MyLocation myLocation;
	private LocationClient mLocClient;

	private MyLocationListener myListener = new MyLocationListener();

	private void initClient() {
		mLocClient = new LocationClient(MyApplication.getMyApplication());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType(Utils.CoorType_BD09LL);
		// A scan span of 1000 ms asks for a fix roughly once a second while the client is started.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
	}

	public void initLocation() {

	}

	public void startListener(MyLocationInfo locationListener) {
		this.locationListener = locationListener;
		// The client is created lazily, and again after stopLocation has cleared it; an already
		// started client is not started twice.
		if (mLocClient == null) {
			initClient();
		}
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	/**
	 * The client and its registered listener are kept, so a later startListener restarts this same
	 * client.
	 */
	public void pauseListener() {
		mLocClient.stop();
	}

	/**
	 * Nulling the client after unregistering makes the next startListener build and register a
	 * fresh one.
	 */
	public void stopLocation() {
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient = null;
	}

	public static MyLocation getMyLocation() {
		if (myLocation == null) {
			myLocation = new MyLocation();
		}
		return myLocation;
	}

	public interface MyLocationInfo {
		public void getLocation(MyLocationData locationData);
	}

	public void setLocationListener(MyLocationInfo locationListener) {
		this.locationListener = locationListener;
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is dropped, so the stored coordinates keep their previous values.
			if (location == null)
				return;
			mCurrentLat = location.getLatitude();
			mCurrentLon = location.getLongitude();
			MyLocationData locData = new MyLocationData.Builder()
					.latitude(mCurrentLat).longitude(mCurrentLon).build();
			if (locationListener != null) {
				locationListener.getLocation(locData);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
}
