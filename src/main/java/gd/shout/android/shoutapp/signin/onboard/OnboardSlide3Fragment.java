/*
 * Builds onboarding slide 3, which shows a single image loaded by Picasso.
 */
package gd.shout.android.shoutapp.signin.onboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import gd.shout.android.shoutapp.R;

public class OnboardSlide3Fragment extends Fragment {

    public OnboardSlide3Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboard_slide3, container, false);

        ImageView imageViewSlide3Image
            = (ImageView) view.findViewById(R.id.image_view_onboard_slide3_image);
        
        // fit() waits for the view to be measured, then resizes to it. centerInside keeps the
        // whole image visible without cropping.
        Picasso.with(getActivity()).load(R.drawable.endorse_sample)
            .fit().centerInside()
            .into(imageViewSlide3Image);

        return view;
    }
}
