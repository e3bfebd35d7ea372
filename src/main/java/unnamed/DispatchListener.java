package unnamed;

final class DispatchListener implements ResultListener {
    private final NavBrowserList2 owner;

    DispatchListener(NavBrowserList2 owner) {
        this.owner = owner;
    }

    public final void onResult(GpsSource gpsSource, LocationReading reading) {
        // A satellite count of 1 forwards the position when a reading exists. A count of 3 clears
        // the location. Other counts are ignored.
        switch (gpsSource.getSatelliteCount()) {
            case 1:
                if (reading != null)
                    NavBrowserList2.setLocation(this.owner, reading.getPosition());
                break;
            case 3:
                NavBrowserList2.setLocation(this.owner, null);
                break;
        }
    }
}
