// Stand-in for Firebase's FirebaseFirestore: one in-memory document store per process.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore mInstance;
    // Documents by "collection/document" path.
    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (mInstance == null) mInstance = new FirebaseFirestore();
        return mInstance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(documents, collectionPath);
    }

    // For tests: empties the store.
    public static void clear() {
        getInstance().documents.clear();
    }
}
