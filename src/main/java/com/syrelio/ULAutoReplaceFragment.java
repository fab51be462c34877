/*
 * Extends the SDK's search fragment with a back-arrow ImageButton placed at the start of its input
 * frame; a click calls the host activity's onBackPressed. onCreateView uses the parent's
 * frameRelativeLayout and frameEtHowDoYouFeel fields, so super.onCreateView must run first to
 * build the view.
 */
package com.syrelio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.zenrolia.mediktor.evaluatorlib.view.fragment.AutoReplaceFragment;

public class ULAutoReplaceFragment extends AutoReplaceFragment implements View.OnClickListener {

    private ImageButton imageButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        imageButton = new ImageButton(getContext());
        // A generated id lets the input frame's END_OF rule refer to the button.
        imageButton.setId(ViewCompat.generateViewId());
        imageButton.setImageResource(R.drawable.flecha_verde);
        imageButton.setOnClickListener(this);
        imageButton.setBackground(null);
        frameRelativeLayout.addView(imageButton);
        
        // The cast holds because addView on a RelativeLayout gives the child
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) imageButton.getLayoutParams();
        btnParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.frameEtHowDoYouFeel);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageButton.setLayoutParams(btnParams);

        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) frameEtHowDoYouFeel.getLayoutParams();
        frameParams.addRule(RelativeLayout.END_OF, imageButton.getId());
        // Without removing this rule the frame would stay pinned to the parent start instead of
        // starting after the button.
        frameParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        frameEtHowDoYouFeel.setLayoutParams(frameParams);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == imageButton.getId())
        {
            getActivity().onBackPressed();
        }
    }

}
