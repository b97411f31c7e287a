/*
 * Gathers property animations on views into one AnimatorSet. beginBatch opens a batch and sets its
 * duration. While a batch is open and nothing is playing, the add methods queue ObjectAnimators
 * along with ViewAnimParams that record the final values. commitBatch starts them all together and
 * marks the animator as playing. All state is static and shared by every view, so only one batch
 * exists at a time; below API 11 nothing is queued, and commitBatch just notifies Lua and redraws.
 */
package com;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;

public final class ViewAnimator {

 /**
  * Replaced by each beginBatch, so a set from an earlier batch is not reused.
  */
 private static AnimatorSet animatorSet = new AnimatorSet();
 
 /**
  * enabled means a batch is open; playing means a committed set is running, and while it is,
  * further adds and commits are ignored.
  */
 static boolean enabled = false;
 static boolean playing = false;
 
 /**
  * Duration in milliseconds; beginBatch replaces this default.
  */
 private static int   duration = 100;
 
 /**
  * params gets one entry per add call, while animators gets one to four, so their indexes do not
  * line up.
  */
 static ArrayList<Animator> animators = new ArrayList<Animator>();
 static ArrayList<ViewAnimParams> params = new ArrayList<ViewAnimParams>();
 
 
 public static void beginBatch(int duration){
	 enabled = true;
	 animatorSet = new AnimatorSet();
	 ViewAnimator.duration = duration;
 }
 
 public static void addAlphaAnimation(View view,float alpha){
	 // While a set is playing, requests are dropped, not saved for later.
	 if (playing)
		 return;
	 if (Build.VERSION.SDK_INT >= 11){
		 if (enabled){
		 ObjectAnimator animator = 	
			 ObjectAnimator.ofFloat(view,"alpha",alpha);
		 animators.add(animator);
		 // -1 fills the unused second value, which type 3 ignores.
		 params.add(new ViewAnimParams(view,alpha,-1,3));
		 }
	 }
 }
 
 public static void addScaleAnimation(View view,float scaleX,float scaleY){
	 if (playing)
		 return;
	 if (Build.VERSION.SDK_INT >= 11){
		 if (enabled){
			 ObjectAnimator animatorX =
				 ObjectAnimator.ofFloat(view,"scaleX",scaleX);
			 ObjectAnimator animatorY =
				 ObjectAnimator.ofFloat(view,"scaleY",scaleY);	

			 // The pivot moves to the horizontal centre and the bottom edge, so a 200x100 view
			 // scales around (100, 100).
			 ObjectAnimator pivotX = ObjectAnimator.ofFloat(view,
                     "pivotX", view.getWidth()>>1);   	
			 ObjectAnimator pivotY = ObjectAnimator.ofFloat(view,
                     "pivotY", view.getHeight()); 
			 animators.add(pivotX);
			 animators.add(pivotY);
			 animators.add(animatorX);
			 animators.add(animatorY);
			 params.add(new ViewAnimParams(view,scaleX,scaleY,2));
		 }
	 }
 }
 
 public static boolean  isEnabled(){
	 return enabled;
 }
 
 public static void commitBatch(){
	 // Below API 11 there is nothing to play, so Lua is told at once with null arguments.
	 if(Build.VERSION.SDK_INT < 11){
		 	MainActivity.callLuaFunction("android_enevt_animation", 
					null);
	 		MainActivity.viewGroup.invalidate();
	 }else {
		   if (playing) return;
       		
		   animatorSet.setDuration(duration);
		   // The list is copied into an array because playTogether takes one.
		   Animator[] animatorArray = new Animator[animators.size()];
		   for(int i = 0;i < animatorArray.length;++i){
			   animatorArray[i] = animators.get(i);
		   }
		   // An empty batch returns before start, so playing stays false.
		   if (animatorArray.length == 0)
			   return;
		   animatorSet.playTogether(animatorArray);
		   // Earlier listeners are removed so only the new end listener is attached.
		   animatorSet.removeAllListeners();
		   animatorSet.addListener(new AnimationEndListener());
		   animatorSet.start();
		   // playing stays true until clearPlaying is called.
		   playing = true;  
	 }
 }
 
 public static void addPositionAnimation(final View view,
		 float posX,float posY){
	 if (playing)
		 return;
	 if (Build.VERSION.SDK_INT >= 11){
		if (enabled){
			 ObjectAnimator animatorX = 
				 ObjectAnimator.ofFloat(view,"x",view.getLeft(),posX);
			 ObjectAnimator animatorY = 
				 ObjectAnimator.ofFloat(view,"y",view.getTop(),posY);  
			 animators.add(animatorX);
			 animators.add(animatorY);
			 ViewAnimParams param = new ViewAnimParams(view,
					 				posX,posY,1);
			 params.add(param);
		}
	 }
 }
 
 // clears the animated translation and moves the group to its final position
 static void applyPosition(View view, float posX, float posY){
	 // The view must be a UIViewGroup, or the cast throws.
	 UIViewGroup group = (UIViewGroup)view;
	 // The x and y properties animate translation on top of left and top; zeroing it before
	 // groupSetXY moves the real frame keeps the group from being shifted twice.
	 group.setTranslationX(0.0f);
	 group.setTranslationY(0.0f);
	 group.groupSetXY((int)posX, (int)posY);
 }
 
 // clears the animated scale and applies the final scale to the group
 static void applyScale(View view, float scaleX, float scaleY){
	 UIViewGroup group = (UIViewGroup)view;
	 // The visual scale goes back to 1, so only the frame resize from groupSetScale remains.
	 group.setScaleX(1.0f);
	 group.setScaleY(1.0f);
	 group.groupSetScale(scaleX, scaleY);
 }
 
 static void clearPlaying(){
	 // Lets new add requests and commits through again.
	 playing = false;
 }
 
 static void clearEnabled(){
	 // Closes the batch, so group setters apply their changes directly.
	 enabled = false;
 }
 
 static void onBatchFinished(){
 }
 
}
