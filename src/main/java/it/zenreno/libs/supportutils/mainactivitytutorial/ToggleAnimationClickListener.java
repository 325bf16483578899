package it.zenreno.libs.supportutils.mainactivitytutorial;

import android.view.View;

public final class ToggleAnimationClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        // This toggles the static animation of the last page that started one, not necessarily the
        // page that was clicked.
        if (TutorialActivity.currentAnimation.isRunning()) {
            TutorialActivity.currentAnimation.stop();
        } else {
            TutorialActivity.currentAnimation.start();
        }
    }
}
