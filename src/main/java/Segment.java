/**
 * Row, column and level of one piece, bound to the Snake that owns it.
 */
public class Segment {

    int row;
    int column;
    int level;
    private final Snake owner;

    public Segment(Snake o) {
        owner = o;
    }
}
