package com.lormeno.mobileapp.ui.components;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;

public final class ComponentUtilities
{
    private ComponentUtilities()
    {
    }

    /**
     * Moves each colour channel the given fraction towards white (lighter) or black; alpha is kept.
     */
    public static int changeColor(int color, double fraction, boolean lighter)
    {
        int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        for(int i = 0; i < rgb.length; i++)
        {
            rgb[i] = (int)(lighter ? rgb[i] + (255 - rgb[i]) * fraction : rgb[i] * (1 - fraction));
        }
        return Color.argb(Color.alpha(color), rgb[0], rgb[1], rgb[2]);
    }

    /**
     * @return the gravity of the alignment, centred vertically when asked, else at the top.
     */
    public static int convertTextAlignment(Component.TextAlignment alignment, boolean centerVertical)
    {
        int gravity = Gravity.LEFT;
        if(alignment == Component.TextAlignment.center)
            gravity = Gravity.CENTER_HORIZONTAL;
        else if(alignment == Component.TextAlignment.right)
            gravity = Gravity.RIGHT;

        return gravity | (centerVertical ? Gravity.CENTER_VERTICAL : Gravity.TOP);
    }

    public static void stretchImage(ImageView imageView, boolean stretch)
    {
        if(imageView != null)
        {
            imageView.setScaleType(stretch ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(!stretch);
        }
    }
}
