package com.alsadex.models;

/**
 * Where a tap leads. Types: 0 back to the module list, 3 the list's filters, 4 the list's sort
 * (the same numbers as the top-bar items that carry them).
 */
public class Redirect {

	private Integer type;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
