/*
 * Shows a swipeable series of recipes passed in through the launching Intent, one page per recipe,
 * with a toolbar of favorite, shopping list, notice and share buttons and a four-tab bar that
 * switches sections inside the current page's fragment. onCreate builds the pager and sets the
 * toolbar, colours and title for the starting recipe; the page change listener repeats that work
 * for each newly selected recipe and rebinds every button to it. Tab selection, onResume and
 * onConfigurationChanged share selectedTab and the requested orientation. Only the first tab may
 * follow the sensor, and in sensor landscape all chrome is hidden.
 */
package de.gu.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.util.Util;
import com.actionbarsherlock.view.MenuItem;

import de.gu.core.adapter.RecipeDetailsViewPagerAdapter;
import de.gu.core.fragment.RecipeDetailFragment;
import de.gu.core.model.Favorite;
import de.gu.core.model.Instruction;
import de.gu.core.model.Recipe;
import de.gu.core.model.RecipeIngredientMap;
import de.gu.core.model.ShoppingListItem;
import de.gu.core.properties.AppProperties;
import de.gu.core.properties.StyleProperties;
import de.gu.core.view.CircleView;
import de.gu.core.view.CustomFontTextView;
import de.gu.core.view.TabView;
import de.gu.sistogo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the tab bar callbacks itself, so all four TabViews report to this activity, which
 * forwards the choice to the fragment of the current page.
 */
public class RecipeDetailActivity extends SherlockFragmentActivity implements TabView.TabListener {

    /**
     * Intent extra holding the zero-based position of the recipe to show first; it defaults to 0
     * when absent.
     */
    public static final String ARG_RECIPE_INDEX = "de.gu.core.recipeDetailFragment.recipeIndex";
    /**
     * Intent extra holding the parcelable list of recipes that the pager pages through.
     */
    public static final String ARG_RECIPES = "de.gu.recipeDetailActivity.recipes";

    /**
     * Declared as the generic pager adapter but always created as RecipeDetailsViewPagerAdapter,
     * and cast back to it wherever a Recipe is read by position.
     */
    private FragmentPagerAdapter adapter;
    private ViewPager pagerRecipe;
    private CircleView btnSendBackground;
    private CircleView btnShoppingListBackground;
    private ImageView btnFavorite;
    private ImageView btnShoppingList;
    private ImageView btnNotice;
    private ImageView btnShare;
    private LinearLayout layoutToolbar;
    private LinearLayout layoutToolbarBackground;
    private TextView txtRecipeCount;
    private TabView tab1, tab2, tab3, tab4;
    /**
     * Tab currently highlighted; selectTab unselects it before marking the new one, and onResume
     * reads it to decide whether sensor rotation is allowed.
     */
    private TabView selectedTab;
    private ActionBar actionBar;
    private View seperatorActionBar;
    private int rotation, orientation;
    private AppProperties appProperties;
    private CustomFontTextView actionBarTitleView;
    private StyleProperties styleProperties;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("newOrientation", "onCreate");
        setContentView(R.layout.activity_recipedetail);

        final int startIndex;
        ArrayList<Recipe> recipes = null;
        Bundle extras = getIntent().getExtras();

        // The start index is final and fixed here, so the count label and the first recipe below
        // both use the same position.
        if(extras.containsKey(ARG_RECIPE_INDEX)) {
            startIndex = extras.getInt(ARG_RECIPE_INDEX);
        } else {
            startIndex = 0;
        }

        // If the list extra is missing, recipes stays null and is handed to the adapter as is.
        if(extras.containsKey(ARG_RECIPES)) {
            recipes = extras.getParcelableArrayList(ARG_RECIPES);
        }

        appProperties = new AppProperties(this);
        styleProperties = new StyleProperties(this);

        pagerRecipe = (ViewPager) findViewById(R.id.pagerRecipe);
        // The adapter gets the application context rather than the activity, plus the support
        // fragment manager that hosts the page fragments.
        adapter = new RecipeDetailsViewPagerAdapter(getApplicationContext(), recipes, getSupportFragmentManager());
        pagerRecipe.setAdapter(adapter);
        // Asks the pager not to keep any drawing cache in memory after use.
        pagerRecipe.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
        btnSendBackground = (CircleView) findViewById(R.id.btnSendBackground);
        btnShoppingListBackground = (CircleView) findViewById(R.id.btnShoppingListBackground);
        btnFavorite = (ImageView) findViewById(R.id.btnFavorite);
        btnShoppingList = (ImageView) findViewById(R.id.btnShoppingList);
        btnNotice = (ImageView) findViewById(R.id.btnNotice);
        btnShare = (ImageView) findViewById(R.id.btnSend);
        layoutToolbar = (LinearLayout) findViewById(R.id.layoutToolbar);
        layoutToolbarBackground = (LinearLayout) findViewById(R.id.layoutToolbarBackground);
        txtRecipeCount = (TextView) findViewById(R.id.txtRecipeCount);
        actionBar = getSupportActionBar();
        // A transparent drawable takes the icon's place, so only the up indicator and the custom
        // title show at the left of the action bar.
        actionBar.setIcon(android.R.color.transparent);
        seperatorActionBar = findViewById(R.id.seperatorActionBar);

        // The built-in title is switched off and an inflated CustomFontTextView takes its place,
        // so later code sets the recipe title on actionBarTitleView.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionBarTitleView = (CustomFontTextView) inflator.inflate(R.layout.actionbar_textview, null);
        actionBar.setCustomView(actionBarTitleView);

        // Style settings may remove the notice button from the layout entirely; it still receives
        // click listeners below.
        if(!styleProperties.showNoticeButtonOnRecipeDetails()) {
            btnNotice.setVisibility(View.GONE);
        }

        // getIdentifier returns 0 when the platform has no such id, and the helper from the action
        // bar library is then used instead.
        int titleId = getResources().getSystem().getIdentifier("action_bar_title", "id", "android");

        if(titleId == 0) {
            titleId = Util.getTextViewID();
        }

        // The custom title may wrap to two lines at 16 dip so that long recipe titles fit.
        if(actionBarTitleView != null) {
            actionBarTitleView.setTextColor(getResources().getColor(R.color.activity_recipedetail_actionbar_textcolor));
            actionBarTitleView.setSingleLine(false);
            actionBarTitleView.setMaxLines(2);
            actionBarTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        tab1 = (TabView) findViewById(R.id.tabRecipe);
        tab2 = (TabView) findViewById(R.id.tabIngredients);
        tab3 = (TabView) findViewById(R.id.tabInstructions);
        tab4 = (TabView) findViewById(R.id.tabTipp);

        // All four tabs report to this activity; the first tab starts as the selected one, which
        // matches the first fragment section.
        tab1.setTabListener(this);
        tab2.setTabListener(this);
        tab3.setTabListener(this);
        tab4.setTabListener(this);
        selectedTab = tab1;

        // The label is one-based, so startIndex 2 in a list of five recipes shows "3/5".
        if(appProperties.showRecipeCount()) {
            txtRecipeCount.setText((startIndex + 1) + "/" + adapter.getCount());
            txtRecipeCount.setVisibility(View.VISIBLE);
        } else {
            txtRecipeCount.setVisibility(View.GONE);
        }

        Log.d("newOrientation", getRequestedOrientation() + " " + getResources().getConfiguration().orientation );
        // Landscape with sensor rotation: hide all chrome around the recipe
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutToolbar.setVisibility(View.GONE);
            layoutToolbarBackground.setVisibility(View.GONE);
            findViewById(R.id.layoutTabbar).setVisibility(View.GONE);
            seperatorActionBar.setVisibility(View.GONE);
            actionBar.hide();
        }

        // Only onPageSelected does any work; the other two callbacks are left empty.
        pagerRecipe.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                final Recipe recipe = ((RecipeDetailsViewPagerAdapter)adapter).getRecipe(position);
                // Refreshes the one-based counter, so moving to position 4 of 10 shows "5/10".
                txtRecipeCount.setText((position + 1) + "/" + adapter.getCount());

                // Each recipe carries two colour triples: the A triple fills the send button and
                // the action bar, the B triple fills the shopping list button, the separator and
                // the tab bar.
                btnSendBackground.setColor(Color.rgb(recipe.getColorcodeAR(), recipe.getColorcodeAG(), recipe.getColorcodeAB()));
                btnShoppingListBackground.setColor(Color.rgb(recipe.getColorcodeBR(), recipe.getColorcodeBG(), recipe.getColorcodeBB()));

                if(styleProperties.useRecipeColorOnActionbar()) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(recipe.getColorcodeAR(), recipe.getColorcodeAG(), recipe.getColorcodeAB())));
                    seperatorActionBar.setBackgroundColor(Color.rgb(recipe.getColorcodeBR(), recipe.getColorcodeBG(), recipe.getColorcodeBB()));
                }

                // Asks for the options menu to be rebuilt for the newly shown recipe.
                invalidateOptionsMenu();

                if(styleProperties.useRecipeColorOnTabbar()) {
                    setTabColors(Color.rgb(recipe.getColorcodeBR(), recipe.getColorcodeBG(), recipe.getColorcodeBB()));
                }

                actionBarTitleView.setText(recipe.getTitle());

                // FragmentPagerAdapter tags its fragments as "android:switcher:<pagerId>:<position>"
                final RecipeDetailFragment currentFragment = (RecipeDetailFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerRecipe + ":" +  Integer.toString(pagerRecipe.getCurrentItem()));


                // The fragment is looked up by tag and may not be attached yet; in that case the
                // tab highlight and the button listeners keep their previous recipe until another
                // page is selected.
                if(currentFragment != null) {
                    // Restores the highlight from the section this page's fragment has open, so
                    // each page remembers its own tab; any value outside 0 to 3 highlights the
                    // first tab.
                    switch(currentFragment.getSelectedTab()) {
                        case 0: tab1.setSelected(true); break;
                        case 1: tab2.setSelected(true); break;
                        case 2: tab3.setSelected(true); break;
                        case 3: tab4.setSelected(true); break;
                        default: tab1.setSelected(true);
                    }

                    // The icon and the listener are always swapped as a pair, so a filled icon
                    // adds a remove action and an empty icon adds an add action.
                    if(recipe.isFavorite(RecipeDetailActivity.this)) {
                        btnFavorite.setImageResource(R.drawable.btn_favorite_selected);
                        btnFavorite.setOnClickListener(new OnClickBtnFavoriteRemoveListener(recipe));
                    } else {
                        btnFavorite.setImageResource(R.drawable.btn_favorite);
                        btnFavorite.setOnClickListener(new OnClickBtnFavoriteListener(recipe));
                    }

                    // Copies every ingredient mapping of the recipe into the shopping list as an
                    // unbought item, using the amount mode that the current fragment shows, then
                    // opens the shopping list in MainActivity.
                    btnShoppingList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // currentFragment and recipe are captured when the page is selected,
                            // not when the button is clicked.
                            List<RecipeIngredientMap> recipeIngredientMapList = RecipeIngredientMap.findAllByRecipe(RecipeDetailActivity.this, recipe.getId(), currentFragment.isDefaultAmount());

                            for(RecipeIngredientMap map : recipeIngredientMapList) {
                                ShoppingListItem item = new ShoppingListItem();
                                item.setRecipeIngredientMap(map);
                                item.setBought(false);
                                ShoppingListItem.create(getApplicationContext(), item);
                            }

                            Intent intent = new Intent(RecipeDetailActivity.this, MainActivity.class);
                            intent.putExtra("de.gu.core.MainActivity.open", "de.gu.core.MainActivity.shoppingList");
                            // CLEAR_TOP closes any activities above an existing MainActivity in
                            // the task, so this screen is left when the shopping list opens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });

                    // The notice screen gets only the recipe id, under the key that its fragment
                    // reads.
                    btnNotice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(RecipeDetailActivity.this, NoticeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("de.gu.core.NoticeFragment.recipeId", recipe.getId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                    // Sharing for later pages uses the static listener, which builds the same
                    // message as the inline listener that onCreate sets for the start page.
                    btnShare.setOnClickListener(new OnClickShareListener(RecipeDetailActivity.this, recipe));

                }

            }
        });

        // Jumps to the start page without animation; the lines after it set up the start recipe
        // directly, so its state is in place even when no page change is reported, as for start
        // index 0.
        pagerRecipe.setCurrentItem(startIndex, false);
        // The listeners created below stay bound to this start recipe until onPageSelected
        // replaces them.
        final Recipe recipe = ((RecipeDetailsViewPagerAdapter)adapter).getRecipe(startIndex);

        btnSendBackground.setColor(Color.rgb(recipe.getColorcodeAR(), recipe.getColorcodeAG(), recipe.getColorcodeAB()));
        btnShoppingListBackground.setColor(Color.rgb(recipe.getColorcodeBR(), recipe.getColorcodeBG(), recipe.getColorcodeBB()));

        if(recipe.isFavorite(this)) {
            btnFavorite.setImageResource(R.drawable.btn_favorite_selected);
            btnFavorite.setOnClickListener(new OnClickBtnFavoriteRemoveListener(recipe));
        } else {
            btnFavorite.setImageResource(R.drawable.btn_favorite);
            btnFavorite.setOnClickListener(new OnClickBtnFavoriteListener(recipe));
        }

        btnShoppingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the listener in onPageSelected, this one looks up the page fragment at
                // click time to read its current amount mode.
                final RecipeDetailFragment currentFragment = (RecipeDetailFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerRecipe + ":" +  Integer.toString(pagerRecipe.getCurrentItem()));

                List<RecipeIngredientMap> recipeIngredientMapList = RecipeIngredientMap.findAllByRecipe(RecipeDetailActivity.this, recipe.getId(), currentFragment.isDefaultAmount());

                for(RecipeIngredientMap map : recipeIngredientMapList) {
                    ShoppingListItem item = new ShoppingListItem();
                    item.setRecipeIngredientMap(map);
                    item.setBought(false);
                    ShoppingListItem.create(getApplicationContext(), item);
                }

                Intent intent = new Intent(RecipeDetailActivity.this, MainActivity.class);
                // This variant also passes a title for MainActivity, taken from the shopping list
                // title resource.
                intent.putExtra("de.gu.core.RecipeListActivity.title", getString(R.string.fragShoppingListTitle));
                intent.putExtra("de.gu.core.MainActivity.open", "de.gu.core.MainActivity.shoppingList");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        btnNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecipeDetailActivity.this, NoticeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("de.gu.core.NoticeFragment.recipeId", recipe.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is built as HTML and converted with Html.fromHtml, so receivers that
                // handle styled text show the bold and underlined headings.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");

                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.fragRecipeDetailSharingGreeting) + "<br/><br/>");
                builder.append(getString(R.string.fragRecipeDetailSharingHead));
                builder.append(getString(R.string.fragRecipeDetailSharingLinkDescription));
                builder.append(getString(R.string.fragRecipeDetailSharingTail));
                builder.append("<br/><br/><b>" + recipe.getTitle() + "</b>");
                // The section headings are literal text rather than string resources, and each
                // ingredient's original text follows on its own line.
                builder.append("<br/><br/><u><b>Zutaten</b></u><br/><br/>");

                List<Instruction> instructionList = Instruction.findAllByRecipe(getApplicationContext(), recipe.getId(), true);
                // Passes true where the shopping list passes the fragment's isDefaultAmount(), so
                // the shared list does not follow the amount mode shown on screen.
                List<RecipeIngredientMap> recipeIngredientMapList = RecipeIngredientMap.findAllByRecipe(RecipeDetailActivity.this, recipe.getId(), true);

                for(RecipeIngredientMap map : recipeIngredientMapList) {
                    builder.append(map.getOriginalText() + "<br/>");
                }

                builder.append("<br/><br/><u><b>Zubereitung</b></u><br/><br/>");

                // Steps are numbered from one; three instructions give "1.", "2.", "3.", each
                // followed by a line break and the step description.
                for(int i = 0; i < instructionList.size(); i++) {
                    builder.append(i+1).append(".<br/>").append(instructionList.get(i).getDescription() + "<br/>");
                }

                intent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(builder.toString()));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fragRecipeDetailSharingSubject));
                startActivity(Intent.createChooser(intent, getString(R.string.fragRecipeDetailSharingDialog)));
            }
        });

        // The same A and B colour split as in onPageSelected, applied once for the start recipe.
        if(styleProperties.useRecipeColorOnActionbar()) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(recipe.getColorcodeAR(),recipe.getColorcodeAG(),recipe.getColorcodeAB())));
            seperatorActionBar.setBackgroundColor(Color.rgb(recipe.getColorcodeBR(),recipe.getColorcodeBG(),recipe.getColorcodeBB()));
        }

        actionBarTitleView.setText(recipe.getTitle());

        // The title doubles as a back control, acting the same as the up button handled in
        // onOptionsItemSelected.
        actionBarTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A list selector drawable gives the clickable title visible press feedback.
        actionBarTitleView.setBackgroundResource(R.drawable.abs__list_selector_holo_dark);

        if(styleProperties.useRecipeColorOnTabbar()) {
            setTabColors(Color.rgb(recipe.getColorcodeBR(), recipe.getColorcodeBG(), recipe.getColorcodeBB()));
        }

        // Shows the up indicator; its clicks arrive as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onTabSelected(TabView tab) {
        // All tab handling lives in selectTab; onTabUnselected does nothing, because selectTab
        // clears the previous highlight itself.
        selectTab(tab);
    }

    @Override
    public void onTabUnselected(TabView tab) {

    }

    /**
     * Acts only when the current page's fragment is attached; otherwise neither the fragment
     * section nor the highlight changes. The first tab shows the toolbar and counter and allows
     * sensor rotation, and the other three hide them and lock portrait.
     */
    private void selectTab(TabView tab) {
        final RecipeDetailFragment currentFragment = (RecipeDetailFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerRecipe + ":" +  Integer.toString(pagerRecipe.getCurrentItem()));

        if(currentFragment != null) {
            selectedTab.setSelected(false);
            if(tab == tab1) {
                currentFragment.activateTab(0);
                layoutToolbar.setVisibility(View.VISIBLE);
                layoutToolbarBackground.setVisibility(View.VISIBLE);
                if(appProperties.showRecipeCount()) txtRecipeCount.setVisibility(View.VISIBLE);

                // GINGERBREAD_MR1 is API level 10; earlier levels keep the recipe tab in portrait
                // as well.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if(tab == tab2) {
                currentFragment.activateTab(1);
                layoutToolbar.setVisibility(View.GONE);
                layoutToolbarBackground.setVisibility(View.GONE);
                txtRecipeCount.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if(tab == tab3) {
                currentFragment.activateTab(2);
                layoutToolbar.setVisibility(View.GONE);
                layoutToolbarBackground.setVisibility(View.GONE);
                txtRecipeCount.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if(tab == tab4) {
                currentFragment.activateTab(3);
                layoutToolbar.setVisibility(View.GONE);
                layoutToolbarBackground.setVisibility(View.GONE);
                txtRecipeCount.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Marks the new tab and stores it, so the next call unselects the right one and
            // onResume sees the current choice.
            tab.setSelected(true);
            selectedTab = tab;
        }
    }

    /**
     * Tints all four tabs with the same colour; callers pass the recipe's B colour triple.
     */
    private void setTabColors(int backgroundColor) {
        tab1.setColor(backgroundColor);
        tab2.setColor(backgroundColor);
        tab3.setColor(backgroundColor);
        tab4.setColor(backgroundColor);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Repeats the landscape check from onCreate, but also restores the toolbar, tab bar,
        // separator and action bar for any other orientation, so turning back to portrait brings
        // the chrome back.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutToolbar.setVisibility(View.GONE);
            layoutToolbarBackground.setVisibility(View.GONE);
            findViewById(R.id.layoutTabbar).setVisibility(View.GONE);
            seperatorActionBar.setVisibility(View.GONE);
            actionBar.hide();
        }
        else {
            layoutToolbar.setVisibility(View.VISIBLE);
            layoutToolbarBackground.setVisibility(View.VISIBLE);
            findViewById(R.id.layoutTabbar).setVisibility(View.VISIBLE);
            seperatorActionBar.setVisibility(View.VISIBLE);
            actionBar.show();
        }
        // The superclass is called after the views are updated.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * ViewPager clamps the index to the pages that exist, so nextPage on the last recipe and
     * previousPage on the first leave the page unchanged, with an animated scroll otherwise.
     */
    public void nextPage() { pagerRecipe.setCurrentItem(pagerRecipe.getCurrentItem()+1, true); }
    public void previousPage() { pagerRecipe.setCurrentItem(pagerRecipe.getCurrentItem()-1, true); }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; every other item goes to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the heights of the tab bar and both separators; before the first layout every height is
     * 0, and so is the sum.
     */
    public int getTabBarHeight() {
        View tabbar = findViewById(R.id.layoutTabbar);
        View seperator = findViewById(R.id.seperatorTabbar);
        View seperator2 = findViewById(R.id.seperatorActionBar);

        return tabbar.getHeight() + seperator.getHeight() + seperator2.getHeight();
    }

    @Override
    protected void onResume() {
        // A system auto-rotate setting of 0 forces portrait; otherwise only the recipe tab on API
        // level 10 or later may follow the sensor. A missing setting also falls back to portrait.
        try {
            if (Settings.System
                    .getInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION) == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // only the recipe tab turns with the sensor, the other tabs stay in portrait
            else if(selectedTab == tab1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Settings.SettingNotFoundException e) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            e.printStackTrace();
        }

        Log.d("newOrientation", "" + Build.VERSION.SDK_INT);
        // The superclass onResume runs after the orientation has been requested.
        super.onResume();
    }

    /**
     * Static so that it can be created outside this activity; it needs only a Context to read
     * strings, query the recipe's data and start the chooser.
     */
    public static class OnClickShareListener implements View.OnClickListener {
        private final Recipe mRecipe;
        private final Context mContext;

        /**
         * The context is used for startActivity, so it must be one that may start activities, such
         * as this activity.
         */
        public OnClickShareListener(Context context, Recipe recipe) { mRecipe = recipe; mContext = context; }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");

            StringBuilder builder = new StringBuilder();
            builder.append(mContext.getString(R.string.fragRecipeDetailSharingGreeting) + "<br/><br/>");
            builder.append(mContext.getString(R.string.fragRecipeDetailSharingHead));
            builder.append(mContext.getString(R.string.fragRecipeDetailSharingLinkDescription));
            builder.append(mContext.getString(R.string.fragRecipeDetailSharingTail));
            builder.append("<br/><br/><b>" + mRecipe.getTitle() + "</b>");
            builder.append("<br/><br/><u><b>Zutaten</b></u><br/><br/>");

            // Both queries pass true, so the shared text does not depend on any amount mode chosen
            // on screen.
            List<Instruction> instructionList = Instruction.findAllByRecipe(mContext, mRecipe.getId(), true);
            List<RecipeIngredientMap> recipeIngredientMapList = RecipeIngredientMap.findAllByRecipe(mContext, mRecipe.getId(), true);

            for(RecipeIngredientMap map : recipeIngredientMapList) {
                builder.append(map.getOriginalText() + "<br/>");
            }

            builder.append("<br/><br/><u><b>Zubereitung</b></u><br/><br/>");

            for(int i = 0; i < instructionList.size(); i++) {
                builder.append(i+1).append(".<br/>").append(instructionList.get(i).getDescription() + "<br/>");
            }

            intent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(builder.toString()));
            intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.fragRecipeDetailSharingSubject));
            // The chooser lets the user pick the receiving app, with the dialog title taken from a
            // string resource.
            mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.fragRecipeDetailSharingDialog)));
        }
    }

    /**
     * Saves the recipe as a favorite, then opens MainActivity on its favorites section; the
     * CLEAR_TOP flag closes activities above an existing MainActivity, so the user leaves this
     * screen.
     */
    private class OnClickBtnFavoriteListener implements View.OnClickListener {
        private Recipe recipe;

        public OnClickBtnFavoriteListener(Recipe recipe){
            this.recipe = recipe;
        }

        @Override
        public void onClick(View v) {
            Favorite.createOrUpdate(RecipeDetailActivity.this.getApplicationContext(), recipe);
            Intent intent = new Intent(RecipeDetailActivity.this, MainActivity.class);
            intent.putExtra("de.gu.core.MainActivity.open", "de.gu.core.MainActivity.favorites");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Removes the favorite and stays on this screen: the icon goes back to empty and the button
     * gets a fresh add listener for the same recipe.
     */
    private class OnClickBtnFavoriteRemoveListener implements View.OnClickListener {
        private final Recipe recipe;

        private OnClickBtnFavoriteRemoveListener(Recipe recipe) {
            this.recipe = recipe;
        }

        @Override
        public void onClick(View v) {
            // The delete runs before the icon and listener change, so the button never offers an
            // add action while the favorite still exists.
            Favorite.deleteByRecipe(RecipeDetailActivity.this, recipe);
            RecipeDetailActivity.this.btnFavorite.setImageResource(R.drawable.btn_favorite);
            RecipeDetailActivity.this.btnFavorite.setOnClickListener(new OnClickBtnFavoriteListener(recipe));
        }
    }
}
