/*
 * Background loader task for a ViewStory. It sets up the named story, hides skip, loads the GUI
 * sounds, and builds a selector holding skip and then next. It marks the view ready last, so
 * render and input stay idle until every step succeeds. Any exception is printed and leaves the
 * view not ready.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.SoundManager;

class ViewStory$1 implements Runnable {
   public String storyName;
   public ViewStory story;

   ViewStory$1(final ViewStory story, final String storyName) {
      this.story = story;
      this.storyName = storyName;
   }

   @Override
   public void run() {
      try {
         ViewStory.startStory(this.story, this.storyName);
         // Skip stays hidden until the skeleton's animation event 2 shows it.
         this.story.skipButton.visible = false;
         SoundManager.loadGuiSounds();
         ViewStory.setSelector(this.story, new ButtonSelector());
         ViewStory.getSelector(this.story).addGuiObject(this.story.skipButton);
         ViewStory.getSelector(this.story).addGuiObject(this.story.nextButton);
         // Runs only if every step above succeeded.
         ViewStory.setReady(this.story, true);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
