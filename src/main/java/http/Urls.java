/*
 * Builds every server address the app uses as string constants derived from HOST: HTTP endpoints
 * under BASE, the socket port NetConnection connects to, and the MQTT broker URI.
 */
package http;

/**
 * 后台、车辆网关和 MQTT 服务器的地址都在这里，全部指向本机。
 */
public class Urls {

    /**
     * All three servers share this host, so changing it moves HTTP, gateway and broker traffic
     * together.
     */
    public static final String HOST = "127.0.0.1";
    /**
     * Ends with '/', so each endpoint below is BASE followed by its name with no leading slash.
     */
    public static final String BASE = "http://" + HOST + ":8089/";
    /**
     * Paired with HOST for the raw socket in NetConnection, not for HTTP.
     */
    public static final int GATEWAY_PORT = 8090;
    public static final String MQTT_BROKER = "tcp://" + HOST + ":1883";

    /**
     * Every field here is a constant expression, so the compiler copies the final string into each
     * class that reads it. After HOST or BASE changes, those classes must be recompiled as well.
     * Each field name equals its path, spelling included.
     */
    public static final String getAndroidVersion = BASE + "getAndroidVersion";
    public static final String Login = BASE + "Login";
    public static final String smsSendApi = BASE + "smsSendApi";
    public static final String getUserInfo = BASE + "getUserInfo";
    public static final String getMyOrderCount = BASE + "getMyOrderCount";
    public static final String getmMyOrderStatus = BASE + "getmMyOrderStatus";
    public static final String activityList = BASE + "activityList";
    public static final String getUserVehicleList = BASE + "getUserVehicleList";
    public static final String getMyVehicleGps = BASE + "getMyVehicleGps";
    public static final String getAllVehicke = BASE + "getAllVehicke";
    public static final String queryElectricFence = BASE + "queryElectricFence";
    public static final String getMyDeposit = BASE + "getMyDeposit";
    public static final String getMycountCoupon = BASE + "getMycountCoupon";
    public static final String getMyBalance = BASE + "getMyBalance";
    public static final String getMyCoupon = BASE + "getMyCoupon";
    public static final String userWithdrawals = BASE + "userWithdrawals";
    public static final String getCouponCode = BASE + "getCouponCode";
    public static final String getJpushList = BASE + "getJpushList";
    public static final String getMyVehicleOrder = BASE + "getMyVehicleOrder";
    public static final String getMyBalanceList = BASE + "getMyBalanceList";
    public static final String getMyOrderVehicle = BASE + "getMyOrderVehicle";
    public static final String payForOrder = BASE + "payForOrder";
    public static final String addUserFirstDayCoupon = BASE + "addUserFirstDayCoupon";
    public static final String getMyMinuteOrder = BASE + "getMyMinuteOrder";
    public static final String electricVehicleCost = BASE + "electricVehicleCost";
    public static final String transforVehicleId = BASE + "transforVehicleId";
    public static final String getVehicleId = BASE + "getVehicleId";
    public static final String addOrder = BASE + "addOrder";
    public static final String updateVehicle = BASE + "updateVehicle";
    public static final String insertLatlon = BASE + "insertLatlon";
    public static final String getElectronicFence = BASE + "getElectronicFence";
    public static final String gpslatlon = BASE + "gpslatlon";
    public static final String updateUserInfo = BASE + "updateUserInfo";
    public static final String repairVehicle = BASE + "repairVehicle";
    public static final String realNameAuth = BASE + "realNameAuth";
    public static final String createPayOrder = BASE + "createPayOrder";

    /**
     * Pages sit under the page/ path of BASE instead of at its root; for example, aboutUs is BASE
     * plus "page/aboutUs".
     */
    public static final String Instructions = BASE + "page/Instructions";
    public static final String userXieyi = BASE + "page/userXieyi";
    public static final String userGuide = BASE + "page/userGuide";
    public static final String aboutUs = BASE + "page/aboutUs";
    public static final String Usehelp = BASE + "page/Usehelp";
}
