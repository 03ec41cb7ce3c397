/*
 * Touch listener that plays the given haptic feedback constant on the view when a finger goes
 * down.
 */
package actualizar.whatsapp.utils;

import android.view.MotionEvent;
import android.view.View;

public class HapticTouchListener implements View.OnTouchListener
{
    private final int feedbackType;

    public HapticTouchListener(int feedbackType)
    {
        this.feedbackType = feedbackType;
    }

    public int getFeedbackType()
    {
        return this.feedbackType;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Returning false for every action leaves the event unconsumed, so the view's own press
        // and click handling still runs.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            view.performHapticFeedback(getFeedbackType());
            return false;
        }

        return false;
    }
}
