// Stand-in for PlayerBase's OnReceiverEventListener: events a receiver (cover) sends to the player.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

public interface OnReceiverEventListener {
    void onReceiverEvent(int eventCode, Bundle bundle);
}
