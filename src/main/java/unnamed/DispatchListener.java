package unnamed;

final class DispatchListener implements FixListener {
    private final NavBrowserList2 owner;

    DispatchListener(NavBrowserList2 owner) {
        this.owner = owner;
    }

    public final void onFixUpdated(GpsSource gpsSource, LocationFix reading) {
        // State 1 forwards the position when a reading exists. State 3 clears
        // the location. Other states are ignored.
        switch (gpsSource.getState()) {
            case 1:
                if (reading != null)
                    NavBrowserList2.setLocation(this.owner, reading.getPosition());
                break;
            case 3:
                NavBrowserList2.setLocation(this.owner, null);
                break;
        }
    }

    public final int getId() {
        return 1;
    }
}
