package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This component is used in {@link unnamed.MenuScreen}s to display (split) texts in up to two rows,
 * or position information and a satellite status icon in the header. On touch devices it can also
 * show an overlay list.
 */
public final class InfoPane implements Storage,Focusable,SettingListener {

	/**
	 * Holds the small plain font; together with smallFont it sets how many characters fit in a
	 * line and which font a row uses.
	 */
	private static Font largeFont=GuiMaster.fontSmallPlain;	

	private static Font smallFont=GuiMaster.fontMediumPlain;
	
	/**
	 * Character capacity is the pane width divided by the width of 'o'. For example, a width of
	 * 240 with 'o' 8 px wide gives 30. These are set only in the constructor.
	 */
	private int largeCharsPerLine,smallCharsPerLine;
	private int largeCharWidth=largeFont.charWidth('o');
	private int smallCharWidth=smallFont.charWidth('o');
	
	
	/** The screens width in pixels. */
	private int width;
	
	/** The background frame drawn behind the content in {@link #paintFocus(Graphics)}. */
	private GradientBackground frame=new GradientBackground(false,GuiMaster.backLightSupported);
	
	private String[] firstLine=new String[1];
	
	private int satLevel;
	
	/** The currently displayed text; separate lines are accessed using the first array level. If
	 * there is no text, <code>textLines[index]</code> equals <code>null</code>. */
	private String[][] textLines=new String[2][];
	
	/** Fonts for the displayed rows. */
	private Font[] rowFonts={smallFont,smallFont};
	
	/** The height of the rows, consisting of the joined text lines of the corresponding array entry. */
	private int[] rowHeights=new int[2];
	
	/** The height of the map level icon. */
	private int imageHeight;
	
	private Image hotMenuImage;
	
	/** Whether position information is shown in the header, and the focus flag. */
	private boolean posOnTop, visible;
	private Coordinate satelliteData;
	
	/** The menu screen this component is associated with. */
	private MenuScreen owner;
	/** The height of the involved usage, in pixels. */
	private int height;
	private int lastLevel;
	private LocationFix currentSatellite;
	private boolean satelliteMode,recMode;
	
	
	private ScrollableItemList mapOverlay=null;
	
	/**
	 * Holds the last text set as a <EM>reference</EM> to check if a change is needed.
	 * May be <code>null</code> when nothing was set so far.
	 */
	private String lastText;
	
	/**
	 * This indicates whether the map overlay is used (true) or not (false). Not in
	 * case we don't have a touch screen.
	 */
	private boolean overlayActive;
	
	
	/**
	 * The row passed together with the last text, see {@link #putInt(String,int)}.
	 */
	private int lastRow;
	
	
	/**
	 * <em>Utility method</em> to get the flag {@link #visible}, which
	 * is manipulated using {@link #setFocused(boolean)}.
	 */
	public final boolean isFocused() {
		return visible;	
	}

	/**
	 * This flag is explicitly set and returned by {@link #isFocused()}. The last text is
	 * forgotten so that the next text is laid out again.
	 */
	public final void setFocused(boolean visible) {
		this.visible=visible;
		this.lastText=null;
	}
	
	/**
	 * Constructor to create a new info pane.
	 * @param owner the menu screen this pane belongs to
	 */
	public InfoPane(MenuScreen owner) {
		
		setSize(owner.getWidth(),owner.getHeight());
		
		this.owner=owner;
		// Computed once from the width set just above; later setSize calls do not recompute the
		// capacities.
		largeCharsPerLine=width/largeCharWidth;
		smallCharsPerLine=width/smallCharWidth;
		// -1 makes drawSatelliteIcon show the map level icon until a location status arrives.
		satLevel=-1;
		
		imageHeight=IconLoader.loadIconNoScale("map_level.png").getHeight();
		hotMenuImage=IconLoader.loadIconNoScale("hot_menu.png");
		// Row 0 is never lower than the map level icon; layoutText restores this after every
		// layout.
		rowHeights[0]=imageHeight;
		
		try { 
			// The property is defined before it is read. If this fails, the error is shown and
			// posOnTop stays false.
			PropertyManager.getInstance().defineProperty("pos_on_top","false",new PropertyInfo(256,2,2,"Positionsinfo in Kopfzeile",null,"Positionsinfo in Kopfzeile",this));
			loadSettings("pos_on_top"); 
		}
		catch (Exception e) { Log.logAndShowException("InfoPane init err",e); }

		// The overlay exists only on pointer devices. Every overlay method checks for null.
		if (GuiMaster.getInstance().currentScreen.hasPointerEvents()) {
			mapOverlay=new ScrollableItemList(); 
			mapOverlay.hidden=true; 
		}
		
		frame.setPalette(-1059004192);
	}
	
	public final void setSize(int width,int height) {
		this.height=height;
		this.width=width;
	}
	
	/** @see SettingListener: "pos_on_top" changed. */
	public final void onSettingChanged(String key) {
		loadSettings(key);
	}

	public final void loadSettings(String id) {
		posOnTop=PropertyManager.getInstance().getPropertyBoolean("pos_on_top");
	}

	/**
	 * <em>Utility method</em> to call {@link #putInt(String,int)} with the row parameter set to <code>0</code>.
	 * @param text the text to layout
	 * @see #putInt(String,int)
	 */
	public final void setText(String text) {
		putInt(text,0);
	}
	
	
	/**
	 * Sets the text of a row. A negative row marks the text as a level that suppresses
	 * later normal texts for the same row until it is cleared with an empty text.
	 * @param text the text to lay out
	 * @param row the row to put the text in
	 */
	public final void putInt(String text,int row) {

		// Compares references, so the same String instance for the same row is a no-op. setFocused
		// clears lastText to force a new layout.
		if (row==lastRow && text==lastText) {
			return;
		}
		
		lastRow=row;
		lastText=text;
		
		// A negative row sets a level. For example, putInt("x",-1) sets lastLevel 1; putInt("y",1)
		// is then ignored until putInt with null or "" and row -1.
		if (row<0) {
			row=-row;
			if (text!=null && text!="") {
				lastLevel=row;
			}
			else { lastLevel=0;
			}
		}
		else {
			// lastLevel 0 means no level is active.
			if (lastLevel!=0 && lastLevel==row) {   // normal text is suppressed by the level
				return;     
			}
			
		}
		
		// Wraps into the two rows: row 2 becomes 0 and row 3 becomes 1.
		row=row%textLines.length;
		
		try { 
			if ("ape@map 1.3"==text) {
				textLines[row]=null;
			}
			
			else {
				layoutText(text,row);
				
			}
		}
		catch (Exception e) { e.printStackTrace();
		}

		// Runs even when the layout threw, since the exception is only printed.
		owner.repaint();
	}
	
	/**
	 * <em>Utility method</em> to check whether there is a second row.
	 * @param row is ignored
	 */
	public final boolean hasSecondRow(int row) {
		// paintFocus uses the same test to choose between the header and the two-row layout.
		if (textLines[1]!=null)  {
			return true;
		}
		else return false;
	}
	
	
	
	public final int[] setSatelliteData(Coordinate c) {
		satelliteData=c;
		// Always returns null.
		return null;
	}
	
	/**
	 * Registers an item in the overlay list, if there is one; otherwise only a repaint is requested.
	 * @param streamName the stream name passed to the overlay
	 * @param requestName the request name passed to the overlay
	 * @param event the event passed to the overlay
	 * @param package2D3 is ignored
	 * @return the overlay's result, or <code>null</code> without overlay
	 */
	public final Object store(String streamName,String requestName,Event event,Object package2D3) {
		if (mapOverlay==null) {
			owner.repaint();
			return null;
		}
		
		else {
			Object result=mapOverlay.register(streamName,requestName,event,null);
			mapOverlay.layoutItems();
			overlayActive=true;
			return result;
		}
	}
		
	public final boolean has(Object resource) {
		if (mapOverlay!=null) {
			mapOverlay.appendObject(resource);
			// The overlay counts as active only while it has visible items.
			overlayActive=mapOverlay.countVisible()>0; 
		} else {
			overlayActive=false;
		}
		owner.repaint();

		// Always returns false.
		return false;
	}
	
	public final boolean clearOverlay() {
		if (mapOverlay!=null) {
			mapOverlay.clear2();
		}
		
		overlayActive=false;
		owner.repaint();
		return true;
	}
	
	public final LocationFix getCurrentSatellite() {
		return currentSatellite;
	}
	
	
	public final void setSatelliteMode(boolean use) {
		satelliteMode=use;
		if (use) {
			GpsSource.notifyLastLocation();
		}
	}
	
	public final boolean isSatelliteMode() { return satelliteMode; }
	public final void setRecMode(boolean rec) { recMode=rec; }
	
	public final boolean isHotMenuHit(int x,int y) {
		// The hit area is a square with side 1.5 times the row 0 height at the top left, bounds
		// inclusive. For example, a height of 20 accepts 0..30 on both axes.
		final int maxX=rowHeights[0]+(rowHeights[0]/2);
		if (x>=0 && x<=maxX && y>=0 && y<=maxX) {
			return true;
		}
		else {
			return false;
		}
	}
		
	
	/**
	 * Updates the satellite level and the current fix from a location provider status
	 * (1 means available, 3 makes the level -1).
	 */
	public final void updateSatellite(int status,LocationFix locationFix) {
		if (status==1 && locationFix!=null) {
			final Coordinate c=locationFix.getPosition();
			// A fix without a defined position gives level 0, which paintFocus shows as the
			// satellite search text.
			if (!c.isDefined()) {
				currentSatellite=null;
				
				satLevel=0;
				return;
			}
			
			satLevel=locationFix.getSatellites();
			// The fix is kept only when at least one satellite is reported.
			currentSatellite=(satLevel>0)?locationFix:null;
			
			if (satelliteMode) {
				// The header position follows fixes only in satellite mode.
				satelliteData=c;
			}
			
			return;
		}
		
		else {
			currentSatellite=null;
			// Status 3 gives -1 (map level icon); any other status gives 0.
			satLevel=(status==3)?-1:0;
			return;
		}

	}
	
	/**
	 * Draw the satellite icon, showing how much satellites are
	 * currently visible.
	 * @param g the graphics object to draw at
	 */
	private void drawSatelliteIcon(Graphics g,int level) {
		// Outside satellite mode, the map level icon is always drawn.
		if (!satelliteMode) {
			level=-1;
		}
		
		Image icon=null;
		
		if (recMode) {
			// Only levels 1 to 4 have their own icon. Any other level of 0 or more uses the level
			// 0 icon, and a negative level uses the map level icon.
			switch (level) {
				case 1: icon=IconLoader.loadIconNoScale("sat_level_1_rec.png");
				break;
				case 2: icon=IconLoader.loadIconNoScale("sat_level_2_rec.png"); 
				break;
				case 3: icon=IconLoader.loadIconNoScale("sat_level_3_rec.png");
				break;
				case 4: icon=IconLoader.loadIconNoScale("sat_level_4_rec.png");
				break;
				default: 
					if (level>=0) icon=IconLoader.loadIconNoScale("sat_level_0_rec.png");
					else icon=IconLoader.loadIconNoScale("map_level.png");
			}
				
		}
		else {
			
			switch (level) {
				case 1: icon=IconLoader.loadIconNoScale("sat_level_1.png");
				break;
				case 2: icon=IconLoader.loadIconNoScale("sat_level_2.png"); 
				break;
				case 3: icon=IconLoader.loadIconNoScale("sat_level_3.png");
				break;
				case 4: icon=IconLoader.loadIconNoScale("sat_level_4.png");
				break;
				default: 
					if (level>=0) icon=IconLoader.loadIconNoScale("sat_level_0.png");
					else icon=IconLoader.loadIconNoScale("map_level.png");
			}
		}
		
		if (icon!=null) {
			// Centred at the same height as posY in paintFocus, so the icon lines up with the
			// header.
			g.drawImage(icon,3,(rowHeights[0]/2)+4,Graphics.LEFT|Graphics.VCENTER);
		}
	}
	
	private static boolean isOverlayReady() {
		// Overlay painting and pointer handling need all three globals present.
		return GuiMaster.instance!=null && GuiMaster.instance.currentScreen!=null && AppContext.instance!=null;
	}
	/**
	 * Draws the content of the info pane: the text rows, or if there is no second row the
	 * title, the position or the logo image, plus the satellite icon and the overlay.
	 */
	public final synchronized boolean paintFocus(Graphics g) {
		String title=(textLines[0]==null)?null:textLines[0][0];
		int posY,rh=rowHeights[0];
		// For example, a row height of 20 gives a centre line at 14.
		posY=(rh/2)+4;  // half of rowHeight plus offset
		
		
		final int topOffset=7;
		int lines;
		
		// no second row: show the title, the search note, the position or the logo
		if (textLines[1]==null) {
			
			frame.paint(g,3,3,width-6,rh+3);

			g.setColor(GuiMaster.buildNumber);
			
			Font f=rowFonts[0];
			g.setFont(f);
			
			// The search note takes precedence over the title.
			if (satLevel==0) g.drawString("Suche nach Satelliten...",width/2,topOffset,Graphics.HCENTER|Graphics.TOP);
			else if (title!=null) g.drawString(title, width/2, topOffset, Graphics.HCENTER|Graphics.TOP);
			else  {
				String datInt1=null;
				if (posOnTop && satelliteData!=null) {
					g.setFont(largeFont);
					if (GuiMaster.hasPointerEvents) {
						
						datInt1=satelliteData.toStringWithHeight();
						
						g.drawString(datInt1,width/2,topOffset,Graphics.HCENTER|Graphics.TOP);
					}
					else {
						g.drawString(satelliteData.toStringWithHeight(),width-4,topOffset+0,Graphics.RIGHT|Graphics.TOP);
					}
				}
				else {
					g.drawImage(IconLoader.loadIconNoScale("apemap.png"),width/2,posY,Graphics.VCENTER|Graphics.HCENTER);
				}
			}			
			
			// One pixel plus the hot menu icon height; the overlay is painted below this.
			lines=(1)+hotMenuImage.getHeight();
			
			drawSatelliteIcon(g,satLevel);
			
		}
		
		// display both rows
		else {

			int h=0;
			for (lines=0;lines<textLines.length;lines++) { h+=rowHeights[lines]; }
			// Two nested rounded outlines frame the second row only when its first line has text.
			if (textLines[1]!=null && textLines[1][0]!=null) {
				frame.paint(g,3,3,width-6,h+5);
			
				g.setColor(GuiMaster.buildRevision);
				g.drawRoundRect(3,6+rh,width-6-1,rowHeights[1]+3+1,9,9);
				g.setColor(GuiMaster.buildNumber);
				g.drawRoundRect(4,7+rh,width-7-2,rowHeights[1]+3-1,7,7);
			}
			else frame.paint(g,3,3,width-6,h+3);
			// Reset after the height loop, so lines now counts painted pixels.
			lines=0;
			
			for (int row=0;row<textLines.length;row++) {
				if (textLines[row]!=null) {
					
					for (int ln=0;ln<textLines[row].length;ln++) {
						// Row arrays are sized by estimate, so trailing slots can stay null.
						if (textLines[row][ln]==null) break;
						
						Font f=rowFonts[row];
						g.setColor(GuiMaster.buildNumber);
						g.setFont(f);
						
						if (row==0) {
							if (textLines[row][ln]!=null) g.drawString(textLines[row][ln].trim(),width/2,lines+7,Graphics.HCENTER|Graphics.TOP);
							// Each line advances by the font height; row 0 is then padded to its
							// row height below.
							lines+=f.getHeight();
						}
						else {
							g.drawString(textLines[row][ln].trim(),7,7+lines,Graphics.LEFT|Graphics.TOP);
							lines+=f.getHeight();
						}
					}
					if (row==0 && lines<rowHeights[0]) lines=rowHeights[0];
				}
				
				// an empty first row shows the position or the logo
				else if (row==0) {
					String datInt1=null;
					if (posOnTop && satelliteData!=null) {
						g.setFont(largeFont);
						
						if (GuiMaster.hasPointerEvents) {
							datInt1=satelliteData.toStringWithHeight();
							g.drawString(datInt1,width/2,topOffset,Graphics.HCENTER|Graphics.TOP);
						}
						else {
							datInt1=satelliteData.toStringWithHeight(); 
							g.drawString(datInt1,width-4,topOffset,Graphics.RIGHT|Graphics.TOP);
						}
					}
					else {
						Image headerIcon=IconLoader.loadIconNoScale("apemap.png");
						g.drawImage(headerIcon,width/2,posY,Graphics.VCENTER|Graphics.HCENTER);
					}
					lines+=rowHeights[row];
					
				}
			}
			
			drawSatelliteIcon(g,satLevel);
			lines+=4;

		}

		// The overlay starts 7 px below the painted content.
		int barBind=7+lines;
		// show drag-point
		if (GuiMaster.hasPointerEvents) {
			g.drawImage(hotMenuImage,width-6,posY,Graphics.VCENTER|Graphics.RIGHT);
		}
		
		if (overlayActive && mapOverlay!=null && isOverlayReady()) {
			
			// The radius is 1/50 of the larger side. For example, 320x240 gives 6, which is also
			// used as the left inset and added to the top.
			final int roundingWidth=(width>height?width/50:height/50);
			mapOverlay.setCornerRadius(roundingWidth);
			mapOverlay.paint(roundingWidth,barBind+roundingWidth,g);
		}        
		
		return true;
	}
	
	
	/**
	 * Lay out the given text to be displayed. This method handles texts really short (so that they
	 * could be displayed in one line) and texts that need to be formatted such that they fit into multiple
	 * lines.
	 * @param text the text to lay out
	 */
	private synchronized void layoutText(String text,int row) {
		
		if (text!=null) {
			final String[] lines;
			final int textLen=text.length();  
			// the text fits into a single line
			if (textLen<largeCharsPerLine) {
				// Row 0 reuses firstLine, so textLines[0] shares that array between calls.
				lines=((row==0)?firstLine:(new String[1]));
				lines[0]=text.replace('_',' ');
				
				textLines[row]=lines;
				
				if (textLen<=smallCharsPerLine) {
					
					// the first row keeps the large font once selected
					if (row!=0 || rowFonts[row]!=largeFont) {
						rowFonts[row]=smallFont;
						rowHeights[row]=smallFont.getHeight();
						if (imageHeight>rowHeights[0]) rowHeights[0]=imageHeight;
						
						return;
					}
				}
				// the text fits inside a single line in large font
				else if (textLen<=largeCharsPerLine) {
					
					rowFonts[row]=largeFont;
					rowHeights[row]=largeFont.getHeight()+0;
					if (imageHeight>rowHeights[0]) rowHeights[0]=imageHeight;
					
					return;
				}
				else {
					textLines[row]=null;
					rowHeights[row]=0;
				}
				if (imageHeight>rowHeights[0]) rowHeights[0]=imageHeight;
				return;
			}
			
			// the text goes over multiple lines - so create enough space
			int linesAvailable=0;
			int height;
			// More than six lines' worth of small font switches to largeFont. For example, 150
			// characters with 20 per line gives 7.
			if (textLen/smallCharsPerLine>6) {
				rowFonts[row]=largeFont;
				textLines[row]=new String[textLen+1];
				height=largeFont.getHeight();
			}
			else {
				rowFonts[row]=smallFont;
				textLines[row]=new String[textLen+1];
				height=smallFont.getHeight();
			}
			
			// Delimiters are returned as tokens, so spaces and hyphens stay in the text and count
			// towards the line width.
			final Tokenizer tk=new Tokenizer(text.trim()," -,\n",true);
			StringBuffer b=new StringBuffer(); // current line
			int currentX=0;  // current width of the line
			int tl;
			String data;
			rowHeights[row]=0;

			while (tk.hasMoreTokens()) {
				data=tk.nextToken();
				// Wraps once the line exceeds width minus 16 px. The overflowing token starts the
				// next line, and its width seeds currentX.
				if ((currentX+=(tl=rowFonts[row].stringWidth(data)))>width-16) {
					textLines[row][linesAvailable]=(b.toString().replace('_',' '));
					rowHeights[row]+=height;
					b=new StringBuffer();
					currentX=tl;
					
					linesAvailable++;
				}
				b.append(data);
			}
			
			// Stores the last, partly filled line.
			if (b.length()>0) {
				textLines[row][linesAvailable]=b.toString().replace('_',' ');
				rowHeights[row]+=height;
			}
		}
		else { textLines[row]=null; rowHeights[row]=0; }
		
		// Applies even after the text was cleared.
		if (imageHeight>rowHeights[0]) rowHeights[0]=imageHeight;
	}
	
	public final String toString() {
		return "infoPane";
	}

	/** Same as putInt: the text of a row, null clears it. */
	public final void showMessage(String text,int row) {
		putInt(text,row);
	}

	/** Same as setText: the title row. */
	public final void setTitle(String title) {
		setText(title);
	}

	/** True while the row holds a message. */
	public final boolean hasMessage(int row) {
		return hasSecondRow(row);
	}

	/** Same as setSatelliteData: the position shown in the header. */
	public final void setPosition(Coordinate c) {
		setSatelliteData(c);
	}

	/** Same as setSatelliteMode: the header follows the GPS fixes. */
	public final void setCompassVisible(boolean visible) {
		setSatelliteMode(visible);
	}

	/** True while the header follows the GPS (satellite mode). */
	public final boolean isExpanded() {
		return isSatelliteMode();
	}

	public final void setRecording(boolean recording) {
		setRecMode(recording);
	}

	public final void resize(int width,int height) {
		setSize(width,height);
	}

	public final void paint(Graphics g) {
		paintFocus(g);
	}

	public final boolean handlePress(int x,int y) {
		return handlePointer(x,y);
	}

	/** True for a tap on the status icon at the top left. */
	public final boolean hitsStatusArea(int x,int y) {
		return isHotMenuHit(x,y);
	}

	public final LocationFix getLastFix() {
		return getCurrentSatellite();
	}

	public final void updateFix(int status,LocationFix fix) {
		updateSatellite(status,fix);
	}

	/** Same as clearOverlay. */
	public final void clear() {
		clearOverlay();
	}



	/** This flag is set when a pointer press was handled by the overlay. */
	private boolean pointerHeld;
	/**
	 * Called when the pointer is pressed; forwards the press to the overlay while it is active.
	 * @return whether the press was handled
	 */
	public final boolean handlePointer(final int x,final int y) {
		if (overlayActive && isOverlayReady() && mapOverlay!=null) {
			// LineUtil.onRefresh runs only when the overlay handled the press.
			pointerHeld=mapOverlay.onPress(x,y);
			if (pointerHeld) { LineUtil.onRefresh(); }
		}
		else {
			pointerHeld=false;           
		}
		
		return pointerHeld;
	}

}
