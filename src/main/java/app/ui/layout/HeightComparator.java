/*
 * Orders MeasuredItem objects by getHeight() from tallest to shortest: heights 120 and 80 compare
 * as -1, so the taller item sorts first.
 */
package app.ui.layout;

import java.util.Comparator;

public final class HeightComparator implements Comparator {

    @Override  
    public int compare(Object o1, Object o2) {  
        MeasuredItem item1 = (MeasuredItem)o1;
        MeasuredItem item2 = (MeasuredItem)o2;

        return item1.getHeight() > item2.getHeight() ? -1 :
            (item1.getHeight() < item2.getHeight() ? 1 : 0);  
    }  
    
}
