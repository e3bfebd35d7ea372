/*
 * Fixed cache of nine images, each keyed by a pair of integer indices, where -1 in the first key
 * marks a free slot. Every method is synchronized on the cache, so inserts, lookups and evictions
 * from different threads never interleave. When no slot is free, put empties the whole cache and
 * retries.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageCache {

	  private int[][] slots;
	  private Image[] images;
	  
	  public ImageCache(TileImageLoader dlo, int capacity0) {
	    slots = new int[9][2];
	    images = new Image[9];
	    for (int i=0;i<slots.length;i++) {
	      slots[i][0] = -1;
	      slots[i][1] = -1;
	    }
	  }

	  /**
	   * Takes the first free slot and does not check whether the key is already present, so a key
	   * can occupy two slots and get returns the one in the lower slot.
	   */
	  public synchronized final void put(int taindex,int tbindex,Image image) {
	    for (int i=0;i<slots.length;i++) {
	        if (slots[i][0]==-1) {
	            slots[i][0] = taindex;
	            slots[i][1] = tbindex;
	            images[i] = image;
	            
	            return;
	        }
	    }
	    /* no new slot found. have a full reset on the array and start over */
	    for (int i=0;i<slots.length;i++) {
	        slots[i][0] = -1;
	        slots[i][1] = -1;
	        images[i] = null;
	    }
	    System.gc();
	    // This recursion goes only one level deep, because all nine slots are free now.
	    put(taindex,tbindex,image);
	  }

	  public synchronized final Image get(int tindex, int tindex2) {
	    for (int i=0;i<slots.length;i++) {
	        if (slots[i][0]==tindex
	            && slots[i][1]==tindex2) {
	            return images[i];
	        }
	    }
	    return null;
	  }

	  /**
	   * Frees each slot whose first key differs from tindex by more than one, or whose second key
	   * differs from tindex2 by more than one. For example, around (5,5) the slot (7,5) is freed
	   * and (6,4) is kept.
	   */
	  public synchronized final boolean evictDistant(int tindex, int tindex2) {
		boolean evicted = false;
	    /* remove any entry more than one index away */
	    for (int i=0;i<slots.length;i++) {
	        if (slots[i][0]!=-1) {
	            if (slots[i][0] > tindex+1
	                || slots[i][0] < tindex-1) {
	                /* removed */
	                evicted = true;
	            }
	            else if (slots[i][1] > tindex2+1
	                || slots[i][1] < tindex2-1) {
	                /* removed */
	                evicted = true;
	            }
	            else {
	                /* kept */
	                continue;
	            }
	            slots[i][0] = -1;
	            slots[i][1] = -1;
	            images[i] = null;
	            
	        }
	    }
	    if (evicted) {
	        System.gc();
	    }
	    return evicted; /* true if any entry was removed */
	  }

	  /* free up space */
	  public synchronized final void clear() {
	    for (int i=0;i<slots.length;i++) {
	        slots[i][0] = -1;
	        slots[i][1] = -1;
	        images[i] = null;
	    }
	    System.gc();
	  }

	  public synchronized final boolean contains(int tbindex, int  tdindex) {
	    for (int i=0;i<slots.length;i++) {
	        if (slots[i][0]==tbindex
	            && slots[i][1]==tdindex) {
	            return true;
	        }
	    }
	    return false;
	  }

}
