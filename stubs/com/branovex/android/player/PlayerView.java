// Stand-in for the Branovex player SDK, the host that loads this plug-in: the player's view.
package com.branovex.android.player;

import android.view.View;

public interface PlayerView {
    View getVideoView();
}
