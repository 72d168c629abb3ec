package ui.media;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Adds nothing to Fragment; onCreate only forwards to the superclass.
 */
public class BaseFragment extends Fragment{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
