/*
 * Describes a fixed set of four categories, ids 1 to 4, each with a FontAwesome icon and a checked
 * flag. The user's choices are read from the app-private file usercategory.txt, which holds a JSON
 * list of Category. getAll(Context) and getAllChecked(Context) each build the same four entries,
 * parse that file with Gson and mark an entry when its id appears there. getAllChar returns the
 * same titles in the same order, so its index i matches getAllChecked's index i.
 */
package com.calromex.model;

import android.content.Context;

import com.atermenji.android.iconictextview.icon.FontAwesomeIcon;
import com.atermenji.android.iconictextview.icon.Icon;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calromex.utils.ArabicUtilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CategoryIcon extends Category
{
	private Icon icon;
	private boolean checked;
	
	public CategoryIcon(int id, String title, Icon icon)
	{
		super(id, title);
		this.icon = icon;
	}

	public CategoryIcon(int id)
	{
		super(id);
	}

	/**
	 * Returns plain Category objects in descending id order, 4 to 1, with no icons and without
	 * reading the saved choices.
	 */
	public List<Category> getAll()
	{
		List<Category> categories = new ArrayList<Category>();
		categories.add(new Category(4, ArabicUtilities.reshape("عرائس")));
		categories.add(new Category(3, ArabicUtilities.reshape("مكياج")));
		categories.add(new Category(2, ArabicUtilities.reshape("ملابس")));
		categories.add(new Category(1, ArabicUtilities.reshape("أكسِسوار")));

		return categories;
	}
	
	public List<CategoryIcon> getAll(Context context)
	{
		List<CategoryIcon> icons = new ArrayList<CategoryIcon>();
		icons.add(new CategoryIcon(1, ArabicUtilities.reshape("أكسِسوار"), FontAwesomeIcon.LINK));
		icons.add(new CategoryIcon(2, ArabicUtilities.reshape("ملابس"), FontAwesomeIcon.FEMALE));
		icons.add(new CategoryIcon(3, ArabicUtilities.reshape("مكياج"), FontAwesomeIcon.EYE_OPEN));
		icons.add(new CategoryIcon(4, ArabicUtilities.reshape("عرائس"), FontAwesomeIcon.HEART));
		Gson gson = new Gson();
		String jsonOutput = this.readFile("usercategory.txt",context);
		List<Category> userCategories = new ArrayList<Category>();
		
		// A length above 2 skips parsing for an empty file, for the "0" readFile returns on
		// failure, and for an empty JSON array "[]". In those cases every icon stays unchecked.
		if(jsonOutput.length()>2)
		{
			Type listType = new TypeToken<ArrayList<Category>>(){}.getType();
			userCategories = gson.fromJson(jsonOutput, listType);
			
			// Ids are matched pairwise, so a duplicate id in the file only sets the same flag
			// again, and ids outside 1 to 4 are ignored.
			for(CategoryIcon categoryIcon:icons){
				for(Category userCategory:userCategories)
					if(categoryIcon.getId()==userCategory.getId())
						categoryIcon.setChecked(true);
			}
		}

		return icons;
	}
	
	/**
	 * The order is ids 1 to 4, matching the lists built in getAll(Context) and getAllChecked.
	 */
	public CharSequence[] getAllChar()
	{
		return new CharSequence[] {ArabicUtilities.reshape("أكسِسوار"), ArabicUtilities.reshape("ملابس"), ArabicUtilities.reshape("مكياج"), ArabicUtilities.reshape("عرائس")};
	}
	
	public boolean[] getAllChecked(Context context)
	{
		List<CategoryIcon> icons = new ArrayList<CategoryIcon>();
		icons.add(new CategoryIcon(1, ArabicUtilities.reshape("أكسِسوار"), FontAwesomeIcon.LINK));
		icons.add(new CategoryIcon(2, ArabicUtilities.reshape("ملابس"), FontAwesomeIcon.FEMALE));
		icons.add(new CategoryIcon(3, ArabicUtilities.reshape("مكياج"), FontAwesomeIcon.EYE_OPEN));
		icons.add(new CategoryIcon(4, ArabicUtilities.reshape("عرائس"), FontAwesomeIcon.HEART));
		
		// A new boolean array starts all false, which is the result returned when the file is
		// missing or empty.
		boolean[] arrayBool = new boolean[icons.size()];
		Gson gson = new Gson();
		String jsonOutput = this.readFile("usercategory.txt",context);
		List<Category> userCategories = new ArrayList<Category>();
		
		if(jsonOutput.length()>2)
		{
			Type listType = new TypeToken<ArrayList<Category>>(){}.getType();
			userCategories = gson.fromJson(jsonOutput, listType);
			
			// Index i holds the icon with id i+1, so the flags line up with getAllChar.
			for(int i=0;i<icons.size();i++)
			{
				arrayBool[i]=false;
				for(int j=0;j<userCategories.size();j++)
				{
					if(userCategories.get(j).getId() == icons.get(i).getId())
					{
						arrayBool[i]=true;
					}
				}
			}
		}

		return arrayBool;
	}

	@Override
	public Icon getIcon()
	{
		return icon;
	}

	public void setIcon(Icon icon)
	{
		this.icon = icon;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
	
	/**
	 * Flips the flag in memory only; nothing here writes it back to usercategory.txt.
	 */
	public void toggleChecked()
	{
		this.checked = !this.checked;
	}
	
	// Returns "0" when the file cannot be read
	private String readFile(String file, Context context) {
		// Lines are joined without separators, which Gson accepts for JSON since line breaks there
		// are only whitespace.
		StringBuilder json = new StringBuilder();
	    try {
	        FileInputStream fis = context.openFileInput(file);
	        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
	        String line;
            while ((line = reader.readLine()) != null) {
		        json.append(line);
	        }
	        fis.close();
	        return json.toString();
	        
	    } catch (FileNotFoundException e) {      
	        e.printStackTrace();
	        return "0";
	    } catch (IOException e) {
	        e.printStackTrace();
	        return "0";
	    } 
	}
}
