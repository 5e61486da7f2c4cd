/*
 * Click listener whose onClick has no effect, so every click is ignored.
 */
package app.ui;

import android.view.View;

public final class NoopClickListener
        implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        int i = IconChooserActivity.NO_REQUEST;
    }
}
