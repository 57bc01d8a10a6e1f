/*
 * Wraps a single Baidu LocationClient whose options are fixed once in the constructor. Callers
 * register listeners and then call start and stop, and each location fix is passed to every
 * listener registered on that client.
 */
package Location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：整个应用共用一个 LocationClient，打开 GPS，bd09ll 坐标，每秒一次。
 */
public class LocationService {

    /**
     * Created in the constructor and never replaced, so every listener registered here shares one
     * client and one set of options.
     */
    private LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType(Utils.CoorType_BD09LL);
        option.setScanSpan(1000);
        // setLocOption runs only after every option is set, so the client has the complete
        // configuration before any caller can reach start.
        client.setLocOption(option);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
