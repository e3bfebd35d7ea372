/*
 * Base for views that draw a map. Screen and map dimensions, the scroll anchor and the offsets are
 * static and shared by every instance, while each instance keeps its own visibility and the last
 * anchor it received. scrollTo clamps a map position, derives the anchor (the top-left of the
 * visible window) and extra offsets near edges or from the heading shift. setAnchor then stores
 * the anchor, and refresh pushes it to the other focused, pannable views through applyAnchor.
 * Static getters turn anchor and offsets into view and center coordinates, and transformPoint maps
 * touch points by orientation and zoom.
 */
package unnamed;

import java.util.Vector;

public abstract class MapView2 implements Zoomable {
    /**
     * One flag backs both focus and visibility.
     */
    protected boolean visible;
    /**
     * Static, so a zoom set on one view applies to all of them.
     */
    public static int zoom =1;

    /**
     * When true, scrollTo trims the map extent by sideOffset along the screen's longer axis.
     */
    protected static boolean landscape = false;
    /**
     * Half the difference between the screen's sides; for example, 240x320 gives 40.
     */
    protected static int sideOffset = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    /**
     * Map coordinates of the top-left corner of the visible window, shared by all views.
     */
    protected static int anchorX;
    protected static int anchorY;
    /**
     * Extra displacement beyond the anchor: the shortfall when the window would start before the
     * top or left map edge, or the heading shift when it stays inside.
     */
    protected static int offsetX;
    protected static int offsetY;
    /**
     * Map extent set by configure, never smaller than the screen, and used as the upper clamp in
     * scrollTo.
     */
    protected static int mapHeight;
    protected static int mapWidth;
    protected static float pixelScale;

    /**
     * Every constructed view; the list is created lazily and cleared by releaseAll.
     */
    private static Vector instances;

    /**
     * Number of pixels scrollTo pushes the view along the heading; 0 disables the shift.
     */
    public static int shiftAmount;
    public static boolean smoothScroll = true;
    public static boolean wrapAround = false;
    public static boolean animated = true;
    /**
     * Rewritten on every scrollTo to show whether the requested coordinate exceeded the map
     * extent.
     */
    public static boolean clippedX = false;
    public static boolean clippedY = false;
    /**
     * Anchor x XOR anchor y from the last scrollTo called with shift set.
     */
    public static int cellKey;
    public static MapDescriptor mapData;
    
    /**
     * Anchor and offsets last pushed to this view by refresh, used to skip repeated updates.
     */
    private int lastAnchorX;
    private int lastAnchorY;
    private int lastOffsetX;
    private int lastOffsetY;
    /**
     * transformPoint compares against this to report an orientation change.
     */
    private int lastOrientation;

    public boolean isPannable() {
        return false;
    }

    public boolean isZoomable() {
        return false;
    }

    /**
     * Same screen derivation as configure, but it leaves the map extent untouched.
     */
    public static void setScreenSize( int width, int height ) {
        screenHeight = height;
        screenWidth = width;
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        sideOffset = (screenHeight > screenWidth) ? (screenHeight - screenWidth) / 2: (screenWidth - screenHeight) / 2;
    }

    public void setSize( int width, int height ) {
        setScreenSize(width, height);
    }

    protected MapView2() {
        if (instances == null) {
            instances = new Vector();
        }
        if (!instances.contains(this)) {
            instances.addElement(this);
        }
    }

    /**
     * configure(0,0,...) keeps the screen size, sets the map extent and creates the instance list
     * if needed, so the check below always has a list.
     */
    protected MapView2( MapDescriptor aMap ) {
		configure(0,0, aMap);
		if (!instances.contains(this)) {
			instances.addElement(this);
        }
	}

    public void setMapData( MapDescriptor data ) {
        mapData = data;
    }

    /**
     * A zero width or height keeps the current screen size, and a null transform keeps the current
     * map extent. The extent is never smaller than the screen; for example, a 200x900 map on a
     * 240x320 screen gives 240x900.
     */
    public static void configure( int width, int height, MapDescriptor mapTransform ) {
        if (instances == null) {
            instances = new Vector();
        }
        if (width!=0 && height != 0) {
            screenWidth = width;
            screenHeight = height;
            halfWidth = screenWidth / 2;
            halfHeight = screenHeight / 2;
            sideOffset = (screenHeight > screenWidth) ? (screenHeight - screenWidth) / 2: (screenWidth - screenHeight) / 2;
        }
        if (mapTransform != null) {
            mapHeight = mapTransform.mapHeight < screenHeight ? screenHeight : mapTransform.mapHeight;
            mapWidth  = mapTransform.mapWidth  < screenWidth ? screenWidth : mapTransform.mapWidth;
        }
        int mapCount = instances.size();
        MapView2 view;
        for (int i = 0; i < mapCount; i++) {
            view =(MapView2)instances.elementAt(i);
        }
    }
    
    /**
     * Drops all views and the shared map data; the next constructor or configure call creates the
     * list again.
     */
    public static void releaseAll() {
		if (instances != null) {
			 instances.removeAllElements();
			 instances = null;
            mapData = null;
		}
	}

    /**
     * Pushes the shared anchor to every other focused, pannable view whose last-seen anchor or
     * offsets differ, and does nothing while the current screen is both busy and running. Those
     * last values are updated before applyAnchor, so the nested refresh finds them equal and the
     * views stop calling each other.
     */
    private synchronized void refresh() {
        MapView2 map;
        int size;
        if ((size = instances.size()) == 0) return;
        if (GuiMaster.instance != null
			&& GuiMaster.instance.currentScreen.isBusy() 
			&& GuiMaster.instance.currentScreen.isRunning() )
			return;
        for( int i = 0; i < size; i++ ){
            map = (MapView2)instances.elementAt(i);
            if (map == this) continue;
            if (map.isFocused() && map.isPannable() && ( (anchorX != map.lastAnchorX ) || 
							(anchorY != map.lastAnchorY ) ||
							(offsetX != map.lastOffsetX ) || 
							(offsetY != map.lastOffsetY )   )) {
				map.lastAnchorX = anchorX;
				map.lastAnchorY = anchorY;
				map.lastOffsetX = offsetX;
				map.lastOffsetY = offsetY;
				map.applyAnchor();
			}
        }
    }

    public Coordinate getLocation() {
        return null;
    }

    public int[] getScreenPosition( Coordinate c ) {
        return null;
    }

    /**
     * Centers the window on map point (x,y): clamps it to 0 through the map extent, derives the
     * window's start and end, fills anchor and offsets, and returns setAnchor's result.
     */
    public final boolean scrollTo( int x, int y, boolean shift) {
        int startX, startY, mapEndX, mapEndY;
        int maxX = mapWidth;
        int maxY = mapHeight;
        int _anchorX, _anchorY;
        
        // do not go lower than 0, 0 map coordinates
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        
        // The assignment inside the condition records the clip in the static flag.
        if (clippedX = (x > maxX)) {
            x = maxX;
        } // clipped X
        if (clippedY = (y > maxY)) {
            y = maxY;
        } // clipped Y

        // For example, x=100 on a 240-wide screen gives startX -20 and mapEndX 220.
        startX = x - halfWidth;
        startY = y - halfHeight;

        mapEndX = x + halfWidth;
        mapEndY = y + halfHeight;

        // reset map height/width and view start (anchor) offset
        
        int _mapWidth = mapWidth;
        int _mapHeight = mapHeight;
        int _sideOfsetCorrectionX = 0;
        int _sideOfsetCorrectionY = 0;
        
        int _screenWidth = screenWidth;
        int _screenHeight = screenHeight;
    
        // In landscape, a taller-than-wide screen trims the width by sideOffset and shifts X
        // offsets by it; any other screen trims the height instead.
        if (landscape) {
            if (screenHeight > screenWidth) {
                _mapWidth -= sideOffset;
                _sideOfsetCorrectionX = sideOffset;
            } else {
                _mapHeight -= sideOffset;
                _sideOfsetCorrectionY = sideOffset;
            }
        }
        
        // On each negative axis, the anchor is pinned at 0 and the shortfall goes into the offset;
        // for example, startX -20 gives anchorX 0 and offsetX -20 without landscape. If only the
        // far edge is exceeded, the start is used as the anchor with zero offsets.
        if (startX < 0 || startY < 0 || mapEndX > _mapWidth || mapEndY > _mapHeight) { // map point is outside proper map area
            if ((startX < 0) && (startY < 0)) { // both start offsets are negative, point / center is close to upper left corner of map
                // adjust offset            
                _anchorX = 0;
                _anchorY = 0;             
                offsetX = startX - _sideOfsetCorrectionX; 
                offsetY = startY - _sideOfsetCorrectionY;                
            } // both starts negative
            else if (startX < 0) { // just startX is negative, map point is next to left edge
                _anchorX = 0;
                _anchorY = startY;
                offsetX = startX - _sideOfsetCorrectionX; 
                offsetY = 0;
            } //startX negative
            else if (startY < 0) {  // just starY is negative
                _anchorX = startX;
                _anchorY = 0;
                offsetY = startY - _sideOfsetCorrectionY; 
                offsetX = 0;
                
            } // startY is negative
            else { // standard case                
                _anchorX = startX;
                _anchorY = startY;
                offsetX = 0; 
                offsetY = 0;
            }
        }
        else { // map point is safely within visible area
            _anchorX = startX;
            _anchorY = startY;
            // Inside the map, the orientation from HeadingTracker picks the axis and direction of
            // the shiftAmount offset; any other orientation gets no offset.
            if (shiftAmount != 0) {
                switch (HeadingTracker.getOrientation()) {
                    case 0:                        
                        offsetX = 0;
                        offsetY = -shiftAmount;
                        break;
                    case 3:
                        offsetX = 0;
                        offsetY = shiftAmount;
                        break;
                    case 5:
                        offsetX = -shiftAmount;
                        offsetY = 0;
                        break;
                    case 6:
                        offsetX = shiftAmount;
                        offsetY = 0;
                        break;
                    default: offsetX = 0; offsetY = 0; 
                }
            } 
            else { offsetX = 0; offsetY = 0;}
        }
        
        if (shift) {
            cellKey = _anchorX ^ _anchorY;            
        }

        
        if (_anchorX != -1 && setAnchor(_anchorX, _anchorY)) {
            return true;
        }

        return false;
    }

    /**
     * Map X at the screen center. sideOffset is added back for negative offsets in landscape on a
     * tall screen, undoing scrollTo's correction, so x=100 with halfWidth 120 gives 0+120-20 = 100
     * either way.
     */
    public static int getOriginX() {
	    if (offsetX == 0) {
	        return anchorX + halfWidth;
	    } else {
	        if (offsetX < 0) {
                if (screenHeight>screenWidth && landscape) {
                    return anchorX + halfWidth + offsetX + sideOffset;
                }    
                else {
                    return anchorX + halfWidth + offsetX;
                }                   
	        } else {
	            return anchorX + halfWidth + offsetX; 
	        } // off > 0
	    }
	}
    
	/**
	 * Mirror of getOriginX for Y, where the sideOffset correction applies on a wide screen in
	 * landscape.
	 */
	public static int getOriginY() {
	    if (offsetY == 0) {
			return anchorY + halfHeight;
		} else {
            if (offsetY < 0) {
                if (screenHeight<screenWidth && landscape) {
                    return anchorY + halfHeight + offsetY + sideOffset;
                }    
                else {
                    return anchorY + halfHeight + offsetY;
                }                   
            }
		    return anchorY + halfHeight + offsetY;
		}
	}
	
    /**
     * Re-applies the shared anchor and logs any exception instead of throwing it.
     */
    public synchronized void applyAnchor() {
		try {
			setAnchor(anchorX, anchorY);
		} catch (Exception e) {
			Log.logException("setAnchor faild X:" + anchorX + ", Y:" + anchorY, e);
		}
	}
    
    /**
     * This base version stores the anchor, notifies the other views and always returns true.
     */
    public synchronized boolean setAnchor( int x, int y ) {
        anchorX = x;
        anchorY = y;
        refresh( );
		return true;
    }

    /**
     * Left edge of the visible window in map coordinates; negative offsets add sideOffset on a
     * tall screen whether or not landscape is set.
     */
    public static int getViewX() {
        if (offsetX == 0) {
            return anchorX;
        } else {
            if (offsetX < 0) {
                if (screenHeight>screenWidth) {
                    return anchorX + offsetX + sideOffset;
                }    
                else {
                    return anchorX + offsetX;
                }                   
            } else {
                return anchorX + offsetX; 
            } // off > 0
        }
    }

    /**
     * Top edge of the visible window; negative offsets add sideOffset only when the screen is not
     * taller than it is wide.
     */
    public static int getViewY() {
        if (offsetY == 0) {
            return anchorY;
        } else {
            if (offsetY < 0) {
                if (screenHeight>screenWidth) {
                    return anchorY + offsetY ;
                }    
                else {
                    return anchorY + offsetY + sideOffset;
                }                   
            }
            return anchorY + offsetY;
        }
    }

    
    public boolean onPointerPressed( int x, int y ) {
        return false;
    }

    public boolean onPointerReleased( int x, int y ) {
        return false;
    }

    public boolean onPointerDragged( int x, int y ) {
        return false;
    }
    
    public void setFocused( boolean focused ) {
        visible = focused;
    }

    public boolean isFocused() {
        return visible;
    }

    /** Shows or hides the view; unlike setFocused in subclasses, nothing else changes. */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }
    
    /**
     * Values of 16 and above are ignored, while negative values and 0 are accepted.
     */
    public void setZoom( int zoomFactor ) {
        if (zoomFactor < 16) {
          zoom = zoomFactor;
        }
    }
    
    public static int getZoom() {
        return zoom;
    }

    /**
     * Rewrites a screen point in place for the current orientation: 3 mirrors both axes, so
     * (10,20) on 240x320 becomes (230,300), and 5 and 6 swap the axes with a sideOffset correction
     * whose sign depends on the longer side. Zoom above 1 then spreads each coordinate around the
     * center. Returns true only when the orientation differs from the previous call.
     */
    public final boolean transformPoint(int xy[]) {
        int x = xy[0]; // 0 = x coordinate
        int y = xy[1]; // 1 = y coordinate
        int orientation;
        switch ( (orientation = HeadingTracker.getOrientation())) {
            case 3 :
                xy[0]=screenWidth-x;
                xy[1]=screenHeight-y;
                break;
            case 5 : 
                if (screenHeight > screenWidth) {
                    xy[0] = screenHeight-y-sideOffset; 
                    xy[1] = x+sideOffset;
                }    
                else { 
                    xy[0] = screenHeight-y+sideOffset; 
                    xy[1] = x-sideOffset;
                }
                break;
            case 6 : 
                if (screenHeight>screenWidth) {
                    xy[0] = (y)-sideOffset;
                    xy[1] = screenWidth-x+sideOffset;
                }
                else {
                    xy[0] = (y)+sideOffset;
                    xy[1] = screenWidth-x-sideOffset;
                }    
                break;
           }
           
        if (zoom >1 ){
            xy[0]= scaleCoord(xy[0], screenWidth) ;
            xy[1]= scaleCoord(xy[1], screenHeight) ;        
        }
        if (lastOrientation != orientation){  
            lastOrientation = orientation; 
            return true;  
        } 
        return false;                   
    }

    public void onScroll( int delta, int nTimes, boolean zoomMap ) {
    }

    public void onShow() {
    }

    public boolean isBusy() {
        return false;
    }
    
    /**
     * Scales the distance from the screen center by zoom; for example, zoom 2 with width 240 maps
     * 100 to 120 + 2*(100-120) = 80.
     */
    private static  int scaleCoord( int coord, int screenExtent){
        int d;
        if( zoom <= 1 ) return coord;
        d = screenExtent / 2;
        return d + (zoom * (coord - d));
    }    
}
