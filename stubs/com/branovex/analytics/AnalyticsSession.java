// Stand-in for the Branovex player SDK, the host that loads this plug-in: the analytics component that the player calls as playback goes on.
package com.branovex.analytics;

import com.branovex.android.adverts.Ad;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;

public abstract class AnalyticsSession implements PlayerControllerPlugin.Component {
    public abstract void startInternal(PlayerController controller, AnalyticsMetaData metaData);

    public abstract void stopInternal();

    public abstract void releaseInternal();

    public abstract void detachFromControllerInternal();

    public abstract void adStartInternal(Ad ad);

    public abstract void adStopInternal();

    public abstract void reportPlayerStateInternal(PlayerController.State state);

    public abstract void sendErrorInternal(String code, String msg, int severity);

    public abstract void seekStartInternal(long to);

    public abstract void seekEndInternal();

    public abstract void seekProcessedInternal();

    public abstract void onExoPlayerStateChangedInternal(boolean playWhenReady, int state);
}
