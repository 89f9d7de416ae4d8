/*
 * Builds onboarding slide 5, the page with the join/login buttons, which shows a single image
 * loaded by Picasso.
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

public class OnboardSlide5Fragment extends Fragment {

    public OnboardSlide5Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboard_slide5, container, false);

        ImageView imageViewSlide5Image
            = (ImageView) view.findViewById(R.id.image_view_onboard_slide5_image);
        
        // fit() defers loading until the view is measured, then resizes to it. centerInside scales
        // the image down so it shows without cropping.
        Picasso.with(getActivity()).load(R.drawable.onboard_personality)
            .fit().centerInside()
            .into(imageViewSlide5Image);

        return view;
    }
}
