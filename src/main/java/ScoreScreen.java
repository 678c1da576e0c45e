/*
 * Form for entering a name after a high score, with a ten-character text field. itemStateChanged
 * adds OK and Back commands once the field holds text and removes Back when it empties. On OK with
 * a non-blank name, commandAction saves the score at its rank, writes the score table to storage,
 * and returns to the game canvas in state 14. Back deletes the last character.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

class ScoreScreen extends Form implements CommandListener, ItemStateListener {

    public TextField nameField = null;
    public Command okCommand = null;
    public Command backCommand = null;
    private SnakeCanvas game = null;

    public ScoreScreen(SnakeCanvas game) {
        super(GameUtil.getText(48));
        nameField = new TextField("", "", 10, TextField.ANY);
        append(nameField);
        setCommandListener(this);
        setItemStateListener(this);
        this.game = game;
    }

    public void commandAction(Command command, Displayable disp) {
        // trim makes a name of only spaces do nothing when OK is pressed.
        if (command == okCommand && this.nameField.getString().trim().length() > 0) {
            // Save the score
            SnakeCanvas.saveScore(SnakeCanvas.getNewScoreRank(), this.nameField.getString(), Board.score);
            Assets.writeFile(SnakeCanvas.highScoreFileName, SnakeCanvas.highScoreData);

            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
            }

            SnakeCanvas.setState(14);
            this.game.showNotify();
            SnakeCanvas.display.setCurrent(AngrySnake.gameScreen);
        } else if (command == backCommand) {
            // Delete the last character
            this.nameField.setString(this.nameField.getString().substring(0, this.nameField.getString().length() - 1));
            // Changing the text from code does not call the listener, so this call lets
            // itemStateChanged drop Back once the field becomes empty.
            this.nameField.notifyStateChanged();
        }
    }

    public void itemStateChanged(Item item) {

        if (item == nameField) {
            //If there is a character in the field add OK and Back commands
            if (nameField.getString().length() > 0) {
                // Both commands are recreated when either is missing, and the survivor is removed
                // first so no duplicate is added; after Back was dropped for an empty field,
                // typing again brings both back.
                if (okCommand == null || backCommand == null) {
                    if (okCommand != null) {
                        removeCommand(okCommand);
                    }

                    if (backCommand != null) {
                        removeCommand(backCommand);
                    }

                    okCommand = new Command(GameUtil.getText(2), Command.OK, 1);
                    backCommand = new Command(GameUtil.getText(1), Command.CANCEL, 1);

                    this.addCommand(okCommand);
                    this.addCommand(backCommand);
                }
            } else {
                if (nameField.getString().length() <= 0) {
                    if (backCommand != null) {
                        removeCommand(backCommand);
                        backCommand = null;
                    }
                }
            }

        }
    }
}
