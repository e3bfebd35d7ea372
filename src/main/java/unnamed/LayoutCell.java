/*
 * Holds one image tile with its grid column and row, its placement and size, and the x/y offsets
 * that arrange() computes. arrange() scans a cell array, keeps at most one cell for each role from
 * 0 to 3, and then sets xOffset and yOffset for those cells. It places them from the role-0 cell's
 * size, the area size and a shift, following one of the layout codes 0, 3, 5 or 6. Any other
 * layout code leaves every offset as it was, and arrange() writes no fields other than the two
 * offsets.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LayoutCell {
    public Image image;
    public int column;
    public int row;
    public int role;         // 0..3, selects the cell's slot in arrange()
    /**
     * arrange() reads width and height from the cells with roles 0, 1 and 2 but never writes these
     * four fields.
     */
    public int posX;
    public int posY;
    public int width;
    public int height;
    /**
     * Written by arrange(); they can be negative when a shift is applied.
     */
    public int xOffset;
    public int yOffset;

    public LayoutCell() {
    }

    public LayoutCell(Image image, int column, int row) {
        this.image = image;
        this.column = column;
        this.row = row;
    }

    /**
     * True only when both the column and the row equal the given indices.
     */
    public final boolean matches(int colIndex, int rowIndex) {
        return this.column == colIndex && this.row == rowIndex;
    }

    public final String toString() {
        return new StringBuffer().append("Image:").append(this.image).append(" X:").append(this.posX).append(" Y:").append(this.posY).append(" Width:").append(this.width).append(" Height:").append(this.height).append(" XPosition:").append(this.xOffset).append(" YPosition:").append(this.yOffset).append(" Col:").append(this.column).append(" Row:").append(this.row).toString();
    }

    /**
     * cells may hold nulls, which are skipped. The role-0 cell is dereferenced without a null
     * check in every handled layout, so it must be present for layouts 0, 3, 5 and 6; cells with
     * roles 1 to 3 are optional and are left alone when absent. Landscape means areaWidth strictly
     * greater than areaHeight, so a square area takes the portrait branches.
     */
    public static void arrange(LayoutCell[] cells, int areaWidth, int areaHeight, int shift, int layout, boolean shifted) {
        LayoutCell cell0 = null;
        LayoutCell cell3 = null;
        LayoutCell cell1 = null;
        LayoutCell cell2 = null;
        boolean landscape = areaWidth > areaHeight;

        int index;
        LayoutCell cell;
        // Role values outside 0..3 are ignored; when two cells share a role, the one later in the
        // array wins.
        for(index = 0; index < cells.length; ++index) {
            if((cell = cells[index]) != null) {
                switch(cell.role) {
                    case 0:
                        cell0 = cell;
                        break;
                    case 1:
                        cell1 = cell;
                        break;
                    case 2:
                        cell2 = cell;
                        break;
                    case 3:
                        cell3 = cell;
                }
            }
        }

        // offset stays 0 unless the layout's shift rule applies: layouts 0 and 3 use the shift
        // only when shifted is true, layouts 5 and 6 only when it is false.
        int offset = 0;
        switch(layout) {
            // A 2x2 grid anchored at the top-left, with cell0 at the origin and the others one
            // cell0 width to the right and/or one cell0 height down; the shift pulls every cell
            // back along y in landscape and along x in portrait. Example, portrait, cell0 100x80,
            // shift 10, shifted: cell0 (-10,0), cell1 (90,0), cell2 (-10,80), cell3 (90,80).
            case 0:
                if(shifted) {
                    offset = shift;
                }

                if(landscape) {
                    cell0.xOffset = 0;
                    cell0.yOffset = -offset;
                } else {
                    cell0.xOffset = -offset;
                    cell0.yOffset = 0;
                }

                if(cell1 != null) {
                    if(landscape) {
                        cell1.xOffset = cell0.width;
                        cell1.yOffset = -offset;
                    } else {
                        cell1.xOffset = cell0.width - offset;
                        cell1.yOffset = 0;
                    }
                }

                if(cell2 != null) {
                    if(landscape) {
                        cell2.xOffset = 0;
                        cell2.yOffset = cell0.height - offset;
                    } else {
                        cell2.xOffset = -offset;
                        cell2.yOffset = cell0.height;
                    }
                }

                if(cell3 != null) {
                    if(landscape) {
                        cell3.xOffset = cell0.width;
                        cell3.yOffset = cell0.height - offset;
                    } else {
                        cell3.xOffset = cell0.width - offset;
                        cell3.yOffset = cell0.height;
                    }
                }
                break;
            // Mirrors layout 0 into the bottom-right corner: cell0's far edges meet areaWidth and
            // areaHeight, cell1 goes to the left edge, cell2 to the top and cell3 to the top-left.
            // Example, landscape 320x240, cell0 100x80, shift 10, shifted: cell0 (220,170), cell1
            // (0,170), cell2 (220,-10), cell3 (0,-10).
            case 3:
                if(shifted) {
                    offset = shift;
                }

                if(landscape) {
                    cell0.xOffset = areaWidth - cell0.width;
                    cell0.yOffset = areaHeight - (cell0.height - offset);
                } else {
                    cell0.xOffset = areaWidth - (cell0.width - offset);
                    cell0.yOffset = areaHeight - cell0.height;
                }

                if(cell1 != null) {
                    if(landscape) {
                        cell1.xOffset = 0;
                        cell1.yOffset = areaHeight - (cell0.height - offset);
                    } else {
                        cell1.xOffset = -offset;
                        cell1.yOffset = areaHeight - cell0.height;
                    }
                }

                if(cell2 != null) {
                    if(landscape) {
                        cell2.xOffset = areaWidth - cell0.width;
                        cell2.yOffset = -offset;
                    } else {
                        cell2.xOffset = areaWidth - (cell0.width - offset);
                        cell2.yOffset = 0;
                    }
                }

                if(cell3 != null) {
                    if(landscape) {
                        cell3.xOffset = 0;
                        cell3.yOffset = -offset;
                    } else {
                        cell3.xOffset = -offset;
                        cell3.yOffset = 0;
                    }
                }
                break;
            // When a role-2 cell exists, its height gives the x step and its width the y step,
            // with cell2 and cell3 in the first column and cell0 and cell1 in the second. The full
            // shift is always subtracted on one axis (y in landscape, x in portrait) while offset
            // is added on the other. Example, landscape, cell2 60 wide and 50 high, shift 10, not
            // shifted: cell2 (10,-10), cell0 (60,-10), cell1 (60,50), cell3 (10,50).
            case 5:
                if(!shifted) {
                    offset = shift;
                }

                if(cell2 != null) {
                    if(landscape) {
                        cell0.xOffset = cell2.height + offset;
                        cell0.yOffset = -shift;
                        cell2.xOffset = offset;
                        cell2.yOffset = -shift;
                    } else {
                        cell0.xOffset = cell2.height - shift;
                        cell0.yOffset = offset;
                        cell2.xOffset = -shift;
                        cell2.yOffset = offset;
                    }

                    if(cell1 != null) {
                        if(landscape) {
                            cell1.xOffset = cell0.xOffset;
                            cell1.yOffset = cell2.width - shift;
                        } else {
                            cell1.xOffset = cell0.xOffset;
                            cell1.yOffset = cell2.width + offset;
                        }
                    }

                    if(cell3 != null) {
                        if(landscape) {
                            cell3.xOffset = offset;
                            cell3.yOffset = cell2.width - shift;
                        } else {
                            cell3.xOffset = -shift;
                            cell3.yOffset = cell2.width + offset;
                        }
                    }
                } else {
                    if(landscape) {
                        cell0.xOffset = offset;
                        cell0.yOffset = -shift;
                    } else {
                        cell0.xOffset = -shift;
                        cell0.yOffset = offset;
                    }

                    if(cell1 != null) {
                        if(landscape) {
                            cell1.xOffset = offset;
                            cell1.yOffset = cell0.width - shift;
                        } else {
                            cell1.xOffset = -shift;
                            cell1.yOffset = cell0.width + offset;
                        }
                    }
                }
                break;
            // When a role-1 cell exists it is the top-left anchor: cell0 sits below it by cell1's
            // width, cell3 to its right by cell1's height, and cell2 to the right of cell0 by
            // cell0's height, with the same shift and offset rule as layout 5.
            case 6:
                if(!shifted) {
                    offset = shift;
                }

                if(cell1 != null) {
                    if(landscape) {
                        cell0.xOffset = offset;
                        cell0.yOffset = cell1.width - shift;
                        cell1.xOffset = offset;
                        cell1.yOffset = -shift;
                    } else {
                        cell0.xOffset = -shift;
                        cell0.yOffset = cell1.width + offset;
                        cell1.xOffset = -shift;
                        cell1.yOffset = offset;
                    }

                    if(cell3 != null) {
                        if(landscape) {
                            cell3.xOffset = cell1.height + offset;
                            cell3.yOffset = -shift;
                        } else {
                            cell3.xOffset = cell1.height - shift;
                            cell3.yOffset = offset;
                        }
                    }

                    if(cell2 != null) {
                        if(landscape) {
                            cell2.xOffset = cell0.height + offset;
                            cell2.yOffset = cell1.width - shift;
                        } else {
                            cell2.xOffset = cell0.height - shift;
                            cell2.yOffset = cell1.width + offset;
                        }
                    }
                } else {
                    if(landscape) {
                        cell0.xOffset = offset;
                        cell0.yOffset = -shift;
                    } else {
                        cell0.xOffset = -shift;
                        cell0.yOffset = offset;
                    }

                    if(cell2 != null) {
                        if(landscape) {
                            cell2.xOffset = cell0.height + offset;
                            cell2.yOffset = -shift;
                        } else {
                            cell2.xOffset = cell0.height - shift;
                            cell2.yOffset = offset;
                        }
                    }
                }
        }

    }

}
