/*
 * Backs a shopping-list view with one row per ingredient. groupData loads all stored items (or a
 * given list), folds items with the same ingredient id and bought state into one row by adding
 * their amounts, and moves bought rows after unbought ones. getView renders each row with a
 * formatted amount, a singular or plural name and a checkbox. The checkbox either marks ingredient
 * ids in deleteList for deleteSelected or, when the style's alternative concept is on, toggles the
 * bought state in storage and regroups. Order changes made through remove and insert stay in
 * memory until reorder writes the list order back.
 */
package de.gu.core.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.gu.core.model.Ingredient;
import de.gu.core.model.RecipeIngredientMap;
import de.gu.core.model.ShoppingListItem;
import de.gu.core.properties.StyleProperties;
import de.gu.sistogo.R;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListByIngredientsAdapter extends BaseAdapter {


    private final Context context;
    /**
     * Read on every bind and click: when recipelistUseAlternativeConcept is true, checkboxes
     * toggle the bought state; otherwise they select rows for deletion.
     */
    private StyleProperties styleProperties = null;
    /**
     * Rows in display order; replaced by groupData, and also edited in place by remove, insert,
     * addCustom and the bought sorting.
     */
    private List<ShoppingListItem> shoppingListItemList;
    private boolean deleteMode = false;
    /**
     * Holds ingredient ids, not positions, so a selection survives regrouping; under the
     * alternative concept groupData refills it with the ids of the bought rows.
     */
    private ArrayList<Integer> deleteList = new ArrayList<Integer>();

    public ShoppingListByIngredientsAdapter(Context context) {
        this.context = context;
        styleProperties = new StyleProperties(context);
        groupData(null);
    }

    /**
     * Loads only one recipe's items and does not run groupData, so repeated ingredients stay as
     * separate rows and bought items keep their loaded order until refreshData or reinitData
     * replaces the list with all items.
     */
    public ShoppingListByIngredientsAdapter(Context context, String recipeId) {
        this.context = context;
        styleProperties = new StyleProperties(context);
        shoppingListItemList = ShoppingListItem.findByRecipeId(context, recipeId);
    }

    /**
     * A null argument reloads every stored item; a given list becomes the row list itself and is
     * changed in place.
     */
    private void groupData(List<ShoppingListItem> partialList) {
        if (partialList == null) {
            shoppingListItemList = ShoppingListItem.findAll(context);
        } else {
            shoppingListItemList = partialList;
        }
        List<ShoppingListItem> mergedItems = new ArrayList<ShoppingListItem>();
        List<ShoppingListItem> boughtList = new ArrayList<ShoppingListItem>();

        // Merge entries of the same ingredient and bought state by summing their amounts
        for (int i = 0; i < shoppingListItemList.size(); i++) {
            ShoppingListItem entry = shoppingListItemList.get(i);
            // Each later entry with the same ingredient id and bought state has its amount added
            // into entry's RecipeIngredientMap, which alters the loaded model object; for example
            // 200 and 300 of one unbought ingredient give a row of 500. Bought and unbought
            // portions stay separate rows.
            for (int j = i + 1; j < shoppingListItemList.size(); j++) {
                ShoppingListItem compareEntry = shoppingListItemList.get(j);
                if (compareEntry.getRecipeIngredientMap().getIngredient().getId() == entry.getRecipeIngredientMap().getIngredient().getId() &&
                        entry.isBought() == compareEntry.isBought()
                        ) {
                    entry.getRecipeIngredientMap().setAmount(entry.getRecipeIngredientMap().getAmount() + compareEntry.getRecipeIngredientMap().getAmount());

                    // An entry can match several earlier ones, so the contains check keeps it in
                    // mergedItems only once.
                    if (!mergedItems.contains(compareEntry)) {
                        mergedItems.add(compareEntry);
                    }
                }
            }
        }

        // Removal waits until after the double loop so the indices used above do not shift during
        // the scan.
        for (ShoppingListItem entry : mergedItems) {
            shoppingListItemList.remove(entry);
        }

        // Bought entries are gathered first and moved afterwards, because removing and appending
        // inside a loop over the same list would break the iteration; each is removed and
        // appended, so bought rows end up last in their previous relative order.
        for (ShoppingListItem entry : shoppingListItemList) {
            if (entry.isBought()) {
                boughtList.add(entry);
            }
        }

        // Move bought entries to the end of the list
        for (ShoppingListItem entry : boughtList) {
            shoppingListItemList.remove(entry);
            shoppingListItemList.add(entry);
        }
        mergedItems.clear();

        // Under the alternative concept the checkbox shows bought state, so deleteList is rebuilt
        // from the ids of the bought rows.
        if (styleProperties.recipelistUseAlternativeConcept()) {
            deleteList.clear();
            for (ShoppingListItem entry : shoppingListItemList) {
                if (entry.isBought()) {
                    deleteList.add(entry.getRecipeIngredientMap().getIngredient().getId());
                }
            }
        }

    }

    public int getCount() {
        return shoppingListItemList.size();
    }


    @Override
    public Object getItem(int position) {
        return shoppingListItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on each call and convertView is not reused, so nothing from an
        // earlier binding carries over.
        final View view = inflater.inflate(R.layout.fragment_shoppinglist_ingredients_item, null);
        // Positions past the end of the list get a hidden, unbound row.
        if (position >= getCount()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            final RecipeIngredientMap recipeIngredientMap = shoppingListItemList.get(position).getRecipeIngredientMap();
            final Ingredient ingredient = recipeIngredientMap.getIngredient();
            // A zero amount leaves the amount text empty.
            if (recipeIngredientMap.getAmount() != 0) {

                view.findViewById(R.id.txtAmount).setVisibility(View.VISIBLE);
                // Whole amounts print without decimals: 2.0 becomes "2.0", the regex removes ".0",
                // and the result is "2" followed by the unit.
                if (recipeIngredientMap.getAmount() % 1 == 0.00) {
                    ((TextView) view.findViewById(R.id.txtAmount)).setText(Double.toString(recipeIngredientMap.getAmount()).replaceAll("\\.0", "").replaceAll("\\.", ",") + " " + recipeIngredientMap.getUnit());
                } else {
                    // Show the fractional part as "n/d" with the smallest denominator that fits
                    double value = recipeIngredientMap.getAmount();
                    double intVal = (int) value;
                    value -= intVal;
                    int denominator = 2;
                    // Tries denominators 2, 3, 4 and so on until the fraction times the
                    // denominator is within 0.01 of a whole number. For 1.5 the whole part is 1
                    // and the rest 0.5, and 0.5 × 2 = 1 passes at once, giving "1 1/2"; for 0.333
                    // the test fails at 2 (0.666) and passes at 3 (0.999), giving "1/3".
                    while (Math.abs(value * denominator - Math.round(value * denominator)) > 0.01) {
                        denominator++;
                    }
                    ((TextView) view.findViewById(R.id.txtAmount)).setText((intVal > 0 ? (int) intVal + " " : "")
                            + Math.round(value * denominator) + "/" + denominator + " " + recipeIngredientMap.getUnit());
                }
            } else {
                ((TextView) view.findViewById(R.id.txtAmount)).setText("");
            }
            // Non-custom ingredients use the plural when the amount is above 1 and a plural
            // exists, otherwise the singular, and fall back to the recipe's original text when the
            // singular is empty; custom ingredients always show the singular.
            if (!ingredient.isCustom()) {
                ((TextView) view.findViewById(R.id.txtIngredient)).setText(recipeIngredientMap.getAmount() > 1 && ingredient.getPlural() != null && !ingredient.getPlural().equals("") ? ingredient.getPlural() : (!ingredient.getSingular().equals("") ? ingredient.getSingular() : recipeIngredientMap.getOriginalText()));
            } else {
                ((TextView) view.findViewById(R.id.txtIngredient)).setText(ingredient.getSingular());
            }


            // The same checkbox serves as the delete selector and, under the alternative concept,
            // as the bought toggle.
            CheckBox checkDelete = (CheckBox) view.findViewById(R.id.checkDelete);
            if (deleteMode) {
                checkDelete.setVisibility(View.VISIBLE);
                view.findViewById(R.id.dragHandle).setVisibility(View.GONE);
                // Checked state is looked up by ingredient id, so every row of the same ingredient
                // shows the same selection.
                if (deleteList.contains(recipeIngredientMap.getIngredient().getId())) {
                    checkDelete.setChecked(true);
                } else {
                    checkDelete.setChecked(false);
                }
            } else {
                if (!styleProperties.recipelistUseAlternativeConcept()) {
                    view.findViewById(R.id.checkDelete).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.dragHandle).setVisibility(View.VISIBLE);
                }
            }

            // Bought rows are either shown checked or struck through; unbought rows get paint
            // flags 0, which clears all flags, not only strike-through.
            if (shoppingListItemList.get(position).isBought()) {
                if (styleProperties.recipelistUseAlternativeConcept()) {
                    checkDelete.setChecked(true);
                } else {
                    ((TextView) view.findViewById(R.id.txtIngredient)).setPaintFlags(((TextView) view.findViewById(R.id.txtIngredient)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ((TextView) view.findViewById(R.id.txtAmount)).setPaintFlags(((TextView) view.findViewById(R.id.txtAmount)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else {
                ((TextView) view.findViewById(R.id.txtIngredient)).setPaintFlags(0);
                ((TextView) view.findViewById(R.id.txtAmount)).setPaintFlags(0);
            }

            // The listener is attached after the setChecked calls above, so those programmatic
            // checks do not fire it. Under the alternative concept a click toggles bought state in
            // storage and rebuilds the list; otherwise it adds or removes the row's ingredient id.
            // Integer.valueOf makes remove drop the id by value instead of treating it as an
            // index.
            checkDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (styleProperties.recipelistUseAlternativeConcept()) {
                        setBought(position);
                        refreshData();
                    } else {
                        if (isChecked) {
                            deleteList.add(recipeIngredientMap.getIngredient().getId());
                        } else {
                            deleteList.remove(Integer.valueOf(recipeIngredientMap.getIngredient().getId()));
                        }
                    }
                }
            });



        }

        return view;
    }

    /**
     * Turning delete mode on starts with an empty selection; turning it off keeps deleteList as it
     * is.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if (deleteMode) {
            deleteList.clear();
        }
    }

    /**
     * Deletes stored items by ingredient id, then reloads and regroups so that all rows of a
     * merged ingredient disappear together.
     */
    public void deleteSelected() {
        for (Integer entry : deleteList) {
            ShoppingListItem.deleteAllByIngredients(context, entry);
        }
        deleteList.clear();
        refreshData();
    }

    public void refreshData() {
        groupData(null);
        notifyDataSetChanged();
    }

    /**
     * A custom ingredient toggles only this row's item. Other ingredients are matched across all
     * stored items by singular name and by the row's current bought state, so each underlying item
     * of a merged row flips; for example, two unbought "Salt" items from different recipes both
     * become bought. The list is not reloaded here; the click listener follows with refreshData.
     */
    public void setBought(int position) {
        final String ingredientName = shoppingListItemList.get(position).getRecipeIngredientMap().getIngredient().getSingular();
        final boolean isBought = shoppingListItemList.get(position).isBought();
        if (shoppingListItemList.get(position).getRecipeIngredientMap().getIngredient().isCustom()) {
            shoppingListItemList.get(position).setBought(!shoppingListItemList.get(position).isBought());
            ShoppingListItem.update(context, shoppingListItemList.get(position));
        } else {
            List<ShoppingListItem> tempList = ShoppingListItem.findAll(context);
            for (ShoppingListItem entry : tempList) {
                if (entry.getRecipeIngredientMap().getIngredient().getSingular().equals(ingredientName) &&
                        entry.isBought() == isBought) {
                    entry.setBought(!entry.isBought());
                    ShoppingListItem.update(context, entry);
                }
            }
        }
    }

    /**
     * remove and insert change only the in-memory order; reorder persists it.
     */
    public void remove(ShoppingListItem item) {
        shoppingListItemList.remove(item);
    }

    public void insert(ShoppingListItem item, int location) {
        shoppingListItemList.add(location, item);
    }

    /**
     * Writes each row's index as its ingredient order, saves the whole list in one update, then
     * moves bought rows to the end again.
     */
    public void reorder() {
        for (int i = 0; i < shoppingListItemList.size(); i++) {
            ShoppingListItem entry = shoppingListItemList.get(i);
            entry.setOrderByIngredient(i);
        }
        ShoppingListItem.update(context, shoppingListItemList);
        sortBought();
    }

    public void reinitData() {
        groupData(null);
        notifyDataSetChanged();
    }

    /**
     * The same bought-last move as in groupData, applied to the in-memory list only.
     */
    private void sortBought() {
        List<Integer> boughtEntries = new ArrayList<Integer>();
        List<ShoppingListItem> boughtObjectList = new ArrayList<ShoppingListItem>();
        for (int i = 0; i < shoppingListItemList.size(); i++) {
            Object obj = shoppingListItemList.get(i);
            if (obj instanceof ShoppingListItem && ((ShoppingListItem) obj).isBought()) {
                boughtEntries.add(i);
                boughtObjectList.add((ShoppingListItem) obj);
            }
        }
        for (int i = 0; i < boughtObjectList.size(); i++) {
            ShoppingListItem boughtEntry = boughtObjectList.get(i);
            shoppingListItemList.remove(boughtEntry);
            shoppingListItemList.add(boughtEntry);
        }
    }

    /**
     * New custom items go to the top of the list and are not saved by this method.
     */
    public void addCustom(ShoppingListItem item) {
        shoppingListItemList.add(0, item);
    }

    /**
     * Returns the live list, so changes made by the caller affect the adapter's selection.
     */
    public ArrayList<Integer> getDeleteList() {
        return deleteList;
    }
}
