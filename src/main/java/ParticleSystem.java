import javax.microedition.lcdui.Graphics;

// Class ParticleSystem
public final class ParticleSystem  {
    
    /**
     * Fixed pool of 500 particles held in parallel arrays. The same slot index is used in every
     * array.
     */
    private static boolean[] alive = new boolean[500];
    private static int[] posX = new int[500];
    private static int[] posY = new int[500];
    private static int[] limitY = new int[500];
    private static int[] velX = new int[500];
    private static int[] velY = new int[500];
    private static int[] accX = new int[500];
    private static int[] accY = new int[500];
    private static int[] color = new int[500];
    private static int[] size = new int[500];
    private static int[] life = new int[500];
    private static int[] age = new int[500];
    
    public static int[] palette = new int[6];

    /**
     * Ring cursor used by spawn. It always advances, whether or not the slot was free.
     */
    private static int head = 0;
    private static int tmpSize = 0;

    // reset()
    static final void reset(){
        // Remove all
        alive = new boolean[500];
        
        // Only the alive flags are cleared. The other arrays keep stale values until spawn
        // overwrites them.
        head = 0;
        
        palette = new int[] {
        
            0xD22202,
            0xFFDF00,
            0x4AD202,
            0x02B1D2,
            0xD202B1,
            0x4844F9,
        };
    }
    
    // spawn(int, int, int, int, int, int)
    // Add a particle
    static final void spawn(int x, int y, int maxY, int velocityX, int accelerationX, int c){
    
        // Reuse deceased particle
        if (!alive[head]) {
        
            // Use particle
            alive[head] = true;
            // If the slot at head is still alive, the new particle is dropped, so a busy pool
            // silently loses spawns.
            posX[head] = x;
            posY[head] = y;
            limitY[head] = maxY;
            
            // Velocity
            velX[head] = velocityX;
            // Velocities are in tenths of a pixel per update. -30 moves the particle up 3 pixels
            // on the first update.
            velY[head] = -30;
            
            // Acceleration
            accX[head] = accelerationX;
            // Gravity adds 1 pixel per update to the vertical speed, so the steps are -3, -2, -1,
            // 0, +1 and so on.
            accY[head] = 10;
            
            // Size
            size[head] = 2;
            
            // Color
            color[head] = c;
            
            // Set age
            age[head] = 0;
            
            // Set life
            life[head] = 10;
        }
        
        // Move to next free space
        head++;
        // Wraps after slot 499 back to 0.
        if (head >= 500) {
            head = 0;
        }
    }
    
    // update()
    // Update the particle system
    static final void update(){

        // While effects are off, particles neither move nor age.
        if(!MainCanvas.effectOn){
            return;
        }
    
        // Run for all particles
        for (int i = 0; i < 500; i++) {
            if(alive[i]){
            
                // Kill off old particles
                if (life[i] <= 0) {
                    // A particle dies on the update after its life reaches 0. With a life of 10 it
                    // moves at most 10 times.
                    alive[i] = false;
                }
                else{
                
                    // Age the particle
                    life[i]--;
                    
                    // Case: Movement
                    if (posY[i] < limitY[i]) {
                    
                        // Apply forces and velocities
                        posX[i] += velX[i] / 10;
                        // Integer division truncates toward zero, so a velocity between -9 and 9
                        // moves nothing.
                        posY[i] += velY[i] / 10;
                        velX[i] += accX[i];
                        velY[i] += accY[i];
                        
                    }
                    
                    // Case: Rest at bottom
                    else {
                        // A step can pass limitY. The particle is pulled back to limitY on the
                        // next update and stays there.
                        posY[i] = limitY[i];
                    }
                }
            }
        }
    }
   
    // render(Graphics)
    // Draw the particle system
    static final void render(Graphics g){
        
        if(!MainCanvas.effectOn){
            return;
        }

        // Run for all particles
        for (int i = 0; i < 500; i++) {
            if(alive[i]){
            
                // Draw each particle
                tmpSize = size[i] >> 1;
                g.setColor(color[i]);
                // Draws a size-by-size square centred on the particle. For size 2 it starts one
                // pixel up and left.
                g.fillRect(posX[i] - tmpSize, posY[i] - tmpSize, size[i], size[i]);
                
            }
        }
    }

}
