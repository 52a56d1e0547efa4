// Stand-in for the Branovex player SDK, the host that loads this plug-in: a plug-in that PlayerSDK.register(Plugin) registers.
package com.branovex.android;

public abstract class Plugin {
    protected abstract void register();

    public abstract String getId();
}
