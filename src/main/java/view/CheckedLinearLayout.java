/*
 * Makes a LinearLayout Checkable so it can show checked-state drawables and push its checked flag
 * down to its direct Checkable children. setChecked stores the flag, requests a drawable-state
 * refresh, which calls onCreateDrawableState, and then updates the children. toggle goes through
 * setChecked.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLayout that supports setting the CHECKED state.
 */
public class CheckedLinearLayout extends LinearLayout implements Checkable
{
    private boolean m_checked = false;

    public CheckedLinearLayout(Context context)
    {
        super(context);
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * @see Checkable#setChecked(boolean)
     */
    @Override
    public void setChecked(boolean checked)
    {
        // A call with the unchanged value returns early, so it triggers no refresh and no child
        // updates.
        if (m_checked != checked)
        {
            m_checked = checked;
            refreshDrawableState();
            dispatchSetChecked(checked);
        }
    }

    protected void dispatchSetChecked(boolean checked)
    {
        final int childrenCount = getChildCount();
        // Only direct children are visited. Checkable views nested deeper are reached only if
        // their own parent passes the state on.
        for (int i = 0; i < childrenCount; i++)
        {
            View child = getChildAt(i);
            if (child instanceof Checkable)
                ((Checkable) child).setChecked(checked);
        }
    }

    /**
     * @see Checkable#isChecked()
     */
    @Override
    public boolean isChecked()
    {
        return m_checked;
    }

    /**
     * @see Checkable#toggle()
     */
    @Override
    public void toggle()
    {
        setChecked(!m_checked);
    }

    /**
     * A single-entry state set that is merged into the drawable state while the layout is checked.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Asking for one extra slot leaves room for the merged state_checked entry, so the merge
        // has space to write it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked())
        {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
