// Stand-in for the Branovex player SDK, the host that loads this plug-in: the player's ad part.
package com.branovex.android.adverts;

public interface AdInterface {
    boolean isPlaying();
}
