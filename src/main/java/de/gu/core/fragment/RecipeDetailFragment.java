/*
 * Shows one recipe as a page of a pager hosted by RecipeDetailActivity, with a cover image,
 * calorie text, ingredients, instructions and a tip section. onCreateView reads the recipe, page
 * count and page index from saved state or arguments, builds the views and wires the listeners,
 * and onSaveInstanceState writes the same three keys back. activateTab then switches the visible
 * section and the options menu. A shared defaultAmount flag, flipped from the persons text or the
 * portion icon, is pushed into both adapters and picks which amounts go to the shopping list. The
 * shopping-list and favorites actions store records, then restart MainActivity with an extra
 * naming the screen to open.
 */
package de.gu.core.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.gu.core.MainActivity;
import de.gu.core.RecipeDetailActivity;
import de.gu.core.adapter.RecipeDetailsIngredientsAdapter;
import de.gu.core.adapter.RecipeDetailsInstructionsAdapter;
import de.gu.core.model.AppVar;
import de.gu.core.model.Favorite;
import de.gu.core.model.Recipe;
import de.gu.core.model.RecipeIngredientMap;
import de.gu.core.model.ShoppingListItem;
import de.gu.core.properties.AppProperties;
import de.gu.core.properties.StyleProperties;
import de.gu.core.provider.BaseCaloriesProvider;
import de.gu.core.view.CustomFontButton;
import de.gu.core.view.CustomFontTextView;
import de.gu.sistogo.R;

import java.util.List;

@SuppressLint("ValidFragment")
public class RecipeDetailFragment extends SherlockFragment {
	/**
	 * Restored under the key "recipe"; onCreateView and every listener dereference it, so it must
	 * be present in saved state or arguments.
	 */
	private Recipe recipe;
	private View view;
	private LinearLayout listInstructions;
	private RelativeLayout layoutRecipeDetailIngredients;

	private LinearLayout layoutRecipeDetailTipp;
	private RelativeLayout layoutRecipeDetailImage;
	private ImageView imgRecipeCover;
	private CustomFontButton btnAddToShoppingList;
	/**
	 * Section index given to activateTab: 0 image, 1 ingredients, 2 instructions, 3 tip; any other
	 * value shows the cover image alone.
	 */
	private int selectedTab = 0;
	/**
	 * Page count of the pager, used only for the arrows; a value of 1 hides both arrows.
	 */
	private int adapterMax;
	/**
	 * This fragment's own pager position; it sets the arrows and builds the fragment tag in the
	 * shopping-list button.
	 */
	private int pageNumber;
	private View imgNext;
	private View imgPrevious;
	/**
	 * Section made visible by the last activateTab call; the next call hides it, unless it is the
	 * image layout.
	 */
	private View activatedLayout;
	/**
	 * True while default portion amounts are shown; each tap on the persons text or the portion
	 * icon flips it.
	 */
	private boolean defaultAmount = true;
	private RecipeDetailsIngredientsAdapter ingredientsAdapter;
	private RecipeDetailsInstructionsAdapter instructionsAdapter;
	private StyleProperties styleProperties;
	private AppProperties appProperties;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu starts off because the image section (tab 0) is shown first; activateTab turns
		// it on for tabs 1 to 3.
		this.setHasOptionsMenu(false);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Saved state wins over arguments, so a recreated fragment keeps its page; without saved
		// state, getArguments() must hold all three keys.
		if (savedInstanceState != null) {
			recipe = savedInstanceState.getParcelable("recipe");
			adapterMax = savedInstanceState.getInt("adapterMax");
			pageNumber = savedInstanceState.getInt("pageNumber");
		} else {
			recipe = getArguments().getParcelable("recipe");
			adapterMax = getArguments().getInt("adapterMax");
			pageNumber = getArguments().getInt("pageNumber");
		}

		// Inflated with no parent, so the root's layout params are not resolved against the
		// container.
		view = inflater.inflate(R.layout.fragment_recipedetail, null);

		layoutRecipeDetailIngredients = (RelativeLayout) view
				.findViewById(R.id.layoutRecipeDetailIngredients);
		layoutRecipeDetailTipp = (LinearLayout) view
				.findViewById(R.id.layoutRecipeDetailTipp);
		layoutRecipeDetailImage = (RelativeLayout) view
				.findViewById(R.id.layoutRecipeDetailImage);
		imgRecipeCover = (ImageView) view.findViewById(R.id.imgRecipeCover);
		this.listInstructions = (LinearLayout) view
				.findViewById(R.id.listInstructions);

		appProperties = new AppProperties(getActivity());
		styleProperties = new StyleProperties(getActivity());
		// Only the portion controls are hidden; their click listeners are still attached further
		// down.
		if (!appProperties.showPortionSizeCalculator()) {
			layoutRecipeDetailIngredients.findViewById(R.id.icPortionSize)
					.setVisibility(View.GONE);

			layoutRecipeDetailIngredients.findViewById(R.id.txtPersons)
					.setVisibility(View.GONE);
		}

		// The drawable name comes from the recipe id with hyphens turned into underscores, plus
		// "_wide" in landscape; e.g. id "ab-12" in landscape looks up "img_ab_12_wide".
		// getIdentifier returns 0 when no drawable has that name.
		final int resourceId = getActivity().getResources().getIdentifier(
				"img_"
						+ recipe.getId().replaceAll("-", "_")
						+ ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "_wide"
								: ""), "drawable", getActivity().getPackageName());
		final Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				resourceId);
		imgRecipeCover.setImageBitmap(bmp);
		imgRecipeCover.setDrawingCacheEnabled(false);

		imgNext = view.findViewById(R.id.imgNext);
		imgPrevious = view.findViewById(R.id.imgPrevious);
		btnAddToShoppingList = (CustomFontButton) view
				.findViewById(R.id.btnAddToShoppingList);

		// The provider class comes from AppProperties and is built through its no-argument
		// constructor; if that fails, the stack trace is printed and txtCalory keeps its layout
		// text.
		Class<? extends BaseCaloriesProvider> caloriesTextProviderClass = appProperties
				.getCaloriesTextProvider();

		try {
			BaseCaloriesProvider caloriesTextProvider = caloriesTextProviderClass
					.newInstance();
			((CustomFontTextView) layoutRecipeDetailImage
					.findViewById(R.id.txtCalory)).setText(caloriesTextProvider
					.getCaloriesString(recipe));
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Calories show only when enabled and in portrait; activateTab repeats this check when tab
		// 0 is chosen again.
		if (appProperties.showCalories()
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutRecipeDetailImage.findViewById(R.id.txtCalory).setVisibility(
					View.VISIBLE);
		} else {
			layoutRecipeDetailImage.findViewById(R.id.txtCalory).setVisibility(
					View.GONE);
		}

		// Paging is done by the host, so these casts require the fragment to live in a
		// RecipeDetailActivity.
		imgNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RecipeDetailActivity) getActivity()).nextPage();
			}
		});

		imgPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RecipeDetailActivity) getActivity()).previousPage();
			}
		});

		// When arrows are enabled, the page position decides which are shown; the adapterMax == 1
		// check near the end of this method can still hide both.
		if (!appProperties.showRecipeDetailsArrows()) {
			imgNext.setVisibility(View.GONE);
			imgPrevious.setVisibility(View.GONE);
		} else {
			setArrowsVisible(pageNumber, adapterMax);
		}

		btnAddToShoppingList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag follows the "android:switcher:<pagerId>:<position>" form that
				// FragmentPagerAdapter gives its pages, so this finds the fragment at pageNumber
				// and reads its defaultAmount.
				RecipeDetailFragment currentFragment = (RecipeDetailFragment) getActivity()
						.getSupportFragmentManager().findFragmentByTag(
								"android:switcher:" + R.id.pagerRecipe + ":"
										+ Integer.toString(pageNumber));

				// Each ingredient mapping for the chosen amount becomes one new unbought
				// shopping-list item.
				List<RecipeIngredientMap> recipeIngredientMapList = RecipeIngredientMap
						.findAllByRecipe(getActivity(), recipe.getId(),
								currentFragment.isDefaultAmount());

				for (RecipeIngredientMap map : recipeIngredientMapList) {
					ShoppingListItem item = new ShoppingListItem();
					item.setRecipeIngredientMap(map);
					item.setBought(false);
					ShoppingListItem.create(getActivity(), item);
				}

				// CLEAR_TOP drops activities above an existing MainActivity, and the "open" extra
				// tells it to show the shopping list under the given title.
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra(
						"de.gu.core.RecipeListActivity.title",
						getString(R.string.fragShoppingListTitle));
				intent.putExtra("de.gu.core.MainActivity.open",
						"de.gu.core.MainActivity.shoppingList");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		instructionsAdapter = new RecipeDetailsInstructionsAdapter(getActivity(),
				recipe.getId());
		ListView lv = (ListView) listInstructions
				.findViewById(R.id.innerListInstructions);
		lv.setAdapter(instructionsAdapter);

		final LinearLayout ingredientsHeader = (LinearLayout) view
				.findViewById(R.id.header);
		ListView listIngredients = (ListView) view
				.findViewById(R.id.listIngredients);

		final ImageView icPortionSize = (ImageView) view
				.findViewById(R.id.icPortionSize);

		final TextView txtPersons = (TextView) view
				.findViewById(R.id.txtPersons);

		ingredientsAdapter = new RecipeDetailsIngredientsAdapter(getActivity(),
				recipe.getId());
		listIngredients.setAdapter(ingredientsAdapter);

		// Converts dp to pixels and rounds; at density 2.0, 70 * 2.0 + 0.5 = 140.5 truncates to a
		// 140 px maximum label width.
		if (styleProperties.showAppVarsInIngredientsHeader()) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			float logicalDensity = metrics.density;
			int textViewWidth = (int) ((70 * logicalDensity) + 0.5);

			ingredientsHeader.setVisibility(View.VISIBLE);
			//add start-line
			addLineToLayout(ingredientsHeader, logicalDensity,0);
			//add finish-Line
			addLineToLayout(ingredientsHeader, logicalDensity);
			
			for (AppVar appVar : recipe.getAppVars(getActivity())) {
				CustomFontTextView textView = (CustomFontTextView) inflater
						.inflate(
								R.layout.fragment_recipedetail_ingredients_appvar_textview,
								null);

				// The literal entity text "&#xA;" (a line feed) becomes <br/>, so Html.fromHtml
				// renders a line break.
				textView.setText(Html.fromHtml(appVar.getLabel().replaceAll(
						"&#xA;", "<br/>")));

				textView.setMaxWidth(textViewWidth);

				ingredientsHeader.addView(textView);

				addLineToLayout(ingredientsHeader, logicalDensity);
			}

		}

		// Both the persons text and the portion icon run the same toggle.
		txtPersons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the flag and pushing it into both adapters keeps the ingredient and
				// instruction amounts in step; the icon is redrawn only in app-var-header mode,
				// because the other mode keeps one tinted icon.
				defaultAmount = !defaultAmount;
				ingredientsAdapter.setDefaultAmount(defaultAmount);
				if (defaultAmount) {
					txtPersons
							.setText(getString(R.string.fragRecipeDetailIngredientsDefaultAmount));
				} else {
					txtPersons
							.setText(getString(R.string.fragRecipeDetailIngredientsAlternativeAmount));
				}
				instructionsAdapter.setDefaultAmount(defaultAmount);

				if (styleProperties.showAppVarsInIngredientsHeader()) {
					setPortionSizeDrawable(icPortionSize);
				}
			}
		});
		icPortionSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultAmount = !defaultAmount;
				ingredientsAdapter.setDefaultAmount(defaultAmount);
				if (defaultAmount) {
					txtPersons
							.setText(getString(R.string.fragRecipeDetailIngredientsDefaultAmount));
				} else {
					txtPersons
							.setText(getString(R.string.fragRecipeDetailIngredientsAlternativeAmount));
				}
				instructionsAdapter.setDefaultAmount(defaultAmount);

				if (styleProperties.showAppVarsInIngredientsHeader()) {
					setPortionSizeDrawable(icPortionSize);
				}
			}

		});

		// Starts on tab 0 with the image layout as the active section, so the first activateTab
		// call does not hide it.
		selectedTab = 0;
		activatedLayout = layoutRecipeDetailImage;

		CustomFontTextView txtTippTitle = (CustomFontTextView) view
				.findViewById(R.id.txtTippTitle);
		txtTippTitle.setText(recipe.getAdditionalDescriptionTitle());

		// Uses the recipe's A colour: the background at alpha 100 of 255 (about 39%), the text
		// fully opaque. In the other case the tip icon is shown instead.
		if (styleProperties.useRecipeColorOnTipHeader()) {
			txtTippTitle
					.setBackgroundColor(Color.argb(100, recipe.getColorcodeAR(),
							recipe.getColorcodeAG(), recipe.getColorcodeAB()));
			txtTippTitle.setTextColor(Color.rgb(recipe.getColorcodeAR(),
					recipe.getColorcodeAG(), recipe.getColorcodeAB()));
		}else{
			view.findViewById(R.id.imgTip).setVisibility(View.VISIBLE);
		}

		CustomFontTextView txtTipp = (CustomFontTextView) view
				.findViewById(R.id.txtTipp);
		txtTipp.setText(recipe.getAdditionalDescription());

		// Without app vars in the header, the portion icon is tinted with the recipe's B colour
		// using MULTIPLY, so white pixels take that colour and black stays black; both controls
		// get the A colour at alpha 100 as background.
		if (!styleProperties.showAppVarsInIngredientsHeader()) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_portion_size);

			Drawable d = new BitmapDrawable(bm);

			int color = Color.rgb(recipe.getColorcodeBR(),
					recipe.getColorcodeBG(), recipe.getColorcodeBB());

			txtPersons.setBackgroundColor(Color.argb(100,
					recipe.getColorcodeAR(), recipe.getColorcodeAG(),
					recipe.getColorcodeAB()));

			txtPersons.setTextColor(color);

			d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			icPortionSize.setImageDrawable(d);
			icPortionSize.setBackgroundColor(Color.argb(100,
					recipe.getColorcodeAR(), recipe.getColorcodeAG(),
					recipe.getColorcodeAB()));
		} else {
			setPortionSizeDrawable(icPortionSize);
		}

		// Needed because setArrowsVisible(0, 1) matches its last-page branch first and would still
		// show the previous arrow.
		if (adapterMax == 1) {
			imgNext.setVisibility(View.GONE);
			imgPrevious.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Parses the current amount string resource as an int, so that resource must be plain digits
	 * or parseInt throws. Amounts 1, 2 and 4 have their own icon, and any other value uses the
	 * 4-person icon; e.g. an alternative amount "2" shows ic_persons_2.
	 */
	private void setPortionSizeDrawable(
			final ImageView icPortionSize) {
		final Integer amount;

		if (defaultAmount) {
			amount = Integer.parseInt(getString(R.string.fragRecipeDetailIngredientsDefaultAmount));
		} else {
			amount = Integer.parseInt(getString(R.string.fragRecipeDetailIngredientsAlternativeAmount));
		}

		Bitmap bm;

		switch (amount) {
		case 1:
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_persons_1);
			break;

		case 2:
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_persons_2);
			break;

		case 4:
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_persons_4);
			break;

		default:
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_persons_4);
			break;
		}

		final Drawable d = new BitmapDrawable(bm);

		icPortionSize.setImageDrawable(d);
	}

	private void addLineToLayout(final LinearLayout ingredientsHeader,
			final float logicalDensity) {
		final int lineWidth = (int) ((20 * logicalDensity) + 0.5);
		final ImageView line = new ImageView(getActivity());

		LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
				lineWidth, 1);
		line.setLayoutParams(lineLP);
		line.setMaxHeight(1);
		line.setMinimumHeight(1);
		line.setBackgroundColor(Color.parseColor("#555555"));

		ingredientsHeader.addView(line);
	}
	
	/**
	 * Same as the two-argument version, but 30dp wide and inserted at the given child index
	 * instead of appended.
	 */
	private void addLineToLayout(final LinearLayout ingredientsHeader,
			final float logicalDensity, final int position) {
		final int lineWidth = (int) ((30 * logicalDensity) + 0.5);
		final ImageView line = new ImageView(getActivity());

		LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
				lineWidth, 1);
		line.setLayoutParams(lineLP);
		line.setMaxHeight(1);
		line.setMinimumHeight(1);
		line.setBackgroundColor(Color.parseColor("#555555"));

		ingredientsHeader.addView(line, position);
	}

	/**
	 * Needs the views from onCreateView. It hides the previous section unless that was the image
	 * layout, which stays visible underneath. Sections 1 to 3 get top padding equal to the host's
	 * tab bar height and turn the options menu on; the calorie text is hidden for every tab but 0.
	 */
	public void activateTab(int index) {
		if (activatedLayout != layoutRecipeDetailImage) {
			activatedLayout.setVisibility(View.GONE);
		}
		selectedTab = index;
		switch (index) {
		case 0:
			layoutRecipeDetailImage.setVisibility(View.VISIBLE);
			activatedLayout = layoutRecipeDetailImage;
			showOptionsMenu(false);
			if(appProperties.showCalories() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				layoutRecipeDetailImage.findViewById(R.id.txtCalory).setVisibility(
						View.VISIBLE);
			}
			break;
		case 1:
			layoutRecipeDetailIngredients.setVisibility(View.VISIBLE);
			activatedLayout = layoutRecipeDetailIngredients;
			layoutRecipeDetailIngredients.setPadding(0,
					((RecipeDetailActivity) getActivity()).getTabBarHeight(),
					0, 0);
			showOptionsMenu(true);
			layoutRecipeDetailImage.findViewById(R.id.txtCalory).setVisibility(View.GONE);
			break;
		case 2:
			listInstructions.setVisibility(View.VISIBLE);
			activatedLayout = listInstructions;
			listInstructions.setPadding(0,
					((RecipeDetailActivity) getActivity()).getTabBarHeight(),
					0, 0);
			showOptionsMenu(true);
			layoutRecipeDetailImage.findViewById(R.id.txtCalory).setVisibility(View.GONE);
			break;
		case 3:
			layoutRecipeDetailTipp.setVisibility(View.VISIBLE);
			activatedLayout = layoutRecipeDetailTipp;
			layoutRecipeDetailTipp.setPadding(0,
					((RecipeDetailActivity) getActivity()).getTabBarHeight(),
					0, 0);
			showOptionsMenu(true);
			layoutRecipeDetailImage.findViewById(R.id.txtCalory).setVisibility(View.GONE);
			break;
		default:
			imgRecipeCover.setVisibility(View.VISIBLE);
			activatedLayout = imgRecipeCover;
			showOptionsMenu(false);
			layoutRecipeDetailImage.findViewById(R.id.txtCalory).setVisibility(View.GONE);
			break;
		}
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The drawable is detached from the view and its bitmap recycled, so the image is cleared
		// afterwards; a recycled bitmap cannot be drawn again. view is reset only when a drawable
		// was present.
		Drawable drawable = imgRecipeCover.getDrawable();
		if (drawable != null) {
			imgRecipeCover.getDrawable().setCallback(null);

			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);

				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			imgRecipeCover.setImageBitmap(null);
			imgRecipeCover.setImageDrawable(null);
			view = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The same three keys that onCreateView reads back first.
		outState.putParcelable("recipe", recipe);
		outState.putInt("pageNumber", pageNumber);
		outState.putInt("adapterMax", adapterMax);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The last-page test runs first, so a single page (index 0, maxCount 1) counts as the last
	 * page: next hidden, previous shown. The first page hides previous, and middle pages show both
	 * arrows.
	 */
	private void setArrowsVisible(int index, int maxCount) {
		if (index == maxCount - 1) {
			imgNext.setVisibility(View.GONE);
			imgPrevious.setVisibility(View.VISIBLE);
		} else if (index == 0) {
			imgNext.setVisibility(View.VISIBLE);
			imgPrevious.setVisibility(View.GONE);
		} else {
			imgNext.setVisibility(View.VISIBLE);
			imgPrevious.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Read by the shopping-list button through the fragment found by its pager tag.
	 */
	public boolean isDefaultAmount() {
		return defaultAmount;
	}

	/**
	 * Called only while setHasOptionsMenu is true, which activateTab sets for tabs 1 to 3.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.recipedetail, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Stores or updates the recipe as a favorite, then reopens MainActivity on the favorites
		// screen.
		if (menuItem.getItemId() == R.id.action_favorites) {
			Favorite.createOrUpdate(getActivity(), recipe);

			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.putExtra("de.gu.core.MainActivity.open",
					"de.gu.core.MainActivity.favorites");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		// Same steps as the shopping-list button, but it uses this fragment's own flag and sends
		// no title extra.
		if (menuItem.getItemId() == R.id.action_shoppinglist) {
			List<RecipeIngredientMap> recipeIngredientMapList = RecipeIngredientMap
					.findAllByRecipe(getActivity(), recipe.getId(),
							isDefaultAmount());

			for (RecipeIngredientMap map : recipeIngredientMapList) {
				ShoppingListItem item = new ShoppingListItem();
				item.setRecipeIngredientMap(map);
				item.setBought(false);
				ShoppingListItem.create(getActivity(), item);
			}

			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.putExtra("de.gu.core.MainActivity.open",
					"de.gu.core.MainActivity.shoppingList");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		// Sharing is delegated to the activity's share listener, called with a null view.
		if (menuItem.getItemId() == R.id.action_share) {
			new RecipeDetailActivity.OnClickShareListener(getActivity(), recipe).onClick(null);
		}

		// Returns true for every item, matched or not, so the selection always counts as handled.
		return true;
	}

	private void showOptionsMenu(boolean show) {
		if (show) {
			this.setHasOptionsMenu(true);
		} else {
			this.setHasOptionsMenu(false);
		}
	}

	/**
	 * Builds a bitmap of the given size in ARGB_8888, filled with one colour.
	 */
	private Bitmap createBitmapFromColor(int width, int height, int color) {

		Bitmap result = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(color);
		return result;
	}
}
