/*
 * MIDlet entry point: startApp builds and starts the single SnakeCanvas, and pauseApp freezes a
 * game in state 11 by pausing the board, stopping sounds and moving to state 17.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AngrySnake extends MIDlet
{

    public static AngrySnake midlet = null;
    public static SnakeCanvas gameScreen = null;
    public static Assets menuScreen = null;
    
    public AngrySnake()
    {
        midlet = this;
    }

    protected void destroyApp(boolean flag)
    {
    }

    protected void pauseApp()
    {
        if (SnakeCanvas.gameState == 11 && gameScreen != null)
        {
            if (SnakeCanvas.board != null)
                SnakeCanvas.board.pause();
            SoundPlayer.stopAll();
            SnakeCanvas.setState(17);
        }
    }

    protected void startApp()
    {
        // startApp runs again on each resume, so this check keeps the existing canvas and its game
        // instead of creating a second one.
        if (gameScreen == null)
        {
            gameScreen = new SnakeCanvas(midlet, Display.getDisplay(this));
            gameScreen.startGame();
        }
    }
}
