import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class TopScoreTest {

    // Top score shows each mode's table, left and right switch modes, the right soft key goes back;
    // the tables are read again from RMS by the next list
    @Test
    public void topScoreShowsEachModeAndSurvivesARestart() {
        MenuList menu = Phone.openTopScore();
        assertEquals(2, menu.state);
        assertEquals(0, menu.selected);
        // Left at the first mode does not wrap round.
        menu.keyPressed(Phone.LEFT);
        assertEquals(0, menu.selected);
        menu.keyPressed(Phone.RIGHT);
        menu.keyPressed(Phone.RIGHT);
        menu.keyPressed(Phone.RIGHT);
        // Three presses to the right stop at mode 2, the last one.
        assertEquals(2, menu.selected);
        menu.keyPressed(Phone.LEFT);
        assertEquals(1, menu.selected);
        menu.mode = 1;
        menu.insert(300);
        menu.keyPressed(Phone.SOFT_RIGHT);
        assertEquals(3, Phone.canvas.state);
        // Tells the canvas it is visible again, as the phone would.
        Phone.shown(Phone.canvas);

        MenuList next = Phone.openTopScore();
        assertNotSame(menu, next);
        // A new list reads the tables from RMS, so the 300 inserted in mode 1 is still there.
        assertEquals(300, ((int[][]) Phone.get(next, "scores"))[1][0]);
        next.keyPressed(Phone.SOFT_RIGHT);
        Phone.shown(Phone.canvas);
    }

    // A score qualifies only above the lowest of a full table; equal scores keep the earlier one first
    @Test
    public void qualifiesAndInsertAtTheEdges() {
        Phone.mainMenu();
        GameMidlet.instance.showMenu(false);
        MenuList menu = GameMidlet.menu;
        menu.mode = 2;
        // An empty table does not take a zero score.
        assertFalse(menu.qualifies(0));
        menu.insert(100);
        menu.insert(300);
        menu.insert(200);
        int[] table = ((int[][]) Phone.get(menu, "scores"))[2];
        assertEquals(300, table[0]);
        assertEquals(200, table[1]);
        assertEquals(100, table[2]);
        assertFalse(menu.qualifies(50));
        // A score equal to the lowest of a full table does not qualify.
        assertFalse(menu.qualifies(100));
        assertTrue(menu.qualifies(101));

        // The new 200 goes after the existing 200 and pushes out 100. The 300, 200, 100 table
        // becomes 300, 200, 200.
        menu.insert(200);
        assertEquals(200, table[2]);
        assertEquals(2, ((Integer) Phone.get(menu, "highlighted")).intValue());
        menu.insert(400);
        assertEquals(400, table[0]);
        assertEquals(300, table[1]);
        assertEquals(200, table[2]);
        assertEquals(0, ((Integer) Phone.get(menu, "highlighted")).intValue());
        // After an insert the list is in state 0, and selected follows the mode.
        assertEquals(0, menu.state);
        assertEquals(2, menu.selected);
        // Closes the menu so the next test starts from the canvas.
        GameMidlet.instance.closeMenu();
    }
}
