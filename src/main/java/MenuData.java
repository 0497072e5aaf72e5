// Class MenuData
// Labels of the menus, filled in by MainCanvas
public final class MenuData {

    // New game, Options, Instructions, Top score, Quit and the WAP link
    public String[] mainItems = new String[6];
    // Effects, Vibration, Music
    public String[] soundItems = new String[3];
    // The three game modes
    public String[] modeItems = new String[3];
    // Continue, Main menu, Instructions and the three toggles
    public String[] pauseItems = new String[6];

    public String onLabel;
    public String offLabel;
    public String vibrationLabel;
    public String musicLabel;
    public String effectLabel;
}
