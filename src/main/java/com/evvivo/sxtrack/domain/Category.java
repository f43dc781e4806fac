/*
 * Holds a category with its icon, overlay and child subcategories, and persists it to tblCategory
 * with each child in tblCategorySub. LoadAll rebuilds a list of categories from the database,
 * fills the model's id-to-icon and id-to-overlay maps, then attaches each category's subcategories
 * with a separate query per category.
 */
package com.evvivo.sxtrack.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.generic.Evvivo;

import java.util.ArrayList;

public class Category extends DomainObject
{
	public int IconId;
	public int OverlayId;
	public ArrayList<CategorySub> SubCategories;
	public String ShortName;
	
	public Category()
	{
		SubCategories = new ArrayList<CategorySub>();
        ShortName = null;
	}

	public Category(String name)
	{
		super(name);
		SubCategories = new ArrayList<CategorySub>();
		ShortName = null;
	}

	public Category(String name, String sub1)
	{
		super(name);
		SubCategories = new ArrayList<CategorySub>();
		ShortName = null;
		AddSubCategory(sub1);
	}
	
	public Category(String name, String sub1, String sub2)
	{
		super(name);
		SubCategories = new ArrayList<CategorySub>();
		ShortName = null;
		AddSubCategory(sub1);
		AddSubCategory(sub2);
	}
	
	/**
	 * The new child gets this category as Parent, so its Save writes this category's Id as
	 * CategoryId.
	 */
	public void AddSubCategory(String name)
	{
		CategorySub s = new CategorySub(name, this);
		
		SubCategories.add(s);
	}

	@Override
	public void Save(SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();

		values.put("IconId", IconId);
		values.put("OverlayId", OverlayId);

		// Children are saved after this row because each writes Parent.Id as its CategoryId.
		SaveIdNameEtc(db, "tblCategory", values);

		int max_i = SubCategories.size();

		for (int i = 0; i < max_i; i++)
		{
			SubCategories.get(i).Save(db);
		}
	}

	public static void LoadAll(DomainList list, SQLiteDatabase db, Model model)
	{
		// Both maps and the list are cleared first so repeated loads do not keep stale entries.
		model.CategoryIconMap.clear();
		model.CategoryOverlayMap.clear();
		list.clear();

		Cursor c = db.rawQuery("select Id,Name,IconId,OverlayId from tblCategory", null);

		while (c.moveToNext())
		{
			Category category = new Category();

			category.Id = c.getLong(0);
			category.Name = c.getString(1);
			category.IconId = c.getInt(2);
			category.OverlayId = c.getInt(3);

			model.CategoryIconMap.put(category.Id, category.IconId);
			model.CategoryOverlayMap.put(category.Id, category.OverlayId);

			list.add(category);
		}
		c.close();

		// Only the icon map gets an entry for id -1, mapped to icon 0; the overlay map has none.
		model.CategoryIconMap.put((long)-1, 0);

		int max_i = list.size();

		for (int i = 0; i < max_i; i++)
		{
			Category category = (Category)list.get(i);
			c = db.rawQuery("select Id,Name from tblCategorySub where CategoryId = " + category.Id, null);

			while (c.moveToNext())
			{
				CategorySub sub = new CategorySub();

				sub.Id = c.getLong(0);
				sub.Name = c.getString(1);
				sub.Parent = category;

				category.SubCategories.add(sub);
			}
			c.close();
		}
	}
	
	/**
	 * A set ShortName wins; otherwise the first three characters of Name are taken via
	 * Evvivo.Substring.
	 */
	public String GetShortName()
	{
		if (ShortName != null)
			return ShortName;

		return Evvivo.Substring(Name, 0, 3);
	}

	/**
	 * Linear search over the loaded children; returns null when no child has that id.
	 */
	public CategorySub GetSubCategory(int subCategoryId)
	{
		int max_i = SubCategories.size();

		for (int i = 0; i < max_i; i++)
		{
			CategorySub sc = SubCategories.get(i);

			if (sc.Id == subCategoryId)
				return sc;
		}

		return null;
	}

}
