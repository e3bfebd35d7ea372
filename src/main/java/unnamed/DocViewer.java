/*
 * Shows a paged markup document on a canvas layer, one page at a time, through a single static
 * viewer. open (or followLink for another document) makes a new viewer, shows a progress indicator
 * and hands it to TaskExecutor, whose run reads the source, splits it into MarkupLayout pages and
 * takes the box size from the first page. Pointer drags, taps on the PageBar hit areas and key
 * game actions all go through navigate, which moves pageIndex, updates the arrows and page label
 * and, on FIRE, calls followLink. A link to another document replaces current with a new viewer
 * that carries the link as pendingLink, so run can jump to its target page.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DocViewer extends CanvasLayer implements Runnable {
	/**
	 * MarkupLayout pages in reading order, filled by load; release sets this to null.
	 */
	private Vector pages;
	/**
	 * Zero-based; the navigator is always given pageIndex + 1.
	 */
	private int pageIndex;
	/**
	 * Box origin, set to 4,4 by load; width and height come from the first page.
	 */
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	/**
	 * Set on press; -1 means a drag already turned a page during this press.
	 */
	private int dragStartX;
	private int dragStartY;
	private String sourceUrl;
	private String baseUrl;

	/**
	 * Header of the last page built in load, used for the page label, arrow state and all touch
	 * hit tests.
	 */
	private PageBar navigator;
	/**
	 * Link that opened this viewer; run loads its target and looks up its page, then puts nextLink
	 * on that page as the active link.
	 */
	private LabelItem pendingLink;
	private LabelItem nextLink;
	/**
	 * While true, paint only blanks the screen.
	 */
	private boolean loading;
	private boolean pressed;
	private int viewMode;

	/**
	 * Only one viewer exists at a time; open and followLink remove the previous one first.
	 */
	private static DocViewer current;
	/**
	 * Vertical shift added to the box when painting and subtracted from pointer y before hit
	 * tests.
	 */
	private int scrollOffset = 0;

	public static void open(String url, int mode) {
		// Removing the old viewer first keeps current pointing at the one being loaded.
		if (current != null) current.remove();
		current = new DocViewer(url, mode);
		if (current.isPaused()) {
			current.close();
			current.repaint();
		}
		// Progress indicator centred, a third of the width wide; on a 240x320 screen it sits at
		// (120,160) with width 80.
		current.setData(new ProgressIndicator(current.getWidth() / 2, current.getHeight() / 2, current.getWidth() / 3, false));
		TaskExecutor.execute(current);
	}

	private DocViewer(String url, int mode) {
		this(null, url, mode);
	}
	
	private DocViewer(String refUrl, String url, int mode) {
		this.pages = new Vector();
		this.setViewMode(mode);
        if (url.startsWith("file:")) {
        	int index = url.lastIndexOf('/');

			if (refUrl == null) {
				this.baseUrl = url.substring(0, index);
			} else {
				this.baseUrl = refUrl;
			}
			this.sourceUrl = url;
			return;
        }

        if (url.startsWith("res:")) {
        	if (url.startsWith("res://")) {
        		url = "res:" + url.substring(5);
        	}
        	
        	int index = url.lastIndexOf('/');

			if (refUrl == null) {
				this.baseUrl = url.substring(0, index);
			} else {
				this.baseUrl = refUrl;
			}
			this.sourceUrl = url;
			return;
        }

        //sourceUrl 为 baseUrl+url
        if (refUrl == null) {
			// Without refUrl the base is the translated "touren" entry.
			this.baseUrl = AppContext.instance.translate("touren");
		} else {
			this.baseUrl = refUrl;
		}
		
		// file: and res: bases are kept without the final slash, so it is added here.
		this.sourceUrl = PathUtil.ensureTrailingSlash(this.baseUrl) + url;
	}

	private void setViewMode(int mode) {
		this.viewMode = mode;

		// Mode 2 moves the page box down by half the height. Every other mode draws it at the top.
		if (this.viewMode == 2) {
			// Uses the height at call time, so 320 gives an offset of 160; update calls this again
			// to follow a changed height.
			scrollOffset = this.getHeight() / 2;
		}
		else {
			scrollOffset = 0;
		}
	}

	/**
	 * 普通更新
	 */
	public final void update() {
		// Blanks the screen and reapplies the view mode before the task is scheduled again.
		this.loading = true;
		this.close();
		this.repaint();
		
		this.setData(new ProgressIndicator(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 3, false));

		this.setViewMode(this.viewMode);
		TaskExecutor.execute(current, 0, 0, false, 100);
	}

	public final void run() {
		current.pages.removeAllElements();
		current.pageIndex = 0;

		// Reset before any page is laid out for the new document.
		MarkupLayout.lastNoteId = 0;
		
		// Size captured before loading; the viewer is shown afterwards only if at least one
		// dimension is unchanged.
		int oldHeight = this.getHeight();
		int oldWidth = this.getWidth();
		
		try {
			if (current.pendingLink != null) {
				this.load(current.pendingLink.getPlainText());
				int index = current.pendingLink.linkIndex;
				// linkIndex -1 means no page number was given, so the quoted link text is searched
				// for; if nothing matches the viewer stays on page 0.
				if (index == -1) {
	        		String str = current.pendingLink.getQuotedText();
	        		index = this.findPageIndex(str);
	        	}
	        	if (index != -1) {
	        		this.pageIndex = index;
	        		if (this.navigator != null) this.navigator.setPage(index + 1, this.pages.size());
	        	} else {
	        		index = 0;
	        	}
				
				// The marker link is set only if the target page exists.
				if (current.nextLink != null && this.pages.size() > index) {
					MarkupLayout page = (MarkupLayout) this.pages.elementAt(index);
					page.setActiveLink(current.nextLink);
				}
				
				current.pendingLink = null;
			} else {
        		this.load(null);
        	}

			current.pendingLink = null;
			current.nextLink = null;

	        if (oldHeight == this.getHeight() || oldWidth == this.getWidth()) {
				this.loading = false;
		        GuiMaster.getDisplayHolder().show(current);
	        }
        	this.close();
        	this.repaint();
        } catch (Exception e) {
        	this.close();
            onExit();
			Log.logException("Doc build Error!", e);
        }
	}

	/**
	 * 读取文档（为 null 时读取 sourceUrl）并分页
	 */
	private void load(String fixedLinkUrl) throws Exception {
		//data
		int mechSource = 0;
		int pageCount = 0;
		//file
        InputStream inputStream = null;
        StringBuffer fileBuffer = new StringBuffer(64);
        //Reader
        LineReader reader = null;
        
        if (fixedLinkUrl == null) {
		    // Without a link the constructor's sourceUrl is read as it is.
		    fixedLinkUrl = this.sourceUrl;
        } else {
			if (!fixedLinkUrl.startsWith("file:") && !fixedLinkUrl.startsWith("res:")) {
				//最后一个 "./" 的位置
				int lastIndex = -1;
				// Finds the last "./"; for "../../x/y.txt" it is at 4, so the link becomes
				// "x/y.txt" before being joined to baseUrl.
				for (int i = fixedLinkUrl.indexOf("./"); i != -1; i = fixedLinkUrl.indexOf("./", i + 2)) {
					lastIndex = i;
				}

				if (lastIndex != -1) {
					fixedLinkUrl = fixedLinkUrl.substring(lastIndex + 2);
				}

				//以当前根路径来定位
				fixedLinkUrl = PathUtil.ensureTrailingSlash(this.baseUrl) + fixedLinkUrl;
			}
        }

		int lastSlashIndex = fixedLinkUrl.lastIndexOf('/');
		int headerIndex = fixedLinkUrl.indexOf(".pk");
		
		if (headerIndex != -1) {
			// A ".pk" path sets flag 2, passed to ResourceReader and to every MarkupLayout; flag 8
			// is added only for opening the stream.
			mechSource |= 2;
		}

		// Without ".pk" any slash makes the URL readable; with ".pk" the last slash must come
		// after it, as in "a.pk/b.txt". Otherwise nothing is loaded and pages stays empty.
		boolean valid = lastSlashIndex > headerIndex;
		if (valid) {
			try {
				if (fixedLinkUrl.startsWith("res:")) {
					//res
					inputStream = this.getClass().getResourceAsStream(fixedLinkUrl.substring(4));
				} else {
					inputStream = ResourceReader.openStream(fixedLinkUrl, null, mechSource | 8);
				}

				reader = new LineReader(inputStream);
				Thread.sleep(16);
	            
				//最多读取 1600 行
				String line;
				// pageCount counts lines here and is reused for the page count below.
				while ((line = reader.readLine()) != null && 1600 > pageCount) {
					fileBuffer.append(line);
					pageCount++;
				}
			} catch(Exception e) {
				// Rethrown so run handles it; finally still closes the stream.
				throw e;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception ignore) {
				}
			}
			
			// Cleared so the first page gets no header; each later page is built with the previous
			// page's header.
			this.navigator = null;
			String currentUrl = fixedLinkUrl.substring(0, lastSlashIndex + 1);
			
			// Delimiters are returned as tokens; each MarkupLayout consumes one page worth, and
			// the loop ends at the first page without content.
			Tokenizer tokenizer = new Tokenizer(fileBuffer.toString(), "><| \n\r", true);
			while (tokenizer.hasMoreTokens()) {
				MarkupLayout page = new MarkupLayout(tokenizer, currentUrl, mechSource, this.viewMode, 1, this.navigator);
				Thread.sleep(10);
	            if (!page.hasContent()) {
					break;
				}
	            
				this.navigator = page.getHeader();
				
				this.pages.addElement(page);
			}
			
			pageCount = this.pages.size();
			if (pageCount > 0 && this.navigator != null) {
				this.navigator.setPage(1, pageCount);
				
				if (pageCount > 1) {
					// Arrow mode 1 means only a forward arrow, the same scheme navigate uses.
					this.navigator.arrowMode = 1;
				}
				MarkupLayout firstPage = (MarkupLayout) this.pages.elementAt(0);
				// A first page with sizeMode 0 forces view mode 0, so scrollOffset becomes 0.
				if (firstPage != null && firstPage.sizeMode == 0) {
					this.setViewMode(0);
				}

				this.boxX = 4;
				this.boxY = 4;
				this.boxWidth = firstPage.pageWidth;
				this.boxHeight = firstPage.pageHeight;
			}
		}
	}

	/**
	 * 打开链接：外部链接交给 LinkHandler，其他文档新建浏览器，本文档内跳转到对应页
	 *
	 * @param focused 点到的元素*/
	private void followLink(Component focused) {
		if (focused != null) {
			// Only filled LabelItems act; LinkHandler gets the text first, and if it handles the
			// link this viewer is released.
			if (focused instanceof LabelItem && focused.filled) {
				LabelItem link = (LabelItem) focused;
				if (!LinkHandler.handleLink(link.getPlainText())) {
					try {
						MarkupLayout page = (MarkupLayout) pages.elementAt(pageIndex);
						int index = link.linkIndex;
						
						LabelItem next = null;
						
						String linkUrl = link.getPlainText();
						// A link with text that is not the active one gets a marker pointing back
						// to this document and page; with no text and no active link the marker
						// has no URL; otherwise the active link is cleared.
						if (linkUrl != null && page.getActiveLink() != link) {
							next = new LabelItem(boxWidth / 2, boxHeight, boxHeight / 12, sourceUrl, pageIndex);
						} else if (page.getActiveLink() == null) {
							next = new LabelItem(boxWidth / 2, boxHeight, boxHeight / 12, null, pageIndex);
						} else {
							page.setActiveLink(null);
						}

						// Any link with text opens a new viewer based on this baseUrl, so the
						// in-document jump below runs only for links without text.
						if (link.getPlainText() != null) {
							this.release();
							if (current != null) current.remove();
							current = new DocViewer(this.baseUrl, link.getPlainText(), this.viewMode);
							
							current.pendingLink = link;
							current.nextLink = next;

							if (current.isPaused()) {
								current.close();
								current.repaint();
							}

							current.setData(new ProgressIndicator(current.getWidth() / 2, current.getHeight() / 2, current.getWidth() / 3, false));
							TaskExecutor.execute(current);

							return;
						}
						
						//attempt to find index
						if (index == -1) {
							index = this.findPageIndex(link.getQuotedText());
						}
						
						if (index != -1) {
							this.pageIndex = index;
							if (this.navigator != null) this.navigator.setPage(this.pageIndex + 1, this.pages.size());
							
							if (next != null) {
								page = (MarkupLayout) this.pages.elementAt(this.pageIndex);
								page.setActiveLink(next);
							}
						}
					} catch(Exception e) {
						Log.logAndShowException("Link Error: " +link.text, e);
					}
				} else {
					this.release();
					this.repaint();
				}
			}
		}
	}
	
	private int findPageIndex(String search) {
		if (search != null) {
			// The search text is split on spaces into at most four tokens.
			String[] tokens = new String[4];
			int previousMatch = 0;
			int tokenCount = PathUtil.splitIntoArray(search, ' ', tokens);
			
			//search for the text on each page
			for (int i = 0; i < this.pages.size(); i++) {
				MarkupLayout otherPage = (MarkupLayout) this.pages.elementAt(i);
				//loop through components on that page
				for (int j = 0; j < otherPage.size(); j++) {
					Component comp = (Component) otherPage.elementAt(j);
					String label = comp.toString();
					// previousMatch carries over between components and pages: the expected token
					// must start the label, unless nothing has matched yet, when it may appear
					// anywhere.
					int index = label.indexOf(tokens[previousMatch]);
					
					if (index == 0 || (index > 0 && previousMatch == 0)) {
						previousMatch++;
						
						// Later tokens count only when found after the previous token's position
						// in the same label.
						for (int k = previousMatch; k <= tokenCount; k++) {
							int nextIndex = label.indexOf(tokens[k]);
							if (nextIndex > index) {
								previousMatch++;
								index = nextIndex;
							}
						}
						
						if (previousMatch > tokenCount) {
							return i;
						}
					} else {
						// A miss resets the search to the first token.
						previousMatch = 0;
					}
				}
			}
		}
		
		return -1;
	}

	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		
		if (this.loading) {
			// While loading, the whole screen is white and no page is drawn.
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			return;
		}

		g.setColor(0xffffff);
		// White box, then the page, then a grey border, all shifted down by scrollOffset.
		g.fillRect(this.boxX, this.boxY + scrollOffset, this.boxWidth, this.boxHeight);
		
		if (this.pages != null && this.pages.size() > this.pageIndex) {
			MarkupLayout page = (MarkupLayout) this.pages.elementAt(this.pageIndex);
			page.paint(this.boxX, this.boxY + scrollOffset, g);
		}

		g.setColor(0xd0d0d0);
		g.drawRect(this.boxX, this.boxY + scrollOffset, this.boxWidth, this.boxHeight);
	}

	//event
	public final boolean isPointerPressed(int x, int y) {
		// pressed lets isPointerReleased ignore a release that had no press on this layer.
		this.pressed = true;

		this.dragStartX = x;
		this.dragStartY = y;
		return true;
	}

	/**
	 * 单纯判断滑动，点下即无效果
	 * @param x
	 * @param y
	 * @return
	 */
	public final boolean isPointerDragged(int x, int y) {
		if (this.dragStartX != -1) {
			int dx = this.dragStartX - x;
			int dy = this.dragStartY - y;
		 	
			// A move over 32 px left or up turns forward, e.g. pressing at (100,200) and dragging
			// to (60,200) gives dx 40; right or down turns back.
			if (dx > 32 || dy > 32) {
				//to next page
				this.dragStartX = -1;
				this.navigate(Canvas.DOWN, false);
			} else
			if (dx < -32 || dy < -32) {
				//to previous page
				this.dragStartX = -1;
				this.navigate(Canvas.UP, false);
			}
		}
		
		return true;
	}

	public final boolean isPointerReleased(int x, int y) {
		if (this.pressed) {
			this.pressed = false;
		} else {
			return false;
		}

		// Hit tests work in page coordinates, so touches above the shifted box are ignored.
		int pageY = y - this.scrollOffset;

		//零点之上无效果
		if (pageY < 0) {
			return false;
		}

		//页码相应
		if (this.navigator != null && this.navigator.isArrowHit(x, pageY, false)) {
			this.navigate(Canvas.UP, true);
			return true;
		}
		
		if (this.navigator != null && this.navigator.isArrowHit(x, pageY, true)) {
			this.navigate(Canvas.DOWN, true);
			return true;
		}
		
		//打开焦点链接
		if (this.navigator != null && this.navigator.isMoveHit(x, pageY)) {
			this.navigate(Canvas.FIRE, false);
			return true;
		}
		
		//退出响应
		if (this.navigator != null && this.navigator.isExitHit(x, pageY)) {
			this.release();
			this.repaint();

			return true;
		}
		
		// Repeats the drag test for a release with no page turn during the drag.
		if (this.dragStartX != -1) {
			//滑动响应
			int dx = this.dragStartX - x;
			int dy = this.dragStartY - y;
		 	
			if (dx > 32 || dy > 32) {
				//to next page
				this.dragStartX = -1;
				this.navigate(Canvas.DOWN, false);
			} else
			if (dx < -32 || dy < -32) {
				//to previous page
				this.dragStartX = -1;
				this.navigate(Canvas.UP, false);
			} else
			if (this.pages.size() > 0) {
				//非滑动响应
				MarkupLayout page = (MarkupLayout) this.pages.elementAt(this.pageIndex);
				int count = page.size();
				
				for (int i = 0; i < count; i++) {
					Component c = (Component) page.elementAt(i);
					if (c instanceof LabelItem) {
						LabelItem label = (LabelItem) c;
						if (label.text != null) {
							// Hot area runs from posX to a quarter of the box width to its right,
							// and from maxWidth above posY to twice maxWidth below it; with box
							// width 232 that is 58 px wide.
							int hotLeft = this.boxWidth / 4;
							int hotTop = label.maxWidth;
							int hotRight = label.maxWidth * 2;
							
							if (x > label.posX && x < label.posX + hotLeft && 
								pageY > label.posY - hotTop && pageY < label.posY + hotRight) {
								//点中链接，设为焦点并打开
								page.setFocus(i);
								Component link = page.getFocusedElement();
								this.followLink(link);
								return true;
							}
						}
					}
				}
				
				//not on a link: check the focused element
				Component link = page.getFocusedElement();
			 	
				if (link instanceof LabelItem) {
					LabelItem label = (LabelItem) link;
				 	
					// Otherwise a tap within a quarter box width and a twelfth of the box height
					// of the focused link fires it.
					int hotLeft = this.boxWidth / 4;
					int hotTop = this.boxHeight / 12;
				 	
					if (x > label.posX - hotLeft && x < label.posX + hotLeft &&
						pageY > label.posY - hotTop  && pageY < label.posY + hotTop) {
						this.navigate(Canvas.FIRE, false);
					}
				}
			}
		}
		
		return true;
	}

	private static void release() {
		// Static: always clears whichever viewer is current, removing the layer and dropping its
		// pages.
		DocViewer.current.remove();
		DocViewer.current.pages = null;
		DocViewer.current = null;
	}

	public final boolean isKeyDown(int keyCode) {
		if (keyCode == keyLeftSoft || keyCode == keyRightSoft) {
			this.release();
			this.repaint();
			if (keyCode == keyLeftSoft) {
				// The left soft key also asks LinkHandler to open "OVERVIEW" after closing.
				LinkHandler.handleLink("OVERVIEW");
			}
		} else {
	        this.navigate(getGameAction(keyCode), false);
		}
		
		return true;
	}

	/**
	 * 区分点动和键作
	 */
	private void navigate(int direction, boolean isTouch) {
		int pageCount = this.pages.size();
		if (pageCount == 0) {
			return;
		}
		
		MarkupLayout currentPage = (MarkupLayout) this.pages.elementAt(this.pageIndex);
		if (!GuiMaster.hasPointerEvents) {
			// Without pointer events, a key action goes to the page's moveFocus and its result is
			// the action applied; touch directions are used as given.
			direction = isTouch ? direction : currentPage.moveFocus(direction);
		}

		switch (direction) {
			case Canvas.DOWN:
				//네비게이션 포워드
				if (this.pageIndex < pageCount - 1) {
					this.pageIndex++;
				}
				
				break;
			case Canvas.UP:
				//네비게이션 백
				if (this.pageIndex > 0) {
					this.pageIndex--;
				}
				
				break;
			case Canvas.FIRE:
				//링크 열기
				Component link = currentPage.getFocusedElement();
				this.followLink(link);
				
				break;
		}

		// FIRE may release this viewer and null pages, in which case the label and repaint are
		// skipped.
		if (this.pages != null) {
			if (pageCount > 1) {
				// Flag 1 means a later page exists and 2 an earlier one; the middle page of three
				// gives 3.
				int arrowMode = 0;

				if (this.pageIndex < pageCount - 1) {
					arrowMode = 1;
				}

				if (this.pageIndex > 0) {
					arrowMode += 2;
				}

				if (this.navigator != null) this.navigator.arrowMode = arrowMode;
			}

			if (this.navigator != null) this.navigator.setPage(this.pageIndex + 1, pageCount);
			this.repaint();
		}
	}

}
