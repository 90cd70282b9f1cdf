package com.cyvenia;

import java.util.Enumeration;

import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;
import jpos.loader.JposServiceManager;

/**
 * Static snapshot of the JavaPOS entry registry, shared by every caller.
 */
public abstract class RegistryService {
    public static String LogNames = "";
    public static int RegSize = 0;
    public static SimpleEntry[] entry;

    /**
     * Loads the JavaPOS registry and copies all of its entries into entry.
     * Returns false if the registry is empty.
     */
    public static boolean createRegEntry() {
        LogNames = "";

        // Get the entry registry
        JposServiceManager jposservicemanager = JposServiceLoader.getManager();
        JposEntryRegistry jposentryregistry = jposservicemanager
                .getEntryRegistry();
        // Load only if not yet loaded, so entries already in memory are kept.
        if (!jposentryregistry.isLoaded()) {
            jposentryregistry.load();
        }

        // Read all entries
        RegSize = jposentryregistry.getSize();
        // With no entries, entry keeps whatever array an earlier call left, and only RegSize shows
        // zero.
        if (RegSize > 0) {
            int i = 0;
            Enumeration enumeration = jposentryregistry.getEntries();
            entry = new SimpleEntry[RegSize];
            // Assumes the enumeration yields at most RegSize elements, since a larger count
            // overruns the array.
            for (; enumeration.hasMoreElements(); i++) {
                entry[i] = (SimpleEntry) enumeration.nextElement();
            }
            return true;
        }
        return false;
    }
}
