// Stand-in for PLDroidPlayer's PLOnCompletionListener: told when PLVideoTextureView has played to
// the end of its file.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
