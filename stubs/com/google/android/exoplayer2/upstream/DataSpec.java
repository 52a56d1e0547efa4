// Stand-in for ExoPlayer, whose types the Branovex player hands to this plug-in: what a load reads.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
