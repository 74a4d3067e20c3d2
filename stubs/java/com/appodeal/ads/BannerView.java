// Stand-in for the Appodeal ad SDK's banner view: a plain blue placeholder banner that reports a
// tap as onBannerClicked, as the real SDK does.
package com.appodeal.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BannerView extends TextView implements View.OnClickListener {

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF1565C0);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (Appodeal.bannerCallbacks != null) {
            Appodeal.bannerCallbacks.onBannerClicked();
        }
    }
}
