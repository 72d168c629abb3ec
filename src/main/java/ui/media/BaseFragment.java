package ui.media;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Adds nothing to Fragment; f0 only forwards to the superclass.
 */
public class BaseFragment extends Fragment{


    @Override
    public void f0(Bundle savedInstanceState) {
        super.f0(savedInstanceState);
    }
}
