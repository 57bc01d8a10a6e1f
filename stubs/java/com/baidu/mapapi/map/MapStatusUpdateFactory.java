// Stand-in for the Baidu Map SDK's MapStatusUpdateFactory: makes the status changes the screens ask for.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }

    /** Changes only the zoom; the centre stays where it is. */
    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(new MapStatus(null, zoom));
    }
}
