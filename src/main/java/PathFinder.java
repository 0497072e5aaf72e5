// Class PathFinder
// Shortest path between two cells of the board over the free cells of GameBoard.blockedGrid
public final class PathFinder {

    // Index of the last cell written into xs and ys
    public int length = 0;
    public int[] xs = new int[171];
    public int[] ys = new int[171];
    // "" when no path was found
    public String status = "";

    // find(int, int, int, int)
    // Write the path after length: the destination first, the cell next to the start last
    public final void find(int fromCol, int fromRow, int toCol, int toRow) {
        // Cell each cell was reached from, by a breadth-first search from the start
        int[] cameFrom = new int[169];
        int[] queue = new int[169];
        int head = 0;
        int tail = 0;
        for (int i = 0; i < 169; i++) {
            cameFrom[i] = -1;
        }
        int start = fromRow * 13 + fromCol;
        int target = toRow * 13 + toCol;
        cameFrom[start] = start;
        queue[tail++] = start;
        while (head < tail && cameFrom[target] < 0) {
            int cell = queue[head++];
            for (int dir = 0; dir < 4; dir++) {
                int col = cell % 13 + (dir == 0 ? 1 : dir == 1 ? -1 : 0);
                int row = cell / 13 + (dir == 2 ? 1 : dir == 3 ? -1 : 0);
                if (col >= 0 && col < 13 && row >= 0 && row < 13
                        && cameFrom[row * 13 + col] < 0 && GameBoard.blockedGrid[col][row] == 0) {
                    cameFrom[row * 13 + col] = cell;
                    queue[tail++] = row * 13 + col;
                }
            }
        }

        // Case: No path
        if (cameFrom[target] < 0) {
            status = "";
            return;
        }
        for (int cell = target; cell != start; cell = cameFrom[cell]) {
            length++;
            xs[length] = cell % 13;
            ys[length] = cell / 13;
        }
        status = "found";
    }
}
