/*
 * When an animation ends, resets the shared ViewAnimator state, applies each queued parameter's
 * final position, scale or alpha to its view, empties the queue and notifies Lua.
 */
package com;

import android.animation.Animator;

final class AnimationEndListener implements Animator.AnimatorListener {

	public void onAnimationEnd(Animator animation) {
		ViewAnimator.animators.clear();
		MainActivity.viewGroup.invalidate();
		ViewAnimator.clearPlaying();
		ViewAnimator.clearEnabled();
		// Type 1 sets position, 2 sets scale and 3 sets alpha; any other type is skipped.
		for (int i = 0; i < ViewAnimator.params.size(); i++) {
			ViewAnimParams p = ViewAnimator.params.get(i);
			if (p.getType() == 1)
				ViewAnimator.applyPosition(p.getView(), p.getPosX(), p.getPosY());
			else if (p.getType() == 2)
				ViewAnimator.applyScale(p.getView(), p.getScaleX(), p.getScaleY());
			else if (p.getType() == 3)
				p.getView().setAlpha(p.getAlpha());
		}
		// Cleared after the loop so the next animation begins with an empty parameter list.
		ViewAnimator.params.clear();

		MainActivity.callLuaFunction("android_enevt_animation", null);
	}

	public void onAnimationCancel(Animator animation) {
	}

	public void onAnimationRepeat(Animator animation) {
	}

	public void onAnimationStart(Animator animation) {
	}
}
