// Stand-in for Firebase's CollectionReference: names a collection of the in-memory store.
package com.google.firebase.firestore;

import java.util.Map;

public class CollectionReference {
    private final Map<String, Map<String, Object>> documents;
    private final String path;

    CollectionReference(Map<String, Map<String, Object>> documents, String path) {
        this.documents = documents;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(documents, path + "/" + documentPath);
    }
}
