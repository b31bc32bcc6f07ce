// Stand-in for the ads SDK (com.google.android.gms.ads): a plain bar that the layout sizes and
// colours; loading asks nothing of anyone.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
