/*
 * A thin vertical bar view, 3 px wide and the given height. It is coloured from a colour string
 * and can be shifted right by a given x offset.
 */
package com.dorsafen.uk.jado.batchEpgViews;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class TeelBarView extends View {


    public TeelBarView( Context context, int height, String color, float left) {
        super(context);

        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
        // hex value missing its leading '#'.
        this.setBackgroundColor(Color.parseColor(color));//receive color as hex
        // Sets the bounds to 3 px wide and height tall directly, without waiting for a layout
        // pass.
        this.layout(0,0, 3, height);
        // A zero or negative offset leaves the view at its default x position.
        if(left>0){
            this.setX(left);
        }
        this.setTag("teelBar");
    }
}
