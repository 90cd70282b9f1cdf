/*
 * Starts the POSKeyboard test program: it loads the JavaPOS entry registry, adds an entry for the
 * default POSKeyboard logical name when the registry has none under that name, and then shows the
 * POSKeyboard test frame. The load must come first, because the lookup that decides whether to add
 * the entry reads from the loaded registry.
 */
package com.cyvenia;

import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;
import jpos.loader.JposServiceManager;

public class TestPOSKeyboard {
    /** Default logical name */
    public static final String TEST_LOGICAL_NAME = "com.cyvenia.POSKeyboard";

    /**
     * Builds an entry that ties the default logical name to the POSKeyboard service class and the
     * instance factory that creates it, adds vendor and product details, and stores it in the
     * registry obtained from the service manager.
     */
    private static void createJposEntry() {


        // Build the POSKeyboard entry
        JposEntry entryPOSKeyboard = new SimpleEntry();

        entryPOSKeyboard.addProperty(
                JposEntry.LOGICAL_NAME_PROP_NAME, TEST_LOGICAL_NAME);

        entryPOSKeyboard.addProperty(JposEntry.SI_FACTORY_CLASS_PROP_NAME,
                "com.cyvenia.jpos.PrehJposServiceInstanceFactory");

        entryPOSKeyboard.addProperty(JposEntry.SERVICE_CLASS_PROP_NAME,
                "com.cyvenia.jpos.PrehPOSKeyboardService");

        entryPOSKeyboard.addProperty(JposEntry.VENDOR_NAME_PROP_NAME,
                "Example Devices Ltd.");

        entryPOSKeyboard.addProperty(JposEntry.VENDOR_URL_PROP_NAME,
                "http://www.vendor.example");

        entryPOSKeyboard.addProperty(JposEntry.DEVICE_CATEGORY_PROP_NAME,
                "POSKeyboard");

        // Declares JavaPOS version 1.6 for the service.
        entryPOSKeyboard.addProperty(JposEntry.JPOS_VERSION_PROP_NAME, "1.6");

        entryPOSKeyboard.addProperty(JposEntry.PRODUCT_NAME_PROP_NAME,
                "POSKeyboard JavaPOS Service");

        entryPOSKeyboard.addProperty(JposEntry.PRODUCT_DESCRIPTION_PROP_NAME,
                "Example POSKeyboard JavaPOS Service");

        entryPOSKeyboard.addProperty(JposEntry.PRODUCT_URL_PROP_NAME, "http://www.vendor.example");

        // Get the entry registry
        JposServiceManager jposservicemanager = JposServiceLoader.getManager();
        JposEntryRegistry jposentryregistry = jposservicemanager
                .getEntryRegistry();

        jposentryregistry.addJposEntry(entryPOSKeyboard);

    }

    public static void main(String[] args) {

        // Get the entry registry
        JposServiceManager jposservicemanager = JposServiceLoader.getManager();
        JposEntryRegistry jposentryregistry = jposservicemanager
                .getEntryRegistry();
        // Loading is skipped when the registry is already loaded, so it is read at most once here.
        if (!jposentryregistry.isLoaded()) {
            jposentryregistry.load();
        }

        JposEntry entry75x = jposentryregistry
                .getJposEntry(TEST_LOGICAL_NAME);

        // A null result means no entry uses the default name yet; an existing entry is kept as it
        // is, so its settings win over the ones built in createJposEntry.
        if (entry75x == null) {
            createJposEntry();
        }

        (new TestPOSKeyboardFrame()).setVisible(true);
    }
}
