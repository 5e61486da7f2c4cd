package app.ui;

import androidx.fragment.app.Fragment;

/**
 * The options part that ReloadTextWatcher (name edits) and SliderValueListener (icon scale, kinds
 * other than 0) report to: it re-checks its name field, applies a 0..100 icon scale and records
 * that something changed. No screen of the tree creates one, so only the members those two
 * listeners use are declared here.
 */
public abstract class LockOptionsFragment extends Fragment {
    public boolean changed;

    public abstract void updateNameValidation();

    public abstract void applyIconScale(float scale);
}
