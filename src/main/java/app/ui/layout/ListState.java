/*
 * Mutable holder that pairs an untyped item list with a counter starting at 0.
 */
package app.ui.layout;

import java.util.ArrayList;

public final class ListState {

    public ArrayList items = new ArrayList();

    public int count = 0;

    public ListState() {
    }
}
