/*
 * Feeds a list view with the numbered instruction steps of one recipe, loaded through
 * Instruction.findAllByRecipe for the current amount mode. Each row takes the colour of its step
 * number, and with alternation enabled its background, from the recipe's colour code, which is
 * looked up by recipe id for every row.
 */
package de.gu.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.gu.core.model.Instruction;
import de.gu.core.model.Recipe;
import de.gu.core.properties.StyleProperties;
import de.gu.core.view.CustomFontTextView;
import de.gu.sistogo.R;

import java.util.List;

public class RecipeDetailsInstructionsAdapter extends BaseAdapter {

	private boolean defaultAmount = true;
	private Context context;
	private List<Instruction> instructionList;
	private String recipeId;
	private StyleProperties styleProperties;

	
	
	public RecipeDetailsInstructionsAdapter(Context context, String recipeId) {
		super();
		this.context = context;
		this.instructionList = Instruction.findAllByRecipe(context, recipeId, defaultAmount);
		this.recipeId = recipeId;

		styleProperties = new StyleProperties(context);
	}

	

	@Override
	public int getCount() {
		return instructionList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; number and text are overwritten below, so no content stays
		// from an earlier position.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.fragment_recipedetail_instructions_item, null);
		}

		Recipe recipe = Recipe.findByRecipeId(context, recipeId);
		

		((CustomFontTextView) convertView.findViewById(R.id.txtPosition))
				.setText(Integer.toString(position+1) + ".");
		
		((CustomFontTextView) convertView.findViewById(R.id.txtPosition))
		.setTextColor(Color.rgb(recipe.getColorcodeAR(), recipe.getColorcodeAG(), recipe.getColorcodeAB()));

		((TextView) convertView.findViewById(R.id.txtInstruction))
				.setText(instructionList.get(position).getDescription());
		
		if(styleProperties.alternateColorOfInstructionItems()){
			// Even positions get the recipe colour at alpha 100 of 255 and odd ones plain white,
			// so steps 1, 3, 5 are tinted.
			if(position%2 == 0){
				convertView.findViewById(R.id.layoutInstructionItem).setBackgroundColor(Color.argb(100, recipe.getColorcodeAR(), recipe.getColorcodeAG(), recipe.getColorcodeAB()));
			} else {
				convertView.findViewById(R.id.layoutInstructionItem).setBackgroundColor(Color.WHITE);
			}
		}
		
		return convertView;
	}

	public void setDefaultAmount(boolean defaultAmount) {
		// Unlike the ingredients adapter, this reloads and notifies even when the mode is
		// unchanged.
		this.defaultAmount = defaultAmount;
		instructionList = Instruction.findAllByRecipe(context, recipeId, defaultAmount);
		notifyDataSetChanged();
	}
	

}
