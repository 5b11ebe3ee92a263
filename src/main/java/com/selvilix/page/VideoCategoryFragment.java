/*
 * Shows three category image buttons. Each tap swaps a new ChildVideoListFragment into the child
 * container, with the tapped button's number as "typeId". On detach, the fragment clears the
 * framework's private child fragment manager field through reflection.
 */
package com.selvilix.page;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvilix.application.MineApplication;
import com.selvilix.ledonmobiledevice.R;

import java.lang.reflect.Field;

public class VideoCategoryFragment extends Fragment implements View.OnClickListener {
    private MineApplication app;
    private ImageView loseWeightButton;
    private ImageView niceBodyButton;
    private ImageView muscleExerciseButton;
    private FragmentTransaction transaction;
    private ChildVideoListFragment childFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toachvideo, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // The cast requires the application object to be a MineApplication.
        app = (MineApplication) getActivity().getApplication();
        this.loseWeightButton = (ImageView) view.findViewById(R.id.video_loseWeight);
        // The tags 1, 2 and 3 become the typeId passed to the child list.
        this.loseWeightButton.setTag(Integer.valueOf(1));
        this.loseWeightButton.setOnClickListener(this);

        this.niceBodyButton = (ImageView) view.findViewById(R.id.video_niceBody);
        this.niceBodyButton.setTag(Integer.valueOf(2));
        this.niceBodyButton.setOnClickListener(this);

        this.muscleExerciseButton = (ImageView) view.findViewById(R.id.video_musleExercise);
        this.muscleExerciseButton.setTag(Integer.valueOf(3));
        this.muscleExerciseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click replaces the child list with a new one for the tapped category, since
        // setArguments throws on a fragment that is already added.
        transaction = getChildFragmentManager().beginTransaction();
        childFragment = new ChildVideoListFragment();
        Bundle args = new Bundle();
        // The tag is unboxed to an int. Only the three buttons above use this listener, and each
        // has an Integer tag; for example, tapping niceBodyButton gives typeId 2.
        args.putInt("typeId", (Integer) v.getTag());
        childFragment.setArguments(args);
        // replace removes whatever child list is in fragment_container before adding the new one.
        transaction.replace(R.id.fragment_container, childFragment);
        transaction.commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Looks up the private field by name on android.app.Fragment. If the platform class
            // lacks it, the exception is rethrown unchecked and the detach fails with it.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
