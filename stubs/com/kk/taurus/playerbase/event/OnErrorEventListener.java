// Stand-in for PlayerBase's OnErrorEventListener.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnErrorEventListener {
    /** the source could not be opened */
    int ERROR_EVENT_DATA_PROVIDER_ERROR = -88000;

    void onErrorEvent(int eventCode, Bundle bundle);
}
