/*
 * Image view whose content is a 160 by 90 ARGB bitmap filled entirely with one dark gray colour,
 * #202020. It holds no other state.
 */
package com.dorsafen.uk.jado.ExoPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatImageView;

public class LoadingThumbnailView extends AppCompatImageView {
    public LoadingThumbnailView(Context context) {
        super(context);
        Bitmap thumbnailloadedBitmap = Bitmap.createBitmap(160, 90,
                Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(thumbnailloadedBitmap);

        canvas.drawColor(Color.parseColor("#202020"));

        super.setImageBitmap(thumbnailloadedBitmap);


    }
}
