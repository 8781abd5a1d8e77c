// Stand-in for PremiumHelper's map helper: a plain put.
package fe;

import java.util.HashMap;

public class MapHelper {
    public static void put(HashMap<String, String> map, String key, String value) {
        map.put(key, value);
    }
}
