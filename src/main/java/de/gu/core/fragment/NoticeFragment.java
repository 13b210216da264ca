/*
 * Shows and edits the free-text notice of one recipe over a picture of that recipe. The recipe id
 * comes from the arguments on first creation and from the saved state after recreation, and
 * onSaveInstanceState writes it back. onCreateView sets a clickable action bar title that acts as
 * back, loads the picture and fills the edit field. onPause copies the edited text into the recipe
 * and stores it, so changes are saved whenever the screen is left.
 */
package de.gu.core.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.gu.core.model.Recipe;
import de.gu.sistogo.R;

public class NoticeFragment extends SherlockFragment {
	public static final String ARG_RECIPE_ID = "de.gu.core.NoticeFragment.recipeId";
	private Recipe recipe;
	/**
	 * Kept as a field so that onPause can read the edited text; it is set in onCreateView.
	 */
	TextView edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			recipe = Recipe.findByRecipeId(getActivity(), savedInstanceState.getString(ARG_RECIPE_ID));
		} else {
			// On first creation the arguments must hold ARG_RECIPE_ID.
			Bundle bundle = getArguments();
			recipe = Recipe.findByRecipeId(getActivity(), bundle.getString(ARG_RECIPE_ID));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (recipe != null) {
			outState.putString(ARG_RECIPE_ID, recipe.getId());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_textview, null);
		((TextView) v.findViewById(R.id.title)).setText(getString(R.string.fragImprintTitle));
		v.findViewById(R.id.title).setBackgroundResource(R.drawable.actionbar_list_selector);
		v.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setCustomView(v);

		View view = inflater.inflate(R.layout.fragment_notice, null);

		// The drawable is looked up by name: recipe id a-b-1 gives img_a_b_1_wide in landscape and
		// img_a_b_1 in portrait; hyphens are replaced because resource names cannot contain them.
		int ressourceId = getActivity().getResources().getIdentifier(
				"img_"

						+ recipe.getId().replaceAll("-", "_")

						+ (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "_wide"
								: ""), "drawable", getActivity().getPackageName());
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), ressourceId);
		ImageView layer = (ImageView) view.findViewById(R.id.layer);
		ImageView background = (ImageView) view.findViewById(R.id.background);
		background.setImageBitmap(bmp);
		background.setDrawingCacheEnabled(false);
		// CENTER_CROP fills the view while keeping the aspect ratio, cropping whatever extends
		// past the edges.
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layer.setBackgroundColor(getResources().getColor(R.color.fragment_notice_background_overlay));

		edit = ((TextView) view.findViewById(R.id.edit));
		edit.setText(recipe.getNotice());
		return view;
	}

	@Override
	public void onPause() {
		// Saves on every pause, even when nothing was edited.
		recipe.setNotice(edit.getText().toString());
		Recipe.createOrUpdate(getActivity(), recipe);
		super.onPause();
	}
}
