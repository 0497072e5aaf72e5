/*
 * Holds the game's English texts in a hashtable keyed by short upper-case names. The constructor
 * stores every entry once, and get then looks texts up by key; no entry is added or changed
 * afterwards.
 */
import java.util.Hashtable;

// Class Strings
// English texts of the game, by key
public final class Strings {

    /**
     * Raw Hashtable whose keys and values are all Strings, so get can cast each value it finds
     * back to String.
     */
    private Hashtable texts = new Hashtable();

    // Strings()
    public Strings() {
        texts.put("ENTER_NAME", "Enter name");
        texts.put("ENTER_PASS", "Enter password");
        texts.put("OK", "OK");
        texts.put("CLEAR", "Clear");
        texts.put("SEND", "Send");
        texts.put("PASS_FOR_USER", "Password for user");
        texts.put("VERIFYING", "Verifying...");
        texts.put("CONNECT_ERR", "Connection error");
        texts.put("WRONG_PASS", "Wrong password");
        texts.put("SENDING", "Sending...");
        texts.put("BACK", "Back");
        texts.put("SYNCH", "Synchronize");
        texts.put("SYNCHRO", "Synchronizing...");
        // The '\n' marks split the instructions into paragraphs, and TextWrapper.wrap starts a new
        // line at each one before wrapping the remaining words at spaces to fit its width.
        texts.put("INSTRUCTIONS",
                "Walk the ladybugs into lines of one colour.\n"
                + "Move the cursor, press fire on a bug to pick it up and fire on an empty cell to send it there. "
                + "It walks the shortest free path; a cross shows that there is none.\n"
                + "A line of three or more bugs of one colour, across or down, clears and scores. "
                + "A move without a line lets the sparks grow into new bugs.\n"
                + "A line of four or more leaves a wild piece that fits any colour. "
                + "A wild piece in a line can clear every bug of that colour.\n"
                + "Clear land: make lines on the dark land until none is left.\n"
                + "Against time: reach the level's score before it drains away.\n"
                + "Score: reach the level's score, starting from zero.\n"
                + "The game is over when the board is full.");
        // MODE_1 to MODE_3 are the names of the three modes explained in the instructions text
        // above, in the same order.
        texts.put("MODE_1", "Clear land");
        texts.put("MODE_2", "Against time");
        texts.put("MODE_3", "Score");
        texts.put("ON", "on");
        texts.put("OFF", "off");
        texts.put("VIBRATION", "Vibration");
        texts.put("MUSIC", "Music");
        texts.put("EFFECT", "Effects");
        texts.put("NEW_GAME", "New game");
        texts.put("OPTIONS", "Options");
        texts.put("INST", "Instructions");
        texts.put("TOP_SCORE", "Top score");
        texts.put("QUIT", "Quit");
        texts.put("CONTINUE", "Continue");
        texts.put("MAIN_MENU", "Main menu");
        texts.put("SOUNDS", "Sounds");
        texts.put("REWRITE", "Rewrite?");
        texts.put("LOADING", "Loading...");
        texts.put("LEVEL", "Level");
        texts.put("TURNS", "Turns");
        texts.put("SCORE", "Score");
        texts.put("T_TIME", "Time");
    }

    // get(String)
    // Text of a key
    public String get(String key) {
        // An unknown key gives null, because Hashtable.get returns null for a missing key and the
        // cast lets null through; a null key throws NullPointerException.
        return (String) texts.get(key);
    }
}
