import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// Class SaveData
// Used to store game state
public final class SaveData {

    private static int UNSET = -9999;
    
    private static int[] boardA1 = new int[169];
    private static int[] boardA2 = new int[169];
    private static int[] boardA3 = new int[169];
    public static boolean hasSnapshotA = false;
    private static long timerA = 0;
    private static int scoreA = 0;
    private static int livesA = 0;
    private static int valueA = 0;
    private static int levelA = 0;
    private static int speedA = 0;
    
    private static int[] boardB1 = new int[169];
    private static int[] boardB2 = new int[169];
    private static int[] boardB3 = new int[169];
    public static boolean hasSnapshotB = false;
    private static long timerB = 0;
    private static int scoreB = 0;
    private static int livesB = 0;
    private static int valueB = 0;
    private static int levelB = 0;
    private static int speedB = 0;
    
    private static int[] boardC1 = new int[169];
    private static int[] boardC2 = new int[169];
    private static int[] boardC3 = new int[169];
    public static boolean hasSnapshotC = false;
    private static long timerC = 0;
    private static int scoreC = 0;
    private static int livesC = 0;
    private static int valueC = 0;
    private static int levelC = 0;
    private static int speedC = 0;

    // RMS Record Store
    private static RecordStore store = null;

    public static void snapshot(int slot){
        
        System.out.println("UPDATING MODE : " + slot);
        
        // Case: Slot A
        if(slot == 1){
            // Remember list
            for (int i = 0; i < 169; i++) {
                boardA1[i] = GameBoard.levels.cells[i];
                boardA2[i] = GameBoard.cellValues[i];
                boardA3[i] = GameBoard.pendingValues[i];
            }
                
            hasSnapshotA = true;
            timerA = GameMidlet.canvas.elapsedTime;
            scoreA = GameMidlet.canvas.turnCount;
            livesA = GameMidlet.canvas.movesMade;
            valueA = GameBoard.level;
            levelA = GameBoard.score;
            speedA = MainCanvas.totalScore;
        }
        
        // Case: Slot B
        else if(slot == 2){
            // Remember list
            for (int i = 0; i < 169; i++) {
                boardB1[i] = GameBoard.levels.cells[i];
                boardB2[i] = GameBoard.cellValues[i];
                boardB3[i] = GameBoard.pendingValues[i];
            }
                
            hasSnapshotB = true;
            timerB = GameMidlet.canvas.elapsedTime;
            scoreB = GameMidlet.canvas.turnCount;
            livesB = GameMidlet.canvas.movesMade;
            valueB = GameBoard.level;
            levelB = GameBoard.score;
            speedB = MainCanvas.totalScore;
        }
        
        // Case: Slot C
        else if(slot == 3){
            // Remember list
            for (int i = 0; i < 169; i++) {
                boardC1[i] = GameBoard.levels.cells[i];
                boardC2[i] = GameBoard.cellValues[i];
                boardC3[i] = GameBoard.pendingValues[i];
            }
                
            hasSnapshotC = true;
            timerC = GameMidlet.canvas.elapsedTime;
            scoreC = GameMidlet.canvas.turnCount;
            livesC = GameMidlet.canvas.movesMade;
            valueC = GameBoard.level;
            levelC = GameBoard.score;
            speedC = MainCanvas.totalScore;
        }

    }
    
    public static void resetState(int slot){
        
        System.out.println("UPDATING MODE : " + slot);
        
        // Case: Slot A
        if(slot == 1){
            // Clear list
            for (int i = 0; i < 169; i++) {
                boardA1[i] = UNSET;
                boardA2[i] = UNSET;
                boardA3[i] = UNSET;
            }
                
            hasSnapshotA = false;
            timerA = UNSET;
            scoreA = UNSET;
            livesA = UNSET;
            valueA = UNSET;
            levelA = UNSET;
            speedA = UNSET;
        }
        
        // Case: Slot B
        else if(slot == 2){
            // Clear list
            for (int i = 0; i < 169; i++) {
                boardB1[i] = UNSET;
                boardB2[i] = UNSET;
                boardB3[i] = UNSET;
            }
                
            hasSnapshotB = false;
            timerB = UNSET;
            scoreB = UNSET;
            livesB = UNSET;
            valueB = UNSET;
            levelB = UNSET;
            speedB = UNSET;
        }
        
        // Case: Slot C
        else if(slot == 3){
            // Clear list
            for (int i = 0; i < 169; i++) {
                boardC1[i] = UNSET;
                boardC2[i] = UNSET;
                boardC3[i] = UNSET;
            }
                
            hasSnapshotC = false;
            timerC = UNSET;
            scoreC = UNSET;
            livesC = UNSET;
            valueC = UNSET;
            levelC = UNSET;
            speedC = UNSET;
        }

    }
    
    public static void restoreSnapshot(int slot){
        
        System.out.println("LOADING MODE : " + slot);
        
        if(slot == 1){
            
            // Restore list
            for (int i = 0; i < 169; i++) {
                GameBoard.levels.cells[i] = (byte)boardA1[i];
                GameBoard.cellValues[i] = (byte)boardA2[i];
                GameBoard.pendingValues[i] = (byte)boardA3[i];
            }
                
            GameMidlet.canvas.elapsedTime = timerA;
            GameMidlet.canvas.turnCount = scoreA;
            GameMidlet.canvas.movesMade = livesA;
            GameBoard.level = valueA;
            GameBoard.score = levelA;
            MainCanvas.totalScore = speedA;
        }
        else if(slot == 2){
        // Restore list
            for (int i = 0; i < 169; i++) {
                GameBoard.levels.cells[i] = (byte)boardB1[i];
                GameBoard.cellValues[i] = (byte)boardB2[i];
                GameBoard.pendingValues[i] = (byte)boardB3[i];
            }
                
            GameMidlet.canvas.elapsedTime = timerB;
            GameMidlet.canvas.turnCount = scoreB;
            GameMidlet.canvas.movesMade = livesB;
            GameBoard.level = valueB;
            GameBoard.score = levelB;
            MainCanvas.totalScore = speedB;
        }
        else if(slot == 3){
        // Restore list
            for (int i = 0; i < 169; i++) {
                GameBoard.levels.cells[i] = (byte)boardC1[i];
                GameBoard.cellValues[i] = (byte)boardC2[i];
                GameBoard.pendingValues[i] = (byte)boardC3[i];
            }
                
            GameMidlet.canvas.elapsedTime = timerC;
            GameMidlet.canvas.turnCount = scoreC;
            GameMidlet.canvas.movesMade = livesC;
            GameBoard.level = valueC;
            GameBoard.score = levelC;
            MainCanvas.totalScore = speedC;

        }
    }

    // Save game
    private static void writeState(DataOutputStream data){

        System.out.println("saveGame(data) - in");
        try{
        
            // Save list
            for (int i = 0; i < 169; i++) {
                data.writeInt(boardA1[i]);
                data.writeInt(boardA2[i]);
                data.writeInt(boardA3[i]);
            }
                
            data.writeBoolean(hasSnapshotA);
            data.writeLong(timerA);
            data.writeInt(scoreA);
            data.writeInt(livesA);
            data.writeInt(valueA);
            data.writeInt(levelA);
            data.writeInt(speedA);
            
            // Save list
            for (int i = 0; i < 169; i++) {
                data.writeInt(boardB1[i]);
                data.writeInt(boardB2[i]);
                data.writeInt(boardB3[i]);
            }
                
            data.writeBoolean(hasSnapshotB);
            data.writeLong(timerB);
            data.writeInt(scoreB);
            data.writeInt(livesB);
            data.writeInt(valueB);
            data.writeInt(levelB);
            data.writeInt(speedB);
            
            // Save list
            for (int i = 0; i < 169; i++) {
                data.writeInt(boardC1[i]);
                data.writeInt(boardC2[i]);
                data.writeInt(boardC3[i]);
            }
                
            data.writeBoolean(hasSnapshotC);
            data.writeLong(timerC);
            data.writeInt(scoreC);
            data.writeInt(livesC);
            data.writeInt(valueC);
            data.writeInt(levelC);
            data.writeInt(speedC);
        }
        
        // Case: Error
        catch(Exception e){
          System.out.println("Error saveGame: " + e);
        }
        System.out.println("saveGame(data) - out");
    }

    // saveGame2(String)
    // Save state to RMS
    public final void saveGame2(String name){
        System.out.println("saveGame() - in");
        deleteSave(name);

        try {
            // Open RMS
            store = RecordStore.openRecordStore(name, true);
            
            // Prepare to write data
            ByteArrayOutputStream rawData = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(rawData);
  

            if  (name == "B") {
                writeState(data);
            }             
            else if  (name == "A") {
            
                System.out.println("saveGame(data) - in");
                
                System.out.println("saveGame(data) - out");
            }

            // Write data
            store.addRecord(rawData.toByteArray(), 0, rawData.toByteArray().length);
            store.closeRecordStore();
        }
        
        // Case: Error
        catch (Exception err) {
        
            System.out.println(err.toString());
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
        try {
            
            // Read list
            for (int i = 0; i < 169; i++) {
                boardA1[i] = data.readInt();
                boardA2[i] = data.readInt();
                boardA3[i] = data.readInt();
            }
                
            hasSnapshotA = data.readBoolean();
            timerA = data.readLong();
            scoreA = data.readInt();
            livesA = data.readInt();
            valueA = data.readInt();
            levelA = data.readInt();
            speedA = data.readInt();
            
            // Read list
            for (int i = 0; i < 169; i++) {
                boardB1[i] = data.readInt();
                boardB2[i] = data.readInt();
                boardB3[i] = data.readInt();
            }
                
            hasSnapshotB = data.readBoolean();
            timerB = data.readLong();
            scoreB = data.readInt();
            livesB = data.readInt();
            valueB = data.readInt();
            levelB = data.readInt();
            speedB = data.readInt();
            
            // Read list
            for (int i = 0; i < 169; i++) {
                boardC1[i] = data.readInt();
                boardC2[i] = data.readInt();
                boardC3[i] = data.readInt();
            }
                
            hasSnapshotC = data.readBoolean();
            timerC = data.readLong();
            scoreC = data.readInt();
            livesC = data.readInt();
            valueC = data.readInt();
            levelC = data.readInt();
            speedC = data.readInt();
        }   
        // Case: Error
        catch (Exception err) {
            System.out.println("error loadGame: " + err);
        }
        System.out.println("loadGame(data) - out");
    }
    
    // loadGame2(String)
    // Load game from RMS
    public final void loadGame2(String name){
        System.out.println("loadGame() - in");
        
        try{
        
            // Open RMS
            store = RecordStore.openRecordStore(name, false);
            int id = store.enumerateRecords(null, null, false).nextRecordId();
            
            // Read from RMS
            byte[] rawData = store.getRecord(id);
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(rawData));
            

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
    
    // canLoadGame2(String)
    // Can we load?
    public static boolean canLoadGame2(String name){
    
        System.out.println("canLoadGame() - in");
        
        // Open RMS
        boolean success = false;
        try {
            store = RecordStore.openRecordStore(name, false);
            
            // Check number of records
            success = (store.enumerateRecords(null, null, false).numRecords() > 0);
            store.closeRecordStore();
            store = null; 
            System.gc();
        }
        catch (Exception e) {
            
            // Assume failure
            success = false;
        }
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
