/*
 * Inflates the fixed welcome slide layout without attaching it to the container, and keeps no
 * state or logic of its own.
 */
package actualizar.whatsapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wanotifir.R;

public class WelcomeSlide extends Fragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__slide__welcome, container, false);
    }
}
