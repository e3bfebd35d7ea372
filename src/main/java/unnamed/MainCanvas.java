package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Top-level map canvas: it paints the map view and, over it, the pane that is active (track pane,
 * reticle, menu pane or an overlay), with the message line on top. Panes, menus and helpers reach
 * its parts through the package fields. A canvas may hand its panes to a nested canvas; unless
 * set otherwise, canvas and nestedCanvas are the canvas itself.
 */
public abstract class MainCanvas extends Canvas {

    /** The canvas this one is shown on. */
    MainCanvas canvas = this;
    /** The canvas that shows the panes. */
    MainCanvas nestedCanvas = this;

    MapView mapView;
    TrackPane trackPane;
    ReticlePane reticlePane;
    /** The reticle the menu toggles; setReticleVisible falls back to reticlePane while unset. */
    ReticlePane reticle;
    MapView2 menu;
    MapView2 menuPanel;
    /** The view the menu returns to. */
    MapView2 activeView;
    Overlay overlay;
    MapMenu mapMenu;
    ModalWindow popup;
    InfoPane messageForm;
    Progress progress = new Progress(this);

    /** The last fix, for commands that act at the current position. */
    LocationFix layer;
    RouteScreenView map;
    MapDescriptorBase selectedEntry;
    MapDescriptorBase currentMap;
    MapDescriptorBase mapDescriptor;
    Coordinate position;
    /** What the canvas shows, e.g. the map group opened from the menu. */
    Object content;
    /** The view holding the track that is autosaved. */
    MapLayer2D trackHolder;
    /** Location source, and the fix used when the position is not locked. */
    GpsSource locationSource;
    LocationFix positionSource;
    boolean positionLocked;
    boolean hasFix;
    LogoScreen logoScreen;
    /** Logo painted over everything while set. */
    private LogoScreen logo;

    Timer timer = new Timer();
    Runnable repaintTask = new CanvasRepaint(this);
    int repeatTicks;
    int mode;
    boolean paused;
    boolean repainting;
    boolean updating;
    boolean mapMode;
    private boolean active = true;

    /** The pane painted over the map view; the map view itself when null. */
    private MapView2 currentView;

    protected MainCanvas() {
        setFullScreenMode(true);
    }

    /**
     * Makes pane the active one (null stands for the map view), focuses it and repaints.
     */
    public final void setActiveView(MapView2 pane) {
        if (this.currentView != null && this.currentView != pane) {
            this.currentView.setFocused(false);
        }
        this.currentView = pane;
        if (pane != null) {
            pane.setFocused(true);
        }
        repaint();
    }

    public final void setActivePane(MapView2 pane) {
        setActiveView(pane);
    }

    public final MapView2 getCurrentView() {
        return this.currentView != null ? this.currentView : this.mapView;
    }

    public final MapView2 getCurrentPanel() {
        return this.currentView;
    }

    /**
     * Shows view as the map view and makes it the active pane.
     */
    public final void setMapView(MapView view) {
        this.mapView = view;
        setActiveView(view);
    }

    public final void setView(Overlay view) {
        this.overlay = view;
        setActiveView(view);
    }

    public final void setReticleVisible(boolean visible) {
        ReticlePane r = this.reticle != null ? this.reticle : this.reticlePane;
        if (r != null) {
            r.setFocused(visible);
        }
        repaint();
    }

    /** Paints logo over the canvas (null removes it). */
    public final void showLogo(LogoScreen logo) {
        this.logo = logo;
        repaint();
    }

    public final void setActive(boolean active) {
        this.active = active;
        if (!active) {
            this.paused = true;
        }
    }

    /**
     * Shows track on the map: its first point becomes the centre, and with select the track pane
     * becomes the active pane.
     */
    public final void showTrack(Track track, boolean center, boolean select) {
        showLayer(track, center, select);
    }

    public void showLayer(Track track, boolean center, boolean select) {
        if (track == null) {
            return;
        }
        if (track.getPointCount() > 0) {
            this.position = track.getPoint(0);
        }
        if (select && this.trackPane != null) {
            setActiveView(this.trackPane);
        } else {
            repaint();
        }
    }

    /**
     * Leaves the active pane and returns to the map view.
     */
    public void goBack() {
        setActiveView(null);
    }

    /**
     * Closes a dialog shown over the map.
     */
    public void dismiss() {
        if (this.popup != null) {
            this.popup.hide();
        }
        goBack();
    }

    protected void paint(Graphics g) {
        if (!this.active) {
            return;
        }
        if (this.mapView != null) {
            this.mapView.paintFocus(g);
        }
        if (this.currentView != null && this.currentView != this.mapView) {
            this.currentView.paintFocus(g);
        }
        if (this.messageForm != null) {
            this.messageForm.paintFocus(g);
        }
        if (this.logo != null) {
            this.logo.paintFocus(g);
        }
    }

    protected void hideNotify() {
        this.paused = true;
    }

    protected void showNotify() {
        this.paused = false;
    }

    /**
     * Busy and progress state of the canvas, shown through repaints of the canvas.
     */
    static final class Progress {
        private final MainCanvas owner;
        boolean busy;
        int value;

        Progress(MainCanvas owner) {
            this.owner = owner;
        }

        final void setBusy(boolean busy) {
            this.busy = busy;
            this.owner.repaint();
        }

        final void setProgress(int value) {
            this.value = value;
            this.owner.repaint();
        }

        final void clearProgress() {
            this.busy = false;
            this.value = 0;
            this.owner.repaint();
        }
    }

    /** Repaints the canvas (run by the key repeat). */
    private static final class CanvasRepaint implements Runnable {
        private final MainCanvas owner;

        CanvasRepaint(MainCanvas owner) {
            this.owner = owner;
        }

        public void run() {
            this.owner.repaint();
        }
    }
}
