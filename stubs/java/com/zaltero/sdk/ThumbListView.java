// Stand-in for the OFD SDK's ThumbListView (beside OFDViewCtrl): the list of page thumbnails that
// OFDViewCtrl.getThumbnailView hands out.
package com.zaltero.sdk;

import android.content.Context;
import android.widget.ListView;

public class ThumbListView extends ListView {

    public ThumbListView(Context context) {
        super(context);
    }
}
