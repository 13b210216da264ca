/*
 * Builds a grid of toggle buttons, with rows and per-row columns counted by app properties, each
 * tied to the AppVar found for its cell. At most one toggle per row can be on. A toggle's listener
 * unchecks the rest of its row, stores its value in selectedAppVars by row number, and enables the
 * show-recipes button while any slot is filled. Clicking that button looks up recipes for the
 * filled slots and opens the recipe list screen with them. rows holds the row layouts in row
 * order, so a listener can reach its siblings by row number.
 */
package de.gu.core.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ToggleButton;

import de.gu.core.RecipeListActivity;
import de.gu.core.model.AppVar;
import de.gu.core.model.Recipe;
import de.gu.core.properties.AppProperties;
import de.gu.core.properties.StyleProperties;
import de.gu.core.view.CustomFontButton;
import de.gu.sistogo.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTabChooseFragment extends Fragment {
	
	private CustomFontButton btnShowRecipes;
	
	/**
	 * Holds only the row layouts, without separators, so rows.get(r) is row r; the listeners
	 * depend on this index.
	 */
	private List<LinearLayout> rows = new ArrayList<LinearLayout>();
	
	/**
	 * Holds one slot per row, where null means nothing is picked in that row; with three rows and
	 * a pick in the second, it holds [null, var, null].
	 */
	private AppVar[] selectedAppVars = null;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_tab_choose, null);
		AppProperties properties = new AppProperties(this.getActivity());
		StyleProperties styleProperties = new StyleProperties(this.getActivity());
		
		// Adds an optional background image, center-cropped under a tinted layer.
		if (styleProperties.useCustomBackgroundOnSearch()) {
			ImageView layer = (ImageView) view.findViewById(R.id.layer);
			final ImageView background = (ImageView) view.findViewById(R.id.background);
			
			background.setImageDrawable(this.getResources().getDrawable(R.drawable.img_search_bg));
			background.setDrawingCacheEnabled(false);
			background.setScaleType(ScaleType.CENTER_CROP);
			layer.setBackgroundColor(this.getResources().getColor(R.color.fragment_search_tab_choose_background));
		}
		
		this.btnShowRecipes = (CustomFontButton) view.findViewById(R.id.btnShowRecipes);

		// adding some buttons
		LinearLayout listChooseOptions = (LinearLayout) view.findViewById(R.id.listChooseOptions);
		int numberOfRows = properties.getNumberOfRows();
		// A weight of 1 with zero size along the parent's axis shares space equally: rows split
		// the height, and columns split each row's width.
		LayoutParams paramsRow = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		paramsRow.weight = 1f;
		LayoutParams paramsColumn = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		paramsColumn.weight = 1f;
		// Every button reuses this one params object.
		LayoutParams paramsButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// we prefill the array with null values
		this.selectedAppVars = new AppVar[numberOfRows];
		
		// helper for the row separators
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float density = displaymetrics.density;
		// Converts one density-independent pixel to whole pixels, rounded: density 1.5 gives 1.5 +
		// 0.5 = 2.0, so 2 px, and density 0.75 gives 1.25, so 1 px.
		int separatorHeight = (int) (1.0f * density + 0.5);
				
		// This insertion index into listChooseOptions also counts separators: row 0 goes to index
		// 0, row 1 to index 3 after separators at 1 and 2, and row 2 to index 6.
		int row_counter = 0;
		for (int row = 0; row < numberOfRows; row++) {
			LinearLayout row_linear_layout = new LinearLayout(this.getActivity());
			// layout orientation for each row is horizontal (left / right)
			row_linear_layout.setOrientation(LinearLayout.HORIZONTAL);
			row_linear_layout.setLayoutParams(paramsRow);
			row_linear_layout.setGravity(Gravity.CENTER_VERTICAL);
						
			int numberOfColumns = properties.getNumberOfColumns(row);

			for (int column = 0; column < numberOfColumns; column++) {
				// var can be null for a cell; that button is still placed but gets no label or
				// styling, and checking it stores null, so its row still counts as unselected.
				AppVar var = AppVar.findByRowAndColumn(this.getActivity(), row, column);
								
				ToggleButton btnVar = new ToggleButton(this.getActivity());

				paramsButton.setMargins(3, 0, 5, 0);
				btnVar.setLayoutParams(paramsButton);
				btnVar.setOnCheckedChangeListener(new OnCheckedChangeToggleButtonListener(row, var));
				
				if (var != null) {
					
					try {
						// html support
						Spanned label = Html.fromHtml(var.getLabel().replaceAll("&#xA;", "<br/>"));
						
						btnVar.setText(label);
						btnVar.setTextOn(label);
						btnVar.setTextOff(label);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					
					btnVar.setGravity(Gravity.CENTER);
					btnVar.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.fragment_search_tab_choose_textSize));
					btnVar.setTypeface(btnVar.getTypeface(), Typeface.BOLD);
					btnVar.setPadding(0, 0, 0, 5);
	
					// different colors based on the row
					switch (row) {
	                    case 0:
	                            btnVar.setTextColor(this.getResources().getColorStateList(R.color.fragment_search_tab_choose_toggle_purple_text_color));
	                            btnVar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fragment_search_tab_choose_toggle_purple_background));
	                            break;
	                    case 1:
	                            btnVar.setTextColor(this.getResources().getColorStateList(R.color.fragment_search_tab_choose_toggle_orange_text_color));
	                            btnVar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fragment_search_tab_choose_toggle_orange_background));
	                            break;
	                    case 2:
	                            btnVar.setTextColor(this.getResources().getColorStateList(R.color.fragment_search_tab_choose_toggle_red_text_color));
	                            btnVar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fragment_search_tab_choose_toggle_red_background));
	                            break;
	                    default:
	                            btnVar.setTextColor(this.getResources().getColorStateList(R.color.fragment_search_tab_choose_toggle_purple_text_color));
	                            btnVar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fragment_search_tab_choose_toggle_purple_background));
	                            break;
	                    }
				}
				
				// the button gets wrapped in a column linear layout
				LinearLayout column_linear_layout = new LinearLayout(this.getActivity());
				column_linear_layout.setOrientation(LinearLayout.VERTICAL);
				column_linear_layout.setGravity(Gravity.CENTER);
				column_linear_layout.addView(btnVar);
				column_linear_layout.setLayoutParams(paramsColumn);
				row_linear_layout.addView(column_linear_layout);
			}
				
			// if we're rendering at least the second row we use custom row separators
			if (row >= 1) {
				LayoutParams paramsRowSeparator = new LayoutParams(LayoutParams.MATCH_PARENT, separatorHeight);

				// we add two separator rows (1dp for top border and 1dp for bottom border)
				ImageView row_separator1 = new ImageView(this.getActivity());
				row_separator1.setLayoutParams(paramsRowSeparator);
				row_separator1.setBackgroundColor(this.getResources().getColor(R.color.fragment_search_tab_choose_separator_top_color));
				listChooseOptions.addView(row_separator1, row_counter);
				row_counter++;

				ImageView row_separator2 = new ImageView(this.getActivity());
				row_separator2.setLayoutParams(paramsRowSeparator);
				row_separator2.setBackgroundColor(this.getResources().getColor(R.color.fragment_search_tab_choose_separator_bottom_color));
				listChooseOptions.addView(row_separator2, row_counter);
				row_counter++;
			}
			
			// we store each row for resetting controls
			this.rows.add(row_linear_layout);
			listChooseOptions.addView(row_linear_layout, row_counter);
			row_counter++;
		}
		
		// A click does nothing while no slot is filled, even if the button happens to be enabled.
		this.btnShowRecipes.setOnClickListener(this.onClickShowRecipesListener);

		return view;
	}
	
	/**
	 * Scans the slots and stops at the first filled one.
	 */
	private boolean selectionExist() {
		for (int i = 0; i < this.selectedAppVars.length; i++) {
			if (this.selectedAppVars[i] != null) {
				return true;
			}
		}
		
		return false;
	}

	private View.OnClickListener onClickShowRecipesListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View clickedView) {
			if (selectionExist()) {
				// All slots are passed to the recipe lookup, including nulls for rows with no
				// pick.
				ArrayList<Recipe> recipes = Recipe.findByAppVars(getActivity(), selectedAppVars);
				Intent intent = new Intent(getActivity(), RecipeListActivity.class);
				Bundle args = new Bundle();
				args.putString("de.gu.core.RecipeListActivity.title", SearchTabChooseFragment.this.getString(R.string.actRecipeListTitleChooseRecipe));
				args.putParcelableArrayList("de.gu.core.RecipeListFragment.recipes", recipes);
				intent.putExtras(args);
				startActivity(intent);
			}		
		}
	};
	
	/**
	 * Each toggle gets its own listener holding its row number and value, so a check can clear
	 * that row and fill that row's slot.
	 */
	class OnCheckedChangeToggleButtonListener implements CompoundButton.OnCheckedChangeListener {

		private int rowId;
		private AppVar var;
		
		public OnCheckedChangeToggleButtonListener(int rowId, AppVar var) {
			this.rowId = rowId;
			this.var = var;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// deselect every toggle in this row
				LinearLayout currentRow = rows.get(this.rowId);
				for (int i = 0; i < currentRow.getChildCount(); i++) {
					View column = currentRow.getChildAt(i);
					if (column instanceof LinearLayout) {
						LinearLayout columnLinearLayout = (LinearLayout) column;
						View expectedButton = columnLinearLayout.getChildAt(0);
						if (expectedButton instanceof ToggleButton) {
							((ToggleButton) expectedButton).setChecked(false);
						}
					}
				}
				// The loop above also unchecks the clicked button itself, so it is checked again
				// here. Unchecking a previously checked sibling fires that sibling's listener,
				// which clears the row slot just before it is set below.
				buttonView.setChecked(isChecked);
				
				// update the selected array
				selectedAppVars[this.rowId] = this.var;
			} else {
				// update the selected array
				selectedAppVars[this.rowId] = null;
			}
			
			// check for selection, enable / disable button
			if (btnShowRecipes != null) {
				// The show button is enabled exactly while at least one row has a pick.
				if (selectionExist()) {
					btnShowRecipes.setEnabled(true);
				} else {
					btnShowRecipes.setEnabled(false);
				}
			}
		}
		
	}

}
