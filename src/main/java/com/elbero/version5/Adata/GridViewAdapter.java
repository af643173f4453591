/*
 * Fills gallery grid cells, reusing recycled views. Each cell first shows a placeholder and then
 * starts an AsyncTask that downloads the item's image address over HTTP and decodes it into a
 * Bitmap for that cell's ImageView.
 */
package com.elbero.version5.Adata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * The gallery grid: each cell shows an image, fetched from the server, and its title.
 */
public class GridViewAdapter extends ArrayAdapter<GridItem> {
	private int layoutResourceId;

	public GridViewAdapter(Context context, int layoutResourceId, ArrayList<GridItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		// A recycled cell keeps its inflated layout, and only its contents are replaced below.
		if (cell == null)
			cell = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		GridItem item = getItem(position);
		((TextView) cell.findViewById(R.id.grid_item_title)).setText(item.getTitle());
		ImageView image = (ImageView) cell.findViewById(R.id.grid_item_image);
		// The placeholder is set before every download, so a recycled cell does not keep showing
		// its previous image while the new one loads.
		image.setImageResource(R.drawable.gall1);
		// A new task starts on every getView call, including repeat calls for the same position.
		new ImageLoader(image).execute(item.getImage());
		return cell;
	}

	/**
	 * As a static nested class the loader holds no reference to the adapter, only to its target
	 * ImageView.
	 */
	private static class ImageLoader extends AsyncTask<String, Void, Bitmap> {
		private ImageView image;

		ImageLoader(ImageView image) {
			this.image = image;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
			try {
				byte[] bytes = ahttp.execute(new HttpGet(urls[0]), new ResponseHandler<byte[]>() {
					public byte[] handleResponse(HttpResponse response) throws IOException {
						return EntityUtils.toByteArray(response.getEntity());
					}
				}, FNSApplication.httpContext);
				// decodeByteArray returns null for bytes it cannot decode, and onPostExecute then
				// leaves the placeholder in place.
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (IOException | IllegalStateException e) {
				FNSV5Log.e("Error", e.getMessage());
				return null;
			} finally {
				// The client is closed on every path, including after a failed request.
				ahttp.close();
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap from a failed download or a failed decode leaves the placeholder
			// unchanged.
			if (bitmap != null)
				image.setImageBitmap(bitmap);
		}
	}
}
