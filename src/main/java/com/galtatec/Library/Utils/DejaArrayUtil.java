package com.galtatec.Library.Utils;

import java.util.Collection;

public final class DejaArrayUtil {

    /**
     * Prints each element's toString in brackets, or "null" for a null collection.
     */
    public static String toString(Collection<?> collection) {
        if (collection == null)
            return "null";
        StringBuilder builder = new StringBuilder("[");
        for (Object o : collection) {
            // Length above one means an element is already written, so a separator goes first.
            if (builder.length() > 1)
                builder.append(", ");
            // Null elements print as "null".
            builder.append(o);
        }
        return builder.append("]").toString();
    }
}
