/*
 * Keeps three in-memory save slots, numbered 1 to 3 and held in the A, B and C fields. Each slot
 * holds a copy of the 169-entry board arrays plus timer, turn count, bugs cleared, level, score
 * and total score. snapshot copies live GameBoard and canvas state into a slot, restoreSnapshot
 * copies it back, and resetState marks a slot empty with UNSET. writeState and readState serialize
 * all three slots in one fixed order, and saveGame and loadGame move that byte image to and from a
 * single-record RMS store named by the argument.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// Class SaveData
// Used to store game state
public final class SaveData {

    /**
     * Marker that resetState writes into every field of a cleared slot.
     */
    private static int UNSET = -9999;
    
    /**
     * Slot 1's copies of GameBoard.levels.cells, cellValues and pendingValues, one entry per board
     * cell.
     */
    private static int[] cellsA = new int[169];
    private static int[] valuesA = new int[169];
    private static int[] pendingA = new int[169];
    /**
     * Set by snapshot and cleared by resetState; restoreSnapshot never checks it, so callers must
     * test it first.
     */
    public static boolean hasSnapshotA = false;
    /**
     * Taken from canvas.elapsedTime; this field is a long, unlike the other counters.
     */
    private static long timerA = 0;
    private static int turnsA = 0;
    private static int bugsClearedA = 0;
    private static int levelA = 0;
    private static int scoreA = 0;
    private static int totalScoreA = 0;
    
    /**
     * Slot 2 repeats slot 1's layout field for field.
     */
    private static int[] cellsB = new int[169];
    private static int[] valuesB = new int[169];
    private static int[] pendingB = new int[169];
    public static boolean hasSnapshotB = false;
    private static long timerB = 0;
    private static int turnsB = 0;
    private static int bugsClearedB = 0;
    private static int levelB = 0;
    private static int scoreB = 0;
    private static int totalScoreB = 0;
    
    /**
     * Slot 3 repeats slot 1's layout field for field.
     */
    private static int[] cellsC = new int[169];
    private static int[] valuesC = new int[169];
    private static int[] pendingC = new int[169];
    public static boolean hasSnapshotC = false;
    private static long timerC = 0;
    private static int turnsC = 0;
    private static int bugsClearedC = 0;
    private static int levelC = 0;
    private static int scoreC = 0;
    private static int totalScoreC = 0;

    // RMS Record Store
    private static RecordStore store = null;

    /**
     * Copies the live board and counters into slot 1, 2 or 3. Any other slot number does nothing,
     * and an existing snapshot in that slot is overwritten.
     */
    public static void snapshot(int slot){
        
        System.out.println("UPDATING MODE : " + slot);
        
        // Case: Slot A
        if(slot == 1){
            // Remember list
            for (int i = 0; i < 169; i++) {
                // Cells are read from a byte array but stored as ints; restoreSnapshot casts them
                // back.
                cellsA[i] = GameBoard.levels.cells[i];
                valuesA[i] = GameBoard.cellValues[i];
                pendingA[i] = GameBoard.pendingValues[i];
            }
                
            hasSnapshotA = true;
            timerA = GameMidlet.canvas.elapsedTime;
            turnsA = GameMidlet.canvas.turnCount;
            bugsClearedA = GameMidlet.canvas.bugsCleared;
            levelA = GameBoard.level;
            scoreA = GameBoard.score;
            totalScoreA = MainCanvas.totalScore;
        }
        
        // Case: Slot B
        else if(slot == 2){
            // Remember list
            for (int i = 0; i < 169; i++) {
                cellsB[i] = GameBoard.levels.cells[i];
                valuesB[i] = GameBoard.cellValues[i];
                pendingB[i] = GameBoard.pendingValues[i];
            }
                
            hasSnapshotB = true;
            timerB = GameMidlet.canvas.elapsedTime;
            turnsB = GameMidlet.canvas.turnCount;
            bugsClearedB = GameMidlet.canvas.bugsCleared;
            levelB = GameBoard.level;
            scoreB = GameBoard.score;
            totalScoreB = MainCanvas.totalScore;
        }
        
        // Case: Slot C
        else if(slot == 3){
            // Remember list
            for (int i = 0; i < 169; i++) {
                cellsC[i] = GameBoard.levels.cells[i];
                valuesC[i] = GameBoard.cellValues[i];
                pendingC[i] = GameBoard.pendingValues[i];
            }
                
            hasSnapshotC = true;
            timerC = GameMidlet.canvas.elapsedTime;
            turnsC = GameMidlet.canvas.turnCount;
            bugsClearedC = GameMidlet.canvas.bugsCleared;
            levelC = GameBoard.level;
            scoreC = GameBoard.score;
            totalScoreC = MainCanvas.totalScore;
        }

    }
    
    /**
     * Fills every field of the chosen slot with UNSET and clears its flag. Slot numbers other than
     * 1 to 3 are ignored.
     */
    public static void resetState(int slot){
        
        System.out.println("UPDATING MODE : " + slot);
        
        // Case: Slot A
        if(slot == 1){
            // Clear list
            for (int i = 0; i < 169; i++) {
                cellsA[i] = UNSET;
                valuesA[i] = UNSET;
                pendingA[i] = UNSET;
            }
                
            hasSnapshotA = false;
            timerA = UNSET;
            turnsA = UNSET;
            bugsClearedA = UNSET;
            levelA = UNSET;
            scoreA = UNSET;
            totalScoreA = UNSET;
        }
        
        // Case: Slot B
        else if(slot == 2){
            // Clear list
            for (int i = 0; i < 169; i++) {
                cellsB[i] = UNSET;
                valuesB[i] = UNSET;
                pendingB[i] = UNSET;
            }
                
            hasSnapshotB = false;
            timerB = UNSET;
            turnsB = UNSET;
            bugsClearedB = UNSET;
            levelB = UNSET;
            scoreB = UNSET;
            totalScoreB = UNSET;
        }
        
        // Case: Slot C
        else if(slot == 3){
            // Clear list
            for (int i = 0; i < 169; i++) {
                cellsC[i] = UNSET;
                valuesC[i] = UNSET;
                pendingC[i] = UNSET;
            }
                
            hasSnapshotC = false;
            timerC = UNSET;
            turnsC = UNSET;
            bugsClearedC = UNSET;
            levelC = UNSET;
            scoreC = UNSET;
            totalScoreC = UNSET;
        }

    }
    
    /**
     * Copies a slot back into GameBoard and the canvas without checking hasSnapshot. A slot that
     * was reset would load -9999 into the counters, and each cell would become -15, the low byte
     * of -9999.
     */
    public static void restoreSnapshot(int slot){
        
        System.out.println("LOADING MODE : " + slot);
        
        if(slot == 1){
            
            // Restore list
            for (int i = 0; i < 169; i++) {
                // The byte cast keeps only the low 8 bits of each stored cell value.
                GameBoard.levels.cells[i] = (byte)cellsA[i];
                GameBoard.cellValues[i] = valuesA[i];
                GameBoard.pendingValues[i] = pendingA[i];
            }
                
            GameMidlet.canvas.elapsedTime = timerA;
            GameMidlet.canvas.turnCount = turnsA;
            GameMidlet.canvas.bugsCleared = bugsClearedA;
            GameBoard.level = levelA;
            GameBoard.score = scoreA;
            MainCanvas.totalScore = totalScoreA;
        }
        else if(slot == 2){
        // Restore list
            for (int i = 0; i < 169; i++) {
                GameBoard.levels.cells[i] = (byte)cellsB[i];
                GameBoard.cellValues[i] = valuesB[i];
                GameBoard.pendingValues[i] = pendingB[i];
            }
                
            GameMidlet.canvas.elapsedTime = timerB;
            GameMidlet.canvas.turnCount = turnsB;
            GameMidlet.canvas.bugsCleared = bugsClearedB;
            GameBoard.level = levelB;
            GameBoard.score = scoreB;
            MainCanvas.totalScore = totalScoreB;
        }
        else if(slot == 3){
        // Restore list
            for (int i = 0; i < 169; i++) {
                GameBoard.levels.cells[i] = (byte)cellsC[i];
                GameBoard.cellValues[i] = valuesC[i];
                GameBoard.pendingValues[i] = pendingC[i];
            }
                
            GameMidlet.canvas.elapsedTime = timerC;
            GameMidlet.canvas.turnCount = turnsC;
            GameMidlet.canvas.bugsCleared = bugsClearedC;
            GameBoard.level = levelC;
            GameBoard.score = scoreC;
            MainCanvas.totalScore = totalScoreC;

        }
    }

    // Save game
    private static void writeState(DataOutputStream data){

        // Writes slot 1, then 2, then 3, each as 169 triples of ints followed by the flag, the
        // long timer and five ints. That is 2057 bytes per slot and 6171 bytes in all; readState
        // must read in exactly this order.
        System.out.println("saveGame(data) - in");
        try{
        
            // Save list
            for (int i = 0; i < 169; i++) {
                // Values are interleaved cell by cell (cell, value, pending) rather than written
                // array by array.
                data.writeInt(cellsA[i]);
                data.writeInt(valuesA[i]);
                data.writeInt(pendingA[i]);
            }
                
            data.writeBoolean(hasSnapshotA);
            data.writeLong(timerA);
            data.writeInt(turnsA);
            data.writeInt(bugsClearedA);
            data.writeInt(levelA);
            data.writeInt(scoreA);
            data.writeInt(totalScoreA);
            
            // Save list
            for (int i = 0; i < 169; i++) {
                data.writeInt(cellsB[i]);
                data.writeInt(valuesB[i]);
                data.writeInt(pendingB[i]);
            }
                
            data.writeBoolean(hasSnapshotB);
            data.writeLong(timerB);
            data.writeInt(turnsB);
            data.writeInt(bugsClearedB);
            data.writeInt(levelB);
            data.writeInt(scoreB);
            data.writeInt(totalScoreB);
            
            // Save list
            for (int i = 0; i < 169; i++) {
                data.writeInt(cellsC[i]);
                data.writeInt(valuesC[i]);
                data.writeInt(pendingC[i]);
            }
                
            data.writeBoolean(hasSnapshotC);
            data.writeLong(timerC);
            data.writeInt(turnsC);
            data.writeInt(bugsClearedC);
            data.writeInt(levelC);
            data.writeInt(scoreC);
            data.writeInt(totalScoreC);
        }
        
        // Case: Error
        catch(Exception e){
          // A write error is only logged, so the stream may hold a partial image that is still
          // stored by the caller.
          System.out.println("Error saveGame: " + e);
        }
        System.out.println("saveGame(data) - out");
    }

    // saveGame(String)
    // Save state to RMS
    public final void saveGame(String name){
        System.out.println("saveGame() - in");
        // Deleting first means the new store holds exactly one record, which is what loadGame
        // reads.
        deleteSave(name);

        try {
            // Open RMS
            store = RecordStore.openRecordStore(name, true);
            
            // Prepare to write data
            ByteArrayOutputStream rawData = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(rawData);
  

            // The == operator compares references, so this branch runs only when the caller passes
            // the same interned "B" string. For "A" or any other name, an empty record is stored.
            if  (name == "B") {
                writeState(data);
            }             
            else if  (name == "A") {
            
                System.out.println("saveGame(data) - in");
                
                System.out.println("saveGame(data) - out");
            }

            // Write data
            store.addRecord(rawData.toByteArray(), 0, rawData.toByteArray().length);
            // The finally block closes the store again; any exception from that second close is
            // ignored.
            store.closeRecordStore();
        }
        
        // Case: Error
        catch (Exception err) {
        
            System.out.println(err.toString());
            // On failure the half-written store is deleted, so canLoadGame will report no save.
            deleteSave(name);  
        }
        
        // Clean up
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception ex) {
                }
            }
        }
        System.out.println("saveGame() - out");
    }
    
    // deleteSave(String)
    private static void deleteSave(String name) {
        System.out.println("deleteSavedGame(boolean) - in");
        
        // Clean up
        try {
            // Deleting a store that does not exist throws; the exception is logged and otherwise
            // ignored.
            RecordStore.deleteRecordStore(name);
        }
        catch(Exception err){
        
            System.out.println(err.toString());
        }
        
        System.out.println("deleteSavedGame(boolean) - out");
    }

    // Load game
    private static void readState(DataInputStream data){
        System.out.println("loadGame(data) - in");
        // Reads the three slots in the same order and with the same types writeState used.
        try {
            
            // Read list
            for (int i = 0; i < 169; i++) {
                cellsA[i] = data.readInt();
                valuesA[i] = data.readInt();
                pendingA[i] = data.readInt();
            }
                
            // If the record is shorter than expected, reading stops at the exception. Fields read
            // so far keep their new values and the rest keep their old ones.
            hasSnapshotA = data.readBoolean();
            timerA = data.readLong();
            turnsA = data.readInt();
            bugsClearedA = data.readInt();
            levelA = data.readInt();
            scoreA = data.readInt();
            totalScoreA = data.readInt();
            
            // Read list
            for (int i = 0; i < 169; i++) {
                cellsB[i] = data.readInt();
                valuesB[i] = data.readInt();
                pendingB[i] = data.readInt();
            }
                
            hasSnapshotB = data.readBoolean();
            timerB = data.readLong();
            turnsB = data.readInt();
            bugsClearedB = data.readInt();
            levelB = data.readInt();
            scoreB = data.readInt();
            totalScoreB = data.readInt();
            
            // Read list
            for (int i = 0; i < 169; i++) {
                cellsC[i] = data.readInt();
                valuesC[i] = data.readInt();
                pendingC[i] = data.readInt();
            }
                
            hasSnapshotC = data.readBoolean();
            timerC = data.readLong();
            turnsC = data.readInt();
            bugsClearedC = data.readInt();
            levelC = data.readInt();
            scoreC = data.readInt();
            totalScoreC = data.readInt();
        }   
        // Case: Error
        catch (Exception err) {
            System.out.println("error loadGame: " + err);
        }
        System.out.println("loadGame(data) - out");
    }
    
    // loadGame(String)
    // Load game from RMS
    public final void loadGame(String name){
        // An instance method like saveGame, so callers need a SaveData object, unlike the static
        // snapshot methods.
        System.out.println("loadGame() - in");
        
        try{
        
            // Open RMS
            store = RecordStore.openRecordStore(name, false);
            // Takes the first enumerated record; saveGame guarantees there is only one.
            int id = store.enumerateRecords(null, null, false).nextRecordId();
            
            // Read from RMS
            byte[] rawData = store.getRecord(id);
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(rawData));
            

            // The same reference comparison as in saveGame applies: only the interned "B" string
            // deserializes into the slots.
            if  (name == "B") {
            
                // Read game
                readState(data);
            }
            else if  (name == "A") {
                System.out.println("loadGame(data) - in");
                System.out.println("loadGame(data) - out");
            }

            // Clean up
            store.closeRecordStore();
        }  
        
        // Case: Error
        catch (Exception err) {
            System.out.println(err.toString());
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception ex) {
                }
            }
        }
        System.out.println("loadGame() - out");
    }
    
    // canLoadGame(String)
    // Can we load?
    public static boolean canLoadGame(String name){
    
        System.out.println("canLoadGame() - in");
        
        // Open RMS
        boolean success = false;
        try {
            // Opening without create throws for a missing store, and the catch block turns that
            // into false.
            store = RecordStore.openRecordStore(name, false);
            
            // Check number of records
            success = (store.enumerateRecords(null, null, false).numRecords() > 0);
            store.closeRecordStore();
            // Clearing store here keeps the check below from closing the store a second time.
            store = null; 
            System.gc();
        }
        catch (Exception e) {
            
            // Assume failure
            success = false;
        }
        // Closes the store when an exception happened after it was opened.
        if (store != null) {
            try {
                store.closeRecordStore();
            }
            catch (Exception ex) {
            }
        }
        store = null;
        System.gc();
        
        System.out.println("canLoadGame() - out");
        return success;
    }   

    
    
}
