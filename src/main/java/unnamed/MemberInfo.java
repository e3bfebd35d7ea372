package unnamed;

/**
 * Describes one member: id, flags, display label, and the data/event
 * keys derived from its name.
 */
public final class MemberInfo {
    public int id;
    public int flags;
    public FontHolder owner;
    private String label;
    public String eventKey;
    public String dataKey;
    public String adKey;
    public String aeKey;
    public Rect2 bounds = null;
    /** Shown in a MenuBar (only visible items are laid out, drawn and hit-tested there). */
    public boolean visible;
    /** The page content, a ScrollableItemList for menu pages. */
    Object content;

    /**
     * Build a MemberInfo. A name without `_` gets prefixed keys
     * (`d_`, `e_`, and with flag 16 also `ad_`, `ae_`); a name with `_`
     * is used as-is for the data and event keys.
     *
     * @param id member id
     * @param name identifier the keys are built from
     * @param label human-readable name returned by toString
     * @param flags bit flags
     */
    public MemberInfo(int id, String name, String label, int flags) {
        this.id = id;
        this.label = label;
        this.flags = flags;
        // 95 is '_'. E.g. "speed" gives d_speed and e_speed, plus ad_speed and ae_speed with flag
        // 16; "a_b" is used for both keys and leaves adKey and aeKey null.
        if (name.indexOf(95) == -1) {
            this.dataKey = new StringBuffer().append("d_").append(name).toString();
            this.eventKey = new StringBuffer().append("e_").append(name).toString();
            if (hasFlag16()) {
                this.aeKey = new StringBuffer().append("ae_").append(name).toString();
                this.adKey = new StringBuffer().append("ad_").append(name).toString();
                return;
            }
            return;
        }
        this.dataKey = name;
        this.eventKey = name;
    }

    public final void setContent(Object target) {
        this.content = target;
        // A list target takes owner as its host and is laid out at once, so owner must be set
        // before setContent.
        if (this.content instanceof ScrollableItemList) {
            ((ScrollableItemList) this.content).setHost(this.owner);
            ((ScrollableItemList) this.content).layoutItems();
        }
    }

    /** Same as setContent, for a menu page list. */
    public final void setList(ScrollableItemList list) {
        setContent(list);
    }

    public final synchronized boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public final synchronized void addFlag(int flag) {
        this.flags |= flag;
    }

    public final synchronized void removeFlag(int flag) {
        // flag ^ -1 is ~flag, which clears just those bits.
        this.flags &= flag ^ -1;
    }

    /** Same as addFlag; flag 2 marks a status icon as on. */
    public final void setFlag(int flag) {
        addFlag(flag);
    }

    /** Same as removeFlag. */
    public final void clearFlag(int flag) {
        removeFlag(flag);
    }

    /** Same as addFlag (state bits of a status icon). */
    public final void setState(int flag) {
        addFlag(flag);
    }

    /** Same as removeFlag. */
    public final void clearState(int flag) {
        removeFlag(flag);
    }

    public final boolean hasFlagTwo() {
        return (this.flags & 2) != 0;
    }

    public final boolean hasFlag16() {
        return (this.flags & 16) != 0;
    }

    public final void setBounds(int l, int t, int r, int b) {
        // A new Rect2 is made only when a side changes; the old one is replaced, never changed, so
        // holders of it keep their values.
        if (this.bounds == null || this.bounds.left != l || this.bounds.top != t || this.bounds.right != r || this.bounds.bottom != b) {
            this.bounds = new Rect2(l, t, r, b);
        }
    }

    public final String toString() {
        // Returns the label, which may be null.
        return this.label;
    }
}
