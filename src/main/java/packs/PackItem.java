/*
 * Serializable, so a Pack holding these items can be put into an Intent extra.
 */
package packs;

import java.io.Serializable;

/**
 * One item of a Pack.
 */
public class PackItem implements Serializable {
    private final String name;

    public PackItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
