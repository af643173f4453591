package com.elbero.version5.Adata;

/**
 * A dashboard tile: its title and picture.
 */
public class ItemObjects {
	private String name;
	private int photo;

	/**
	 * Both values are fixed here; the class has no setters.
	 */
	public ItemObjects(String name, int photo) {
		this.name = name;
		this.photo = photo;
	}

	public String getName() {
		return name;
	}

	public int getPhoto() {
		return photo;
	}
}
