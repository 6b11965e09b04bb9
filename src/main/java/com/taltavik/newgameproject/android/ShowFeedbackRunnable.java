/*
 * Builds a fresh feedback dialog on the static app context, stores it on the owner, and shows it.
 * A failure while showing is printed, not thrown.
 */
package com.taltavik.newgameproject.android;

class ShowFeedbackRunnable implements Runnable
{
    public PlatformUtilitiesAndroid owner;
    @Override
    public void run()
    {
        owner.feedBack = new FeedBack(PlatformUtilitiesAndroid.appContext);
        owner.feedBack.setCancelable(true);
        try {
            owner.feedBack.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
