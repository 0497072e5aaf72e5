/*
 * Runs the game's MIDlet: the constructor loads sounds and a small font, startApp creates or
 * resumes the MainCanvas, and shutdown stops sound and exits. It also draws the shared menu
 * screen, reading layout from the canvas and ScreenSize: the splash background, a mode selector
 * with arrows, a central panel, soft-key labels, boxes and highlights. showMenu builds the menu
 * list lazily, and closeMenu drops it and gives the display back to the canvas. paint, drawLabel
 * and showMenu all assume the canvas already exists, and paint also needs a menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.midlet.MIDlet;

// Class GameMidlet
public class GameMidlet 
    extends MIDlet  
    implements Callback
{
    
    /**
     * Passed to MenuList as absolute values, so the menu receives 6 and 7.
     */
    static int softLeftKey = -6;
    static int softRightKey = -7;
    
    public static boolean restarting = false;
    
    /**
     * drawLabel sets leftWidth and rightWidth to the width of the last label drawn on that side
     * plus its padding.
     */
    public static int leftWidth = 0;
    public static int rightWidth = 0;
    public static int margin = 5;
    /**
     * Recomputed on every paint as buttonHeight plus twice margin; for example, a 20 px button
     * gives 30.
     */
    public static int panelY;

    public static GameMidlet instance;

    /**
     * Created on the first startApp and kept across pause and resume.
     */
    static MainCanvas canvas = null;
    
    
    public static MenuList menu = null;
    
    // Sounds: indices of soundFiles
    public static int soundWin = 1;
    public static int soundGood = 2;
    public static int soundBad = 3;
    public static int soundNew = 4;
    
    /**
     * Index order must match soundTypes and soundChannels. SoundPlayer uses channel 0 for even
     * channel ids and channel 1 for odd ones. So menu.mid, good.wav, new.wav and lost.wav (ids 4,
     * 2, 4, 6) share channel 0 and cut each other off, while the others use channel 1.
     */
    private static final String soundFiles[] = {
        "/menu.mid",
        "/win.wav",
        "/good.wav",
        "/bad.wav",
        "/new.wav",
        "/win2.wav",
        "/lost.wav"
    };
    
    /**
     * 0 selects audio/midi and 1 selects audio/x-wav from SoundPlayer's MIME type table.
     */
    private static final byte[] soundTypes = {
        0, 1, 1, 1, 1, 1, 1
    };
    
    private static final byte[] soundChannels = {
        4, 1, 2, 3, 4, 5, 6
    };

    public static SoundPlayer sounds = null;
  
    public static int fillColor = 0xF3F5C0;
    private static int borderColor = 0x623400;
    private static int highlightColor = 0x623400;
    
    
    public static boolean paused = false;
    
    private static Font font;

    

    // GameMidlet()
    public GameMidlet(){
        instance = this;
        
        // Two channels, matching the two that SoundPlayer derives from channel-id parity.
        sounds = new SoundPlayer(2);
        sounds.loadSounds(soundFiles, soundTypes, soundChannels);


        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);


        
    } 

    // startApp()
    public void startApp()
    {   
        // On resume the canvas already exists, so only a repaint and showNotify are replayed
        // instead of building a new canvas.
        if(canvas == null){
            canvas = new MainCanvas();
            Display.getDisplay(instance).setCurrent(canvas);
        }
        else{
            canvas.repaint();
            canvas.showNotify();
        }
    }
    
    public void pauseApp()
    {
        // Requires startApp to have run first, since canvas is only created there.
        canvas.hideNotify();
    }
    
    public void destroyApp(boolean unconditional)
    {
    }
    
    static void shutdown()
    {        
        // Sound is stopped before notifyDestroyed so no player is left running after exit.
        sounds.stopAll();
        
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }


    public final void closeMenu(){
        restarting = true;
        canvas.state = 3;
        MainCanvas.lastTime = System.currentTimeMillis();
        Display.getDisplay(instance).setCurrent(canvas);
        // Clearing menu makes the next showMenu build a fresh MenuList; the gc call only requests
        // collection of the old one.
        menu = null;
        System.gc();
    }
    
    
    public final void drawBox(Graphics graphics, int x, int y, int width, int height){
        graphics.setColor(fillColor);

        // The fill sits exactly inside the border, because drawRect covers one pixel more than its
        // width. For example, at 0,0 with width 100 and height 40, the border spans x 0..85 and y
        // 1..39, and the fill spans x 1..84 and y 2..38.
        graphics.fillRect(x + 1, y + 2, width - 16, height - 3);
        
        graphics.setColor(borderColor);
        
        graphics.drawRect(x, y + 1, width - 15, height - 2);

        // Leaves highlightColor set for whatever the caller draws next.
        graphics.setColor(highlightColor);

    }

    public final void drawRightLabel(Graphics graphics, String label){
        drawLabel(graphics, label, false);

        
    }

    public final void paint(Graphics graphics)
    {
        
        // Resets the clip to the whole screen so an earlier clip cannot cut off the splash image.
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        
        graphics.drawImage(canvas.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        
        panelY = (canvas.buttonHeight + (margin << 1));
        
        // State 2 adds the mode selector in the top button row; paint reads menu.state, so menu
        // must be non-null.
        if(menu.state == 2){

            canvas.menuSprite.setFrame(1);
            canvas.menuSprite.setPosition(canvas.buttonX, margin);
            canvas.menuSprite.paint(graphics);
            
            String modeLabel = canvas.menuStrings.modeItems[menu.selected];
            
            // Each arrow is drawn only when a neighbouring mode exists in that direction, so the
            // first mode has no "<<" and the last has no ">>".
            if(menu.selected > 0){
                // Shift binds looser than subtraction, so the label's x is (width - labelWidth) /
                // 2. For example, width 176 and a 40 px label put the label at 68 and ">>" at 108,
                // and "<<" ends where the label starts.
                canvas.textRenderer.drawString(graphics, 
                        (ScreenSize.width - canvas.textRenderer.stringWidth(modeLabel) >> 1) - (canvas.textRenderer.stringWidth("<< ")),
                        margin + (canvas.buttonHeight - canvas.textRenderer.lineHeight() >> 1),
                        "<< ");
            }
            
            if(menu.selected < canvas.modeCount - 1){    
                canvas.textRenderer.drawString(graphics, 
                        (ScreenSize.width + canvas.textRenderer.stringWidth(modeLabel) >> 1),
                        margin + (canvas.buttonHeight - canvas.textRenderer.lineHeight() >> 1),
                        " >>");
                
            }

            // Adding margin and half of buttonHeight minus lineHeight centres the text vertically
            // inside the button row.
            canvas.textRenderer.drawString(graphics, 
                    (ScreenSize.width - canvas.textRenderer.stringWidth(modeLabel) >> 1),
                    margin + (canvas.buttonHeight - canvas.textRenderer.lineHeight() >> 1),
                    modeLabel);


        
        
        }
            
        if(menu.state == 2 ||
                menu.state == 0 ||
                menu.state == 1){
            // The panel leaves room for a bottom button row. For example, with height 220 and
            // buttonHeight 20, panelY is 30 and the panel is 220 - 30 - 5 - 20 = 165 px tall.
            canvas.drawPanel(10, 
                    panelY, 
                    ScreenSize.width - 20,
                    ScreenSize.height - panelY - margin - canvas.buttonHeight,
                    false,
                    graphics); 
        }
            
                   
    }

    private static void drawLabel(Graphics graphics, String label, boolean left){
        
        int padding = 0;
        // Screens wider than 128 px get 20 px of padding around a label, and narrower ones get 2.
        if(ScreenSize.width > 128){
            padding = 20;
        }
        else{
            padding = 2;
        }
                
        int labelWidth = canvas.textRenderer.stringWidth(label);
        
        if(left){
            
            System.out.println(" LAVU");
            
            canvas.menuSprite.setFrame(1);
            // The sprite starts at a negative x, so only its rightmost labelWidth + padding pixels
            // show at the left edge.
            canvas.menuSprite.setPosition(0 - (canvas.buttonWidth - (labelWidth + padding)), ScreenSize.height - canvas.buttonHeight);
            canvas.menuSprite.paint(graphics);

            // Addition binds tighter than the shift, so y is height - (buttonHeight + lineHeight)
            // / 2, which centres the text in the bottom button row.
            canvas.textRenderer.drawString(graphics, 
                    (padding >> 1), 
                    ScreenSize.height - (canvas.buttonHeight + canvas.textRenderer.lineHeight() >> 1), 
                    label);

            
            leftWidth = labelWidth + padding;
        }
        else{
            
            System.out.println(" PRAVU");
            canvas.menuSprite.setFrame(1);
            // For example, width 176 and a 30 px label put the sprite at 126 and the text at 136,
            // leaving 10 px on each side, and rightWidth becomes 50.
            canvas.menuSprite.setPosition(ScreenSize.width - (labelWidth + padding), ScreenSize.height - canvas.buttonHeight);
            canvas.menuSprite.paint(graphics);
            
            canvas.textRenderer.drawString(graphics, 
                    ScreenSize.width - labelWidth - (padding >> 1), 
                    ScreenSize.height - (canvas.buttonHeight + canvas.textRenderer.lineHeight() >> 1), 
                    label);

            

            rightWidth = labelWidth + padding;
        }
    }

    public final void drawLeftLabel(Graphics graphics, String label){
        drawLabel(graphics, label, true);        
    }

    /**
     * When selected, fills a strip from x 1 that is padding - 1 wide and inset 2 px top and
     * bottom. Either way it leaves the colour set for the caller's next drawing: highlight if
     * selected, fill otherwise.
     */
    public final void drawHighlight(Graphics graphics, int y, int padding, int height, boolean selected){
        if(selected){
            graphics.setColor(fillColor);
            graphics.fillRect(1, y + 2, padding - 1, height - 4);
        }

        if(selected){
            graphics.setColor(highlightColor);                  
        }
        else{
            graphics.setColor(fillColor);  
        }
    }

    /**
     * Builds the MenuList only once; after that, calls just repaint and, when show is true, switch
     * the display to the menu. Passing false prepares the menu without showing it.
     */
    public final void showMenu(boolean show){
        
        if(menu == null){

            int top = 10 + canvas.buttonHeight;
            int itemSpacing = 18;
            int left = ScreenSize.width - 56;
            int height = 0;
            // On screens 160 px tall or less, the height is whatever remains below top after the
            // button row; taller screens use height - 100, for example 120 at 220, of which 90 is
            // passed on.
            if(ScreenSize.height <= 160){
                height = ScreenSize.height - canvas.buttonHeight - top;
            }
            else{
                height = ScreenSize.height - 100;
            }
            
            menu = new MenuList("CrupiCrup",
                    this,
                    font, 
                    Math.abs(softLeftKey), 
                    Math.abs(softRightKey), 
                    canvas.modeCount,
                    top + itemSpacing,
                    left,                    
                    height - 30,                    
                    ScreenSize.width,
                    ScreenSize.height
                );

            menu.setItemHeight(37);
            menu.setItemCount(menu.itemCount);
            menu.setSpacing(37);
            // Moves the list down past a title line: 6 px, plus the MainCanvas font height, plus 2
            // px.
            menu.setTop(menu.top + 6 + MainCanvas.font.getHeight() + 2);
        }
                

        
        canvas.repaint();
        
        if(show){
            Display.getDisplay(instance).setCurrent(menu);
            menu.show();            
        }

    }
}
