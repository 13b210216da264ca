/*
 * Backs a shopping-list view grouped by recipe, using a flat dataList in which each String is a
 * section title and the ShoppingListItem entries after it belong to that section. groupData finds
 * recipe ids in stored order, adds each recipe's title followed by its items queried per recipe,
 * then adds a section for custom items, and moves bought items to the end of their section. Unlike
 * the ingredient view, deleteList holds dataList positions, so it is only valid until dataList
 * changes. reorder, setBought and deleteSelected edit dataList in place and write order, bought
 * state or deletions to storage.
 */
package de.gu.core.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.gu.core.model.Recipe;
import de.gu.core.model.RecipeIngredientMap;
import de.gu.core.model.ShoppingListItem;
import de.gu.core.properties.StyleProperties;
import de.gu.core.view.CustomFontTextView;
import de.gu.sistogo.R;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListByRecipesAdapter extends BaseAdapter {


    private final Context context;
    private final StyleProperties styleProperties;
    /**
     * Mixed list of titles (String) and items; getView picks the row layout by each element's
     * type.
     */
    List<Object> dataList = new ArrayList<Object>();
    /**
     * Only used while building dataList; the rows themselves come from dataList.
     */
    private List<ShoppingListItem> shoppingListItemList;
    private boolean deleteMode = false;
    /**
     * Holds positions in dataList, not ids.
     */
    private ArrayList<Integer> deleteList = new ArrayList<Integer>();

    public ShoppingListByRecipesAdapter(Context context) {
        styleProperties = new StyleProperties(context);
        this.context = context;
        groupData(null);
    }


    private void groupData(List<ShoppingListItem> partialList) {
        dataList.clear();
        List<ShoppingListItem> customEntryList = new ArrayList<ShoppingListItem>();
        if (partialList == null) {
            shoppingListItemList = ShoppingListItem.findAllOrderedByRecipes(context);
        } else {
            shoppingListItemList = partialList;
        }
        // Distinct recipe ids in first-seen order; the linear scan keeps each id only once.
        List<String> recipeIds = new ArrayList<String>();
        if (shoppingListItemList.size() > 0) {
            for (ShoppingListItem entry : shoppingListItemList) {
                if (entry.getRecipeIngredientMap().getIngredient().isCustom()) {
                    customEntryList.add(entry);
                } else {
                    boolean inList = false;
                    for (String id : recipeIds) {
                        if (id.equals(entry.getRecipeIngredientMap().getRecipe().getId())) {
                            inList = true;
                            break;
                        }
                    }
                    if (!inList) {
                        recipeIds.add(entry.getRecipeIngredientMap().getRecipe().getId());
                    }
                }
            }

            // Each recipe title is followed by its items
            for (String id : recipeIds) {
                // Items are re-queried per recipe rather than taken from shoppingListItemList, so
                // that list only decides which recipes appear and in what order.
                Recipe recipe = Recipe.findByRecipeId(context, id);
                dataList.add(recipe.getTitle());
                List<ShoppingListItem> recipeItems = ShoppingListItem.findByRecipeId(context, id);
                for (ShoppingListItem item : recipeItems) {
                    dataList.add(item);
                }
            }

            // Custom items go into a final section under a string-resource title, added only when
            // at least one exists.
            if (customEntryList.size() > 0) {
                dataList.add(context.getString(R.string.fragShoppingListNoRecipe));
                for (ShoppingListItem custom : customEntryList) {
                    dataList.add(custom);
                }
            }


            sortBought();
        }
        // Under the alternative concept deleteList is rebuilt with the positions of bought items,
        // since there the checkbox shows bought state; indexOf returns the position of the first
        // equal element.
        if (styleProperties.recipelistUseAlternativeConcept()) {
            deleteList.clear();
            for (Object dataEntry : dataList) {
                if (dataEntry instanceof ShoppingListItem) {
                    if (((ShoppingListItem) dataEntry).isBought()) {
                        deleteList.add(dataList.indexOf(dataEntry));
                    }
                }
            }
        }

    }

    // Moves bought items to the end of their recipe section
    private void sortBought() {
        // Positions are recorded before any move, and each bought item is put just before the
        // title that followed its recorded position. Example: [T1, a(bought), b, T2, c] records 1,
        // finds T2 at 3, removes a and inserts it at 2, giving [T1, b, a, T2, c]. In the last
        // section the next title position is the list size, so the item lands at the end.
        List<Integer> boughtEntries = new ArrayList<Integer>();
        List<ShoppingListItem> boughtObjectList = new ArrayList<ShoppingListItem>();
        for (int i = 0; i < dataList.size(); i++) {
            Object obj = dataList.get(i);
            if (obj instanceof ShoppingListItem && ((ShoppingListItem) obj).isBought()) {
                boughtEntries.add(i);
                boughtObjectList.add((ShoppingListItem) obj);
            }
        }
        for (int i = 0; i < boughtObjectList.size(); i++) {
            int nextTitlePos = getNextTitlePositionOfItem(boughtEntries.get(i));
            ShoppingListItem boughtEntry = boughtObjectList.get(i);
            dataList.remove(boughtEntry);
            dataList.add(nextTitlePos - 1, boughtEntry);
        }
    }

    public int getCount() {
        return dataList.size();
    }


    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // Title rows use the header layout; item rows reuse the ingredient row layout.
        if (dataList.get(position) instanceof String) {
            view = inflater.inflate(R.layout.fragment_shoppinglist_byrecipes_header_item, null);
            ((CustomFontTextView) view.findViewById(R.id.txtRecipe)).setText(((String) dataList.get(position)));
        } else {
            final ShoppingListItem item = (ShoppingListItem) dataList.get(position);
            final RecipeIngredientMap entry = item.getRecipeIngredientMap();
            view = inflater.inflate(R.layout.fragment_shoppinglist_ingredients_item, null);
            // Item text goes into txtAmount: the singular for custom ingredients, otherwise the
            // recipe's original ingredient line.
            view.findViewById(R.id.txtAmount).setVisibility(View.VISIBLE);
            if (entry.getIngredient().isCustom()) {
                ((TextView) view.findViewById(R.id.txtAmount)).setText(entry.getIngredient().getSingular());
            } else {
                ((TextView) view.findViewById(R.id.txtAmount)).setText(entry.getOriginalText());
            }

            CheckBox checkDelete = (CheckBox) view.findViewById(R.id.checkDelete);
            if (deleteMode) {
                checkDelete.setVisibility(View.VISIBLE);
                // Checks the row when its position is in deleteList.
                if (deleteList.contains(position)) {
                    checkDelete.setChecked(true);
                }
                view.findViewById(R.id.dragHandle).setVisibility(View.GONE);
            } else {
                if (!styleProperties.recipelistUseAlternativeConcept()) {
                    checkDelete.setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.dragHandle).setVisibility(View.VISIBLE);
                }
            }

            // Bought items are shown checked or struck through; the strike-through call replaces
            // all paint flags with that one flag.
            if (item.isBought()) {
                if (styleProperties.recipelistUseAlternativeConcept()) {
                    checkDelete.setChecked(true);
                } else {
                    ((TextView) view.findViewById(R.id.txtIngredient)).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    ((TextView) view.findViewById(R.id.txtAmount)).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

            // Under the alternative concept a click toggles bought state and rebuilds dataList.
            // Otherwise it adds this position, or removes it from deleteList by searching for the
            // index that holds the position and removing by that index.
            checkDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (styleProperties.recipelistUseAlternativeConcept()) {
                        setBought(position);
                        refreshData();
                    } else {
                        if (isChecked) {
                            deleteList.add(position);
                        } else {
                            int i = 0;
                            while (i < deleteList.size()) {
                                if (deleteList.get(i) == position) {
                                    break;
                                }
                                i++;
                            }
                            if (deleteList.get(i) == position) {
                                deleteList.remove(i);
                            }
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Rebuilds dataList from storage, discarding in-memory order changes, and notifies the view.
     */
    public void refreshData() {
        groupData(null);
        notifyDataSetChanged();
    }

    /**
     * Entering delete mode clears the selection; leaving it keeps deleteList as it is.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if (deleteMode) {
            deleteList.clear();
        }
    }

    /**
     * Stored items are deleted first, then removed from dataList by object; they are collected in
     * a side list so the positions in deleteList stay valid during the first loop. A title
     * directly followed by another title now has an empty section and is dropped, as is a trailing
     * title: [T1, a, T2, b] with a deleted becomes [T1, T2, b] and then [T2, b]. No
     * notifyDataSetChanged is called here.
     */
    public void deleteSelected() {
        List<Object> deleteObjects = new ArrayList<Object>();
        for (Integer entry : deleteList) {
            ShoppingListItem.delete(context, (ShoppingListItem) dataList.get(entry));
            deleteObjects.add(dataList.get(entry));
        }
        for (Object entry : deleteObjects) {
            dataList.remove(entry);
        }
        deleteObjects.clear();
        // Drop titles whose section became empty
        for (int i = 0; i < dataList.size() - 1; i++) {
            if (dataList.get(i) instanceof String && dataList.get(i + 1) instanceof String) {
                deleteObjects.add(dataList.get(i));
            }
        }
        for (Object entry : deleteObjects) {
            dataList.remove(entry);
        }
        if (!dataList.isEmpty() && dataList.get(dataList.size() - 1) instanceof String) {
            dataList.remove(dataList.size() - 1);
        }
        deleteList.clear();
    }

    public void remove(int from) {
        dataList.remove(from);
    }

    public void insert(ShoppingListItem item, int location) {
        dataList.add(location, item);
    }

    /**
     * Walks back to the nearest title at or before position, stopping at 0 if it reaches the
     * start.
     */
    public int getTitlePositionOfItem(int position) {
        int pos = position;
        while (!(dataList.get(pos) instanceof String) && pos > 0) {
            pos--;
        }
        return pos;
    }

    /**
     * Walks forward to the first title at or after position, or returns dataList.size() when the
     * section is the last one.
     */
    public int getNextTitlePositionOfItem(int position) {
        int pos = position;
        while (pos < dataList.size() && !(dataList.get(pos) instanceof String)) {
            pos++;
        }
        return pos;
    }

    /**
     * Numbers the items of position's section 1, 2, 3 in display order, saves them in one update,
     * then moves bought items to the section ends. Example: [T1, b, a] gives b order 1 and a order
     * 2.
     */
    public void reorder(int position) {
        int pos = getTitlePositionOfItem(position);
        int count = 1;
        List<ShoppingListItem> updateList = new ArrayList<ShoppingListItem>();
        while (pos + count < dataList.size() && !(dataList.get(pos + count) instanceof String)) {
            Log.d("Drag", "reorder");
            ShoppingListItem item = ((ShoppingListItem) dataList.get(pos + count));
            item.setOrderByRecipe(count);
            updateList.add(item);
            count++;
        }
        ShoppingListItem.update(context, updateList);
        sortBought();
    }

    /**
     * Flips and saves one item's bought state; title positions are ignored. An item that becomes
     * unbought is moved to the end of its section and the section is renumbered, then sortBought
     * puts the remaining bought items after it. Example: unbuying b in [T1, a, b(bought),
     * c(bought)] moves it to [T1, a, c, b], saves orders a=1, c=2, b=3, and sortBought yields [T1,
     * a, b, c].
     */
    public void setBought(int position) {
        if (dataList.get(position) instanceof ShoppingListItem) {
            ShoppingListItem boughtEntry = (ShoppingListItem) dataList.get(position);
            boughtEntry.setBought(!boughtEntry.isBought());
            ShoppingListItem.update(context, boughtEntry);
            if (!boughtEntry.isBought()) {
                int nextHeader = getNextTitlePositionOfItem(position);
                dataList.remove(boughtEntry);
                dataList.add(nextHeader - 1, boughtEntry);
                reorder(nextHeader - 1);
            }
            sortBought();
        }
    }

    public void reinitData() {
        groupData(null);
        notifyDataSetChanged();
    }

    /**
     * Returns the live position list that deleteSelected consumes.
     */
    public ArrayList<Integer> getDeleteList() {
        return deleteList;
    }
}
