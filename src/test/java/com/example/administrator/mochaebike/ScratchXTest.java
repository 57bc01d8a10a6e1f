package com.example.administrator.mochaebike;

import org.junit.Test;
import static android.Manifest.permission.*;
import static org.robolectric.Shadows.shadowOf;

public class ScratchXTest extends RiderBase {
    @Test
    public void resumed() throws Exception {
        signIn("13300000000");
        fix(30.2742, 120.1550);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        backend("addOrder", "uid", "1", "vehicleId", "1001");
        Thread.sleep(3000);
        System.out.println("XX now " + System.currentTimeMillis() + " " + new java.util.Date());
        start(MainActivity.class);
        UseCarActivity r = start(UseCarActivity.class, nextStarted());
        settle(1100);
        System.out.println("XX " + text(r, R.id.tv_time_use) + " " + text(r, R.id.tv_start_time));
        System.out.println("XX svc " + shadowOf(app).getNextStartedService());
        click(r, R.id.btn_end_car);
        settle(2000);
        System.out.println("XX next " + shadowOf(app).getNextStartedActivity()+ " " + backend("state").getJSONArray("orders").getJSONObject(1));
    }
}
