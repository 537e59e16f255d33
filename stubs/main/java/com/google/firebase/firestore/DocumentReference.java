// Stand-in for Firebase's DocumentReference: reads and writes one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String path;

    DocumentReference(Map<String, Map<String, Object>> documents, String path) {
        this.documents = documents;
        this.path = path;
    }

    // Replaces the whole document, creating it if needed.
    public Task<Void> set(Map<String, Object> data) {
        // A FieldValue.delete() value is stored as is; real Firestore rejects it in set() without
        // merge.
        documents.put(path, (Map<String, Object>) copy(data));
        return Task.forResult(null);
    }

    // Keys are dotted field paths; FieldValue.delete() removes the field. Fails on a missing document.
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> document = documents.get(path);
        // Fails with IllegalStateException; real Firestore fails with a FirebaseFirestoreException
        // of code NOT_FOUND.
        if (document == null) return Task.forException(new IllegalStateException("No document to update: " + path));
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            boolean delete = entry.getValue() == FieldValue.delete();
            String[] keys = entry.getKey().split("\\.");
            Map<String, Object> parent = document;
            for (int i = 0; i < keys.length - 1 && parent != null; i++) {
                Object child = parent.get(keys[i]);
                if (!(child instanceof Map)) {
                    child = delete ? null : new HashMap<String, Object>();
                    if (!delete) parent.put(keys[i], child);
                }
                parent = (Map<String, Object>) child;
            }
            if (parent == null) continue;
            if (delete) parent.remove(keys[keys.length - 1]);
            else parent.put(keys[keys.length - 1], copy(entry.getValue()));
        }
        return Task.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Task.forResult(new DocumentSnapshot((Map<String, Object>) copy(documents.get(path))));
    }

    // Deep copy of maps and lists, so stored data never shares state with callers.
    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(copy(o));
            return list;
        }
        return value;
    }
}
