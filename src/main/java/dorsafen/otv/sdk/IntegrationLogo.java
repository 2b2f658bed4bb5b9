package dorsafen.otv.sdk;

import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Marks the video of an integration build of the SDK with a label in its top corner. Other
 * builds show nothing.
 */
class IntegrationLogo {

    void display(OTVVideoView xVideoView) {
        if (!OTVSDK.getSdkVersion().toLowerCase().contains("integration")) {
            return;
        }
        TextView logo = new TextView(xVideoView.getContext());
        logo.setText("Integration");
        logo.setTextColor(Color.WHITE);
        logo.setBackgroundColor(0x80000000);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        xVideoView.addView(logo, params);
    }
}
