// Stand-in for the OZ report viewer SDK's hashtable that keeps insertion order.
package oz.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class LinkedHashtable extends Hashtable<Object, Object> {
    private final List<Object> order = new ArrayList<>();

    @Override
    public synchronized Object put(Object key, Object value) {
        if (!containsKey(key)) order.add(key);
        return super.put(key, value);
    }

    @Override
    public synchronized Object remove(Object key) {
        order.remove(key);
        return super.remove(key);
    }

    @Override
    public synchronized Enumeration<Object> keys() {
        return Collections.enumeration(new ArrayList<>(order));
    }
}
