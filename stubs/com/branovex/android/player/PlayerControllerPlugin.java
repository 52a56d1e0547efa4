// Stand-in for the Branovex player SDK, the host that loads this plug-in: makes a component for each PlayerController.
package com.branovex.android.player;

import android.os.Bundle;

public interface PlayerControllerPlugin {
    Component create(PlayerController controller);

    interface Component {
        Class id();

        void onDestroy(PlayerController controller);

        void onOpenBundle(PlayerController controller, Bundle bundle);

        void onOpenState(PlayerController controller, PlayerConfig state);
    }
}
