package it.zenreno.libs.supportutils.mainactivitytutorial;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

public final class ToggleAnimationClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        // This toggles the animation of the page that was clicked: the background of its image.
        AnimationDrawable animation = (AnimationDrawable) v.getBackground();
        if (animation.isRunning()) {
            animation.stop();
        } else {
            animation.start();
        }
    }
}
