import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Class SoundPlayer
// Wrapper for sound playback
public final class SoundPlayer {

    /**
     * Number of playback channels. Each channel plays at most one sound at a time.
     */
    private int count;
    private byte[] channelIds;
    private boolean enabled = true;
    private Player[] players;
    private boolean loaded;
    /**
     * Per-channel volume, 0 to 100, defaulting to 100. A channel at 0 is skipped by playSound.
     */
    private int[] volumes;
    private Player[] activePlayers;
    /**
     * Index of the sound owning each channel, or -1 for none.
     */
    private int[] activeIds;

    // SoundPlayer(int)
    // Construct sounds
    public SoundPlayer(int n) {

        // Remember how many channels
        count = n;

        // Initialize arrays to store details for each channel
        volumes = new int[n];
        activePlayers = new Player[n];
        activeIds = new int[n];
        

        // Run for each channel in turn
        for (int i = 0; i < n; i++) {
            
            // Set default volume
            volumes[i] = 100;
            
            // No active id
            activeIds[i] = -1;
        }
    }
    
    // createPlayer(Player, String, int)
    // Create a standard player
    private Player createPlayer(Player player, String filename, int type){
    
        InputStream file = null;
        try {
            // Open sound file
            file = getClass().getResourceAsStream(filename);
            // The index comes from the sound's types entry: 0 is MIDI, 1 is WAV.
            player = Manager.createPlayer(file, MIME_TYPES[type]);
            player.realize();
            
            // Assume success
            return player;
        }
        
        // Case: Error
        catch (Throwable ex) {
        
            // Clean up
            if (player != null) {
                player.close();
            }
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Throwable e) {
            }
            // A sound that fails to load stays null. playSound then returns false for it.
            return null;
        }
    }

    // MIME_TYPES
    // Types of sound, MIDIs or WAVs
    private static final String[] MIME_TYPES = {
        "audio/midi",
        "audio/x-wav"
    };
    
    // loadSounds(String[], byte[], byte[])
    // Load all sounds
    public final boolean loadSounds(String[] names, byte[] types, byte[] ids) {
        int i;
        int ch;
        
        // Check if we've already loaded sounds
        if (loaded) {
        
            // Unload all sounds
            for (i = 0; i < channelIds.length; i++) {
              
                // Identify channel for sound
                ch = ((channelIds[i] & 1) == 0) ? 0 : 1;
                
                // We're currently using this sound
                if (activeIds[ch] == i) {
                    // Before the old players are closed, any channel still playing one of them is
                    // stopped.
                    activeIds[ch] = -1;
                    stopChannel(ch);
                }
                // Close the sound's player, if it was created
                if (players[i] != null) {
                    players[i].close();                  
                }
                
                // We no longer have the sound on this channel
                players[i] = null;
            }
            channelIds = null;
            loaded = false;
        }

        // Remember channels we're using
        channelIds = ids;

        // Create players for each sound
        players = new Player[names.length];
        
        // Run for each sound name
        for (i = 0; i < names.length; i++) {
            String filename = names[i];
            int type = types[i];
            
            // Open sound file
            players[i] = createPlayer(players[i], filename, type);
        }
        
        // Assume success
        loaded = true;
        // Returns true even when some players failed to load.
        return true;
    }

    // playSound(int, int)
    // Play a sound
    public final boolean playSound(int toneIndex, int loop) {
        // A return of true covers the cases of muted, disabled or zero volume. It is false only
        // when the player is missing or fails to start. Each channel's owner is given by the low
        // bit of the sound's channel id.
        int ch;

        if(!MainCanvas.musicOn){
            return true;
        }

        // Make sure we're ready to do this
        if (!enabled || !loaded) {
            return true;
        }

        // Identify channel for sound
        ch = ((channelIds[toneIndex] & 1) == 0) ? 0 : 1;

        // Listen to channel limit
        if (volumes[ch] == 0) {
            return true;
        }

        // Remembering to enable or disable looping and restart playback
        // Case: New sound required
        if (activeIds[ch] != toneIndex) {

            // End previous sound
            stopChannel(ch);

            // Start new sound
            activePlayers[ch] = players[toneIndex];
            
        }
        
        // Case: Current sound
        else {

            // Replaying the same sound stops it and rewinds it instead of starting a second copy.
            try {
            
                // Rewind this sound before playing again
                activePlayers[ch].stop();
                // A negative media time is treated as zero by the player, which rewinds to the
                // start.
                activePlayers[ch].setMediaTime(-1L);
            }

            // Case: Error
            catch (Throwable ex) {
            }
        }
        // Null when that sound failed to load.
        if (activePlayers[ch] == null) {
            return false;
        }

        // Set loop mode
        activePlayers[ch].setLoopCount(loop);
        // Play sound
        try {

            // Load sound
            activePlayers[ch].prefetch();
            
            // Change volume
            VolumeControl vol = null;
            // The stored channel volume is reapplied on every play.
            if ((vol = (VolumeControl) activePlayers[ch].getControl("VolumeControl")) != null) {
                vol.setLevel(volumes[ch]);
            }
            
            // Start playing
            activePlayers[ch].start();
        } 
        // Case: Error
        catch (Throwable ex) {
            // The failed player stays in activePlayers, but the channel no longer claims a sound.
            activeIds[ch] = -1;
            return false;
        }
        // Remember sound
        activeIds[ch] = toneIndex;
        
        // Assume success
        return true;
    }

    // stopAll()
    // Stop all sound
    public final void stopAll() {

        // Run for all channels
        for (int i = 0; i < count; i++) {
            stopChannel(i);
        }
    }
    
    // stopChannel(int)
    // Stop sound
    private void stopChannel(int ch) {
    
        if (activePlayers[ch] == null) {
            return;
        }
        
        int state;
        try {
            // Only prefetched or started players need stopping. The player is not closed, so it
            // stays in players for reuse.
            if (((state = activePlayers[ch].getState()) == Player.PREFETCHED) || (state == Player.STARTED)) {
                activePlayers[ch].stop();
            }
        } catch (Throwable ex) {
        }
        activePlayers[ch] = null;
        activeIds[ch] = -1;
    }
    
    // setMusicVolume(int)
    // Set music volume
    public final void setMusicVolume(int vol){
        // The value is remembered for later plays on channel 0. It is applied at once only if
        // channel 0 is playing now.
        volumes[0] = vol;
        
        // Apply to the music player if it is playing
        Player player = activePlayers[0];
        VolumeControl control = null;
        if ((player != null) && 
                (player.getState() == Player.STARTED) && 
                ((control = (VolumeControl) player.getControl("VolumeControl")) != null)) {

            control.setLevel(volumes[0]);
        }
    }
}
