// Stand-in for FirebaseApp.
package com.google.firebase;

public class FirebaseApp {
    private final String name;
    private final boolean dataCollectionDefaultEnabled;

    public FirebaseApp(String name, boolean dataCollectionDefaultEnabled) {
        this.name = name;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    /**
     * Fixed here; Firebase lets this change at runtime.
     */
    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }

    public boolean isDefaultApp() {
        return "[DEFAULT]".equals(name);
    }
}
