// Stand-in for Google Mobile Ads, which is not rebuilt: a plain placeholder view (a light-grey
// box with "Ad" centred) that loads nothing and makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdRequest mAdRequest;

    public AdView(Context context) {
        super(context);
        init();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        setTextColor(Color.rgb(0x44, 0x44, 0x44));
    }

    public void loadAd(AdRequest adRequest) {
        mAdRequest = adRequest;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mAdRequest = null;
    }
}
