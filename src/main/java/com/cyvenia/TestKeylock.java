/*
 * Starts the Keylock test program: it loads the JavaPOS entry registry, adds an entry for the
 * default Keylock logical name when none exists, and then opens the test frame. The registry must
 * be loaded before the lookup, because the entry is created only when that lookup returns null.
 */
package com.cyvenia;

import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;
import jpos.loader.JposServiceManager;

public class TestKeylock {

    /** Default logical name */
    public static final String TEST_LOGICAL_NAME = "com.cyvenia.Keylock";

    /**
     * Builds an entry that binds the default logical name to a service class and its instance
     * factory, with vendor and product details, and adds it to the shared registry obtained from
     * the service manager.
     */
    private static void createJposEntry() {
        JposEntry entry_75X_USB = new SimpleEntry();

        entry_75X_USB.addProperty(
                JposEntry.LOGICAL_NAME_PROP_NAME, TEST_LOGICAL_NAME);

        entry_75X_USB.addProperty(JposEntry.SI_FACTORY_CLASS_PROP_NAME,
                "com.cyvenia.jpos.PrehJposServiceInstanceFactory");

        entry_75X_USB.addProperty(JposEntry.SERVICE_CLASS_PROP_NAME,
                "com.cyvenia.jpos.PrehKeylockService");

        entry_75X_USB.addProperty(JposEntry.VENDOR_NAME_PROP_NAME,
                "Example Devices Ltd.");

        entry_75X_USB
                .addProperty(JposEntry.VENDOR_URL_PROP_NAME, "http://www.vendor.example");

        entry_75X_USB.addProperty(JposEntry.DEVICE_CATEGORY_PROP_NAME,
                "Keylock");

        // Records JavaPOS version 1.6 as the specification level of the service.
        entry_75X_USB.addProperty(JposEntry.JPOS_VERSION_PROP_NAME, "1.6");

        entry_75X_USB.addProperty(JposEntry.PRODUCT_NAME_PROP_NAME,
                "Keylock JavaPOS Service");

        entry_75X_USB.addProperty(JposEntry.PRODUCT_DESCRIPTION_PROP_NAME,
                "Example Keylock JavaPOS Service");

        entry_75X_USB.addProperty(JposEntry.PRODUCT_URL_PROP_NAME,
                "http://www.vendor.example");

        // Get the entry registry
        JposServiceManager jposservicemanager = JposServiceLoader.getManager();
        JposEntryRegistry jposentryregistry = jposservicemanager
                .getEntryRegistry();

        jposentryregistry.addJposEntry(entry_75X_USB);
    }

    public static void main(String[] args) {

        // Get the entry registry
        JposServiceManager jposservicemanager = JposServiceLoader.getManager();
        JposEntryRegistry jposentryregistry = jposservicemanager
                .getEntryRegistry();
        // Loading only when the registry is not yet loaded avoids reading it a second time.
        if (!jposentryregistry.isLoaded()) {
            jposentryregistry.load();
        }

        JposEntry entry75x = jposentryregistry
                .getJposEntry(TEST_LOGICAL_NAME);

        // An existing entry with this name is kept as it is, so its settings take precedence over
        // the ones built in createJposEntry.
        if (entry75x == null) {
            createJposEntry();
        }

        (new TestKeylockFrame()).setVisible(true);
    }

}
