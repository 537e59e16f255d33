// Stand-in for the Facebook SDK's ShareDialog: records what is shared.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC
    }

    // Every content shared, in order, for tests to read.
    public static final List<ShareLinkContent> shared = new ArrayList<>();

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content, Mode mode) {
        shared.add(content);
    }
}
