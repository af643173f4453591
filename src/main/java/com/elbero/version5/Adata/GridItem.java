/*
 * A bean with a title, an image address and a tag; the tag can be set but this class has no getter
 * for it.
 */
package com.elbero.version5.Adata;

/**
 * One gallery image: its title, id and address.
 */
public class GridItem {
	/**
	 * Shown under the cell's image by GridViewAdapter.
	 */
	private String title;
	private String tag;
	/**
	 * Used as the URL for the image download in GridViewAdapter.
	 */
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTAG(String tag) {
		this.tag = tag;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
