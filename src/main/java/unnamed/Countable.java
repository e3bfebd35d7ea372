package unnamed;

/**
 * Something with a stacking rank: GameScreen keeps its widgets sorted by ascending size2(), so a
 * widget of a higher rank is painted above and offered input before those of a lower rank.
 */
public interface Countable {
    public int size2();
}
