// Stand-in for the Branovex player SDK, the host that loads this plug-in: an ad; position 0 is a pre-roll.
package com.branovex.android.adverts;

import android.net.Uri;

public class Ad {
    public long position;
    public Uri adTagUri;
    public Uri adAssetUri;
}
