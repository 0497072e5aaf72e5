// Class ScreenSize
public final class ScreenSize {

    // Width of screen
    static int width = 176;
    // Height of screen
    static int height = 220;
}
