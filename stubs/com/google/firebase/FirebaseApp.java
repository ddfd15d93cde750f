// Stand-in for Firebase's FirebaseApp: the app created from the project's options, under a name
// that a process can register once.
package com.google.firebase;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Records each app's name in a static set that nothing empties, so a second app under the same
 * name in one process throws IllegalStateException; the app keeps the application context.
 */
public class FirebaseApp {

    private static final Set<String> names = new HashSet<>();

    private final Context applicationContext;
    private final FirebaseOptions options;
    private final String name;

    private FirebaseApp(Context applicationContext, FirebaseOptions options, String name) {
        this.applicationContext = applicationContext;
        this.options = options;
        this.name = name;
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (!names.add(name)) {
            throw new IllegalStateException("FirebaseApp " + name + " already exists");
        }
        return new FirebaseApp(context.getApplicationContext(), options, name);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public String getName() {
        return name;
    }
}
