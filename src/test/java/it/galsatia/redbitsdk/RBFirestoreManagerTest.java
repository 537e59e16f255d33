/*
 * Drives RBFirestoreManager's create, search, update and field-delete requests against a
 * FirebaseFirestore double that is cleared before each test. Every request is a JSON object, and
 * every completed request answers with a local broadcast carrying a status flag, the request's tag
 * and, depending on the action, the document data or the modified path. A receiver registered in
 * start() appends these broadcasts to got, and sent() checks and removes exactly one broadcast per
 * call, so requests must be checked in the order they were made.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.firestore.FirebaseFirestore;

import it.galsatia.stonesandsails.Launcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static it.galsatia.redbitsdk.RBFirestoreManager.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RBFirestoreManagerTest {
    /**
     * Broadcasts in arrival order; sent() removes the first one, so leftover intents would make
     * later size checks fail.
     */
    private final List<Intent> got = new ArrayList<>();
    private RBFirestoreManager fs;

    private void start() throws Exception {
        // Clearing the store first means documents written by another test can't be found here.
        FirebaseFirestore.clear();
        Activity a = Launcher.launch().get();
        IntentFilter f = new IntentFilter(didCreateFirestoreDocument);
        f.addAction(didSearchFirestoreDocument);
        f.addAction(didUpdateFirestoreDocument);
        f.addAction(didDeleteFirestoreFieldDocument);
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        }, f);
        // The manager is fetched after the launch because Launcher clears its singleton field
        // before starting the activity.
        fs = RBFirestoreManager.getInstance(a);
    }

    private Intent sent(String action, boolean status, int tag) {
        // Broadcasts are delivered on the main looper, so idling first is needed before counting
        // them.
        Launcher.idle();
        assertEquals(1, got.size());
        Intent i = got.remove(0);
        assertEquals(action, i.getAction());
        // The default value !status makes a missing status extra fail the check whichever status
        // is expected.
        assertEquals(status, i.getBooleanExtra("status", !status));
        assertEquals(tag, i.getIntExtra("tag", 0));
        return i;
    }

    private Intent search(String doc, int tag, boolean status) throws Exception {
        // Unlike the other requests, a search takes a flat JSON object with no dbProperty wrapper;
        // org.json accepts the unquoted names and values.
        fs.searchFirestoreDocument(new JSONObject("{collectionName:users,documentName:" + doc + ",tag:" + tag + "}"));
        return sent(didSearchFirestoreDocument, status, tag);
    }

    @Test
    public void createsSearchesUpdatesAndDeletes() throws Exception {
        start();
        fs.createFirestoreDocument(new JSONObject("{dbProperty:{collectionName:users,documentName:u1},payload:{name:anna,stats:{level:3}},tag:1}"));
        sent(didCreateFirestoreDocument, true, 1);
        JSONObject data = new JSONObject(search("u1", 2, true).getStringExtra("data"));
        assertEquals("anna", data.getString("name"));
        // getDouble reads the level whether the document returns it as an integer or a
        // floating-point number.
        assertEquals(3, data.getJSONObject("stats").getDouble("level"), 0);

        // The dotted fieldPath addresses the nested field stats.level, and the broadcast echoes
        // the document name and the modified path.
        fs.updateFirestoreDocument(new JSONObject("{dbProperty:{collectionName:users,documentName:u1,fieldPath:stats.level},payload:7,tag:3}"));
        Intent i = sent(didUpdateFirestoreDocument, true, 3);
        assertEquals("u1", i.getStringExtra("document"));
        assertEquals("stats.level", i.getStringExtra("pathModified"));
        data = new JSONObject(search("u1", 4, true).getStringExtra("data"));
        assertEquals(7, data.getJSONObject("stats").getDouble("level"), 0);

        fs.deleteFirestoreFieldDocument(new JSONObject("{dbProperty:{collectionName:users,documentName:u1,fieldPath:name},tag:5}"));
        sent(didDeleteFirestoreFieldDocument, true, 5);
        // Deleting the field name removes only that key, and the rest of the document stays.
        data = new JSONObject(search("u1", 6, true).getStringExtra("data"));
        assertFalse(data.has("name"));
        assertTrue(data.has("stats"));
    }

    @Test
    public void reportsMissingDocumentsAndIgnoresIncompleteRequests() throws Exception {
        start();
        // Each of these four requests lacks one needed part: a document name, a field path, a tag,
        // or a document name. None of them broadcasts anything.
        fs.createFirestoreDocument(new JSONObject("{dbProperty:{collectionName:users},payload:{},tag:1}"));
        fs.updateFirestoreDocument(new JSONObject("{dbProperty:{collectionName:users,documentName:u1},payload:1,tag:1}"));
        fs.deleteFirestoreFieldDocument(new JSONObject("{dbProperty:{collectionName:users,documentName:u1,fieldPath:a}}"));
        fs.searchFirestoreDocument(new JSONObject("{collectionName:users,tag:1}"));
        Launcher.idle();
        assertTrue(got.isEmpty());

        // Document u9 was never created, so the update reports failure with no document extra, and
        // the delete and search also report failure.
        fs.updateFirestoreDocument(new JSONObject("{dbProperty:{collectionName:users,documentName:u9,fieldPath:a},payload:1,tag:2}"));
        assertFalse(sent(didUpdateFirestoreDocument, false, 2).hasExtra("document"));
        fs.deleteFirestoreFieldDocument(new JSONObject("{dbProperty:{collectionName:users,documentName:u9,fieldPath:a},tag:3}"));
        sent(didDeleteFirestoreFieldDocument, false, 3);
        assertFalse(search("u9", 4, false).hasExtra("data"));
    }
}
