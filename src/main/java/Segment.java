/**
 * Row, column and level of one piece, bound to the Snake that owns it; x, y and corner place a
 * bend point of the snake.
 */
public class Segment {

    int row;
    int column;
    int x;
    int y;
    int corner;
    int level;
    private final Snake owner;

    public Segment(Snake o) {
        owner = o;
    }
}
