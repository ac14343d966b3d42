package com.nordavo.anatomy.video.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the list fragments: a subclass builds containerView once in onCreate with the inflater
 * set here, and onCreateView hands that same view back.
 */
public class BaseFragment extends Fragment {

	protected View containerView;
	protected LayoutInflater inflater;

	/** Handed to PopularAdapter by screens that reload its list. */
	public interface RefreshData {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return containerView;
	}
}
