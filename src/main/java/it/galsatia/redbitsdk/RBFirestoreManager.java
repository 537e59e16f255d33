/*
 * Runs Firestore create, read, field-update and field-delete requests described by JSONObject
 * commands, and reports each outcome asynchronously as a local broadcast whose action is one of
 * the four public constants. Each public method pulls the collection, document and tag from its
 * command and issues the Firestore call. Its listener then fills an Intent with a boolean "status"
 * and the caller's integer "tag", so a receiver can match the reply to its request. The single
 * shared instance holds the Firestore client and the Context used for every broadcast. A command
 * missing a required key is only logged, so no broadcast follows it.
 */
package it.galsatia.redbitsdk;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RBFirestoreManager {
    /**
     * Context used for every LocalBroadcastManager lookup; it comes from the first getInstance
     * call.
     */
    private Context context;
    private static volatile RBFirestoreManager mInstance = null;
    private FirebaseFirestore db;
    /**
     * Intent actions for the four result broadcasts; receivers register for these strings to learn
     * when a request finishes.
     */
    public static final String didCreateFirestoreDocument = "didCreateFirestoreDocument";
    public static final String didSearchFirestoreDocument = "didSearchFirestoreDocument";
    public static final String didUpdateFirestoreDocument = "didUpdateFirestoreDocument";
    public static final String didDeleteFirestoreFieldDocument = "didDeleteFirestoreFieldDocument";

    private RBFirestoreManager(Context _context) {
        context = _context;

        db = FirebaseFirestore.getInstance();

        RBUtils.debugLog("[RBFirestoreManager::constructor]");
    }

    /**
     * Lazily creates the single instance with double-checked locking; the Context argument matters
     * only on the first call, and later calls return the existing instance and ignore it.
     */
    public static RBFirestoreManager getInstance(Context _context) {
        if (mInstance == null) {
            synchronized (RBFirestoreManager.class) {
                if (mInstance == null) {
                    mInstance = new RBFirestoreManager(_context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Replaces the whole document at dbProperty.collectionName / dbProperty.documentName with the
     * object under "payload", creating it if absent. Expects
     * {"dbProperty":{"collectionName":..,"documentName":..},"payload":{...},"tag":n}.
     */
    public void createFirestoreDocument(final JSONObject object) {

        try {
            String collectionName = object.getJSONObject("dbProperty").getString("collectionName");
            String documentName = object.getJSONObject("dbProperty").getString("documentName");
            String payload = object.getJSONObject("payload").toString();
            final int receiverTag = object.getInt("tag");
            Gson gson = new Gson();
            // Gson turns the payload into nested maps and lists; JSON numbers come back as Double,
            // so a payload value 3 is written to Firestore as 3.0.
            Map<String, Object> documentProperty = gson.fromJson(payload, new TypeToken<HashMap<String, Object>>(){}.getType());



            // The Intent is built once and captured by both listeners; only one of them runs for a
            // given write, so its extras are filled once.
            final Intent intent = new Intent(didCreateFirestoreDocument);
            DocumentReference docRef = db.collection(collectionName).document(documentName);
            docRef.set(documentProperty)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            intent.putExtra("status", true);
                            intent.putExtra("tag", receiverTag);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            intent.putExtra("status", false);
                            intent.putExtra("tag", receiverTag);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    });
        } catch (JSONException e) {
            // A missing or mistyped key ends here before any Firestore call, so the caller gets no
            // broadcast for this request.
            System.out.println ("------------Error writing document JSON exception: " + e);
            RBUtils.debugLog(e.getMessage());
        }

    }

    /**
     * Sets only the field at dbProperty.fieldPath to the value under "payload" and leaves other
     * fields intact; Firestore rejects update on a document that does not exist, and that arrives
     * as a failure broadcast.
     */
    public void updateFirestoreDocument(JSONObject object){
        try{
            String collectionName = object.getJSONObject("dbProperty").getString("collectionName");
            String documentName = object.getJSONObject("dbProperty").getString("documentName");
            final String fieldPath = object.getJSONObject("dbProperty").getString("fieldPath");
            final int receiverTag = object.getInt("tag");

            final Intent intent = new Intent(didUpdateFirestoreDocument);
            DocumentReference docRef = db.collection(collectionName).document(documentName);
            // The whole command, not just the payload, is parsed so that "payload" may be any JSON
            // value: a map, a list, a string or a number each survives as the single value put
            // under fieldPath.
            String payload = object.toString();
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(payload, new TypeToken<HashMap<String, Object>>(){}.getType());
            Map<String, Object> updateProperty = new HashMap<>();
            // As an update key, a dotted fieldPath such as "stats.level" addresses a nested field
            // rather than a top-level field with a dot in its name.
            updateProperty.put(fieldPath, map.get("payload"));
            docRef.update(updateProperty)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            intent.putExtra("status", true);
                            intent.putExtra("tag", receiverTag);
                            // Only the success broadcast carries the document name and the
                            // modified path; failure sends just status and tag.
                            intent.putExtra("document", documentName);
                            intent.putExtra("pathModified", fieldPath);

                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            intent.putExtra("status", false);
                            intent.putExtra("tag", receiverTag);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    });
        } catch (JSONException e) {
            System.out.println ("------------Error writing document JSON exception: " + e);
            RBUtils.debugLog(e.getMessage());
        }
    }

    /**
     * Reads one document and broadcasts its fields as a JSON string in "data". Unlike the other
     * commands, collectionName and documentName sit at the top level of the command, not under
     * dbProperty.
     */
    public void searchFirestoreDocument(final JSONObject object){
        try {
            String collectionName = object.getString("collectionName");
            String documentName = object.getString("documentName");
            final int receiverTag = object.getInt("tag");

            DocumentReference docRef = db.collection(collectionName).document(documentName);
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    Intent intent = new Intent(didSearchFirestoreDocument);
                    // A failed read and a missing document both yield status false with no "data",
                    // so a receiver cannot tell them apart from the extras.
                    if(task.isSuccessful()){
                        DocumentSnapshot document = task.getResult();
                        if(document.exists()){
                            // getData returns the document's field map, which JSONObject converts
                            // so it can travel as a String extra.
                            JSONObject json = new JSONObject(document.getData());
                            intent.putExtra("status", true);
                            intent.putExtra("data", json.toString());
                            intent.putExtra("tag", receiverTag);
                        }
                        else{
                            intent.putExtra("status", false);
                            intent.putExtra("tag", receiverTag);
                        }
                    }
                    else{
                        intent.putExtra("status", false);
                        intent.putExtra("tag", receiverTag);
                    }

                    // Sent in every branch, whereas create, update and delete split success and
                    // failure into separate listeners.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        } catch (JSONException e) {
            System.out.println("------------Error search document JSON exception: " + e);
            RBUtils.debugLog(e.getMessage());
        }
    }


    /**
     * Removes the single field at dbProperty.fieldPath by writing the FieldValue.delete sentinel
     * through update; the document itself stays. Its command shape matches updateFirestoreDocument
     * but needs no payload.
     */
    public void deleteFirestoreFieldDocument(JSONObject object){
        try {
            String collectionName = object.getJSONObject("dbProperty").getString("collectionName");
            String documentName = object.getJSONObject("dbProperty").getString("documentName");
            final String fieldPath = object.getJSONObject("dbProperty").getString("fieldPath");
            final int receiverTag = object.getInt("tag");

            final Intent intent = new Intent(didDeleteFirestoreFieldDocument);
            DocumentReference docRef = db.collection(collectionName).document(documentName);
            Map<String,Object> updates = new HashMap<>();
            updates.put(fieldPath, FieldValue.delete());
            docRef.update(updates).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    System.out.println("------------Field Document succesfully deleted!");
                    intent.putExtra("status", true);
                    intent.putExtra("tag", receiverTag);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    System.out.println("------------Error delete field document: " + e);
                    intent.putExtra("status", false);
                    intent.putExtra("tag", receiverTag);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        } catch (JSONException e) {
            System.out.println("------------Error writing document JSON exception: " + e);
            RBUtils.debugLog(e.getMessage());
        }
    }
}
