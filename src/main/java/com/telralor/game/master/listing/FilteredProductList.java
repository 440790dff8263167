/*
 * An ItemList whose filter parameters can be replaced by key/value pairs supplied by the caller.
 */
package com.telralor.game.master.listing;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;

public class FilteredProductList extends ItemList
{
	String[] filterKeys = null;
	String[] filterValues = null;

	public FilteredProductList(String sortType) {
		super(sortType);
	}

	public void setFilters(String[] keys, String[] values)
	{
		this.filterKeys = keys;
		this.filterValues = values;
	}

	@Override
	protected void addFilterParams(NamePairsList params)
	{
		// If either array is null, the default filters from ItemList apply. Otherwise the pairs
		// replace those defaults completely.
		if (this.filterKeys == null || this.filterValues == null)
		{
			super.addFilterParams(params);
		}
		else
		{
			// Keys are paired with values by index. A key with no matching value, or with an empty
			// or null one, is skipped. For example, keys {a, b, c} with values {"x", ""} send only
			// a=x.
			for(int i=0; i<this.filterKeys.length; i++)
			{
				String value = "";
				if (i < this.filterValues.length)
				{
					value = this.filterValues[i];
				}
				if (value == null || value.equals(""))
				{
					continue;
				}
				params.add(this.filterKeys[i], value);
			}
			// Added whenever custom filters are set, even if every pair was skipped.
			params.add("customfilter", "1");
		}
	}
}
