// Stand-in for PlayerBase's OnAssistPlayEventHandler: a retry plays the data source again.
package com.kk.taurus.playerbase.assist;

import android.os.Bundle;

public class OnAssistPlayEventHandler {
    public void requestRetry(AssistPlay assistPlay, Bundle bundle) {
        assistPlay.play(false);
    }
}
