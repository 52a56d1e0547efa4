// Stand-in for the Branovex player SDK, the host that loads this plug-in: the display's details (none are read).
package com.branovex.android.player;

public class DisplayInfo {
}
