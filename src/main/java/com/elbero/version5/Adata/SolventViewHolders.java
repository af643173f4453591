/*
 * Looks up the tile's name text and picture once, when the holder is created, so binding code can
 * set them without searching the item view again.
 */
package com.elbero.version5.Adata;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one dashboard tile.
 */
public class SolventViewHolders extends RecyclerView.ViewHolder {
	public TextView countryName;
	public ImageView countryPhoto;

	public SolventViewHolders(View itemView) {
		super(itemView);
		countryName = (TextView) itemView.findViewById(R.id.country_name);
		countryPhoto = (ImageView) itemView.findViewById(R.id.country_photo);
	}
}
