package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * "Track Info": a box over the map with the figures of the current track (length, ascent,
 * descent, duration, speed, altitudes, points) and its altitude graph. FIRE or a tap on the
 * figures switches between overview and details, a tap on the graph opens the full altitude
 * profile, any other key closes the box.
 */
final class TrackStatistic extends CanvasLayer {

    private final TrackStatistic2 owner;

    /** Shown by itself after a track was opened, not chosen from the menu. */
    private final boolean automatic;

    private final Track track;

    private ElevationGraph graph;

    private int graphTop;

    TrackStatistic(TrackStatistic2 owner, boolean automatic) {
        this.owner = owner;
        this.automatic = automatic;
        Track current = AppContext.instance.getCurrentTrack();
        if (current == null) {
            current = AppContext.instance.getRouteTrack();
        }
        this.track = current;
        if (track != null) {
            // Fills distance, ascent and descent if the track was read without them.
            track.getProfile(false);
            owner.summaryForm = buildSummary(track);
            owner.detailForm = buildDetails(track);
            owner.infoScreen = owner.summaryForm;
        }
    }

    /**
     * Shows the box. Without a track only a chosen menu entry tells so; the automatic call stays
     * silent.
     */
    public final void onEnter() {
        if (track == null) {
            if (!automatic) {
                Dialogs.showInfo("Track Info", "Kein Track ge\u00f6ffnet");
            }
            return;
        }
        // The graph needs altitudes and their range, as on the statistic panel.
        if (track.getPointCount() > 1 && track.hasSpeed() && track.hasMinMax()) {
            int width = getWidth() - 16;
            graph = new ElevationGraph(track, 0, 0, width, getHeight() / 4, 0, null);
        }
        super.onEnter();
    }

    private static TrackInfo buildSummary(Track track) {
        TrackInfo info = new TrackInfo("Track Info");
        info.add("L\u00e4nge", formatKm(track.distance));
        info.add("Aufstieg", (int) track.ascent + " m");
        info.add("Abstieg", (int) track.descent + " m");
        long duration = track.getDuration();
        if (duration > 0) {
            info.add("Dauer", formatDuration(duration));
            // distance in m over duration in s, times 3.6 for km/h
            info.add("\u00d8 Geschwindigkeit", ((int) (track.distance * 36 / duration)) / 10.0f + " km/h");
        }
        return info;
    }

    private static TrackInfo buildDetails(Track track) {
        TrackInfo info = new TrackInfo("Details");
        if (track.hasMinMax()) {
            info.add("Min. H\u00f6he", (int) track.minSpeedPoint.getAltitude() + " m");
            info.add("Max. H\u00f6he", (int) track.maxSpeedPoint.getAltitude() + " m");
        }
        info.add("Trackpunkte", String.valueOf(track.getPointCount()));
        info.add("Wegpunkte", String.valueOf(track.getExtraCount()));
        String name = track.getFileName();
        if (name != null) {
            info.add("Datei", new TrackDetailFormatter().removeFragment(name.substring(name.lastIndexOf('/') + 1)));
        }
        return info;
    }

    /** 12345 m gives "12.34 km". */
    static String formatKm(float meters) {
        int m = (int) meters;
        int rest = (m % 1000) / 10;
        return (m / 1000) + "." + (rest < 10 ? "0" : "") + rest + " km";
    }

    /** 5400 s gives "1:30 h". */
    static String formatDuration(long seconds) {
        long minutes = seconds / 60;
        long m = minutes % 60;
        return (minutes / 60) + ":" + (m < 10 ? "0" : "") + m + " h";
    }

    public final void paint(Graphics g) {
        TrackInfo page = owner.infoScreen;
        if (page == null) {
            return;
        }
        int width = getWidth() - 8;
        int height = getHeight() - 8;
        g.setColor(16777215);
        g.fillRect(4, 4, width, height);
        g.setColor(13684944);
        g.drawRect(4, 4, width, height);
        int used = page.paint(g, 8, 8, width - 8);
        graphTop = 8 + used + 8;
        if (graph != null) {
            graph.drawAt(8, graphTop, g);
        }
    }

    public final boolean isKeyDown(int keyCode) {
        if (getGameAction(keyCode) == Canvas.FIRE) {
            flip();
        } else {
            remove();
        }
        return true;
    }

    public final boolean isPointerPressed(int x, int y) {
        if (graph != null && y >= graphTop) {
            remove();
            new HeightProfileView(track).onEnter();
        } else if (y < getHeight() - 4) {
            flip();
        } else {
            remove();
        }
        return true;
    }

    /** Switches between overview and details. */
    private void flip() {
        owner.infoScreen = (owner.infoScreen == owner.summaryForm) ? owner.detailForm : owner.summaryForm;
        repaint();
    }
}
