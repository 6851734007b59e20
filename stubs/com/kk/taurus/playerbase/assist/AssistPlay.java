// Stand-in for PlayerBase's AssistPlay: what an OnAssistPlayEventHandler may ask of the player.
package com.kk.taurus.playerbase.assist;

public interface AssistPlay {
    void play(boolean updateRender);
}
