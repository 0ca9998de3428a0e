/*
 * Lists products as cards with an image, name and price, and opens ProductDetails for the card
 * that is tapped. Each Data item supplies its images as a JSON array string, which
 * onBindViewHolder parses to load a picture through Glide, while the row click copies the item's
 * fields into Intent extras.
 */
package com.fendalor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendalor.ProductDetails;
import com.fendalor.R;
import com.fendalor.getterSetter.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalsAdp extends RecyclerView.Adapter<ArrivalsAdp.ViewHolder > {
	
	/**
	 * The caller's list, read by position during binding and again on click.
	 */
	private ArrayList< Data > dataList ;
	private Activity context ;
	
	public ArrivalsAdp( Activity context, ArrayList< Data > dataList ) {
		this.dataList = dataList ;
		this.context = context ;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView ;
		TextView name, price ;
		
		public ViewHolder( View view ) {
			super( view );
			imageView = view.findViewById( R.id.image_view );
			name = view.findViewById( R.id.name );
			price = view.findViewById( R.id.price );
		}
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
		View itemView = LayoutInflater.from ( parent.getContext()).inflate ( R.layout.list_row_product, parent, false );
		return new ViewHolder( itemView );
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {

		Data item = dataList.get ( position );

		String productImage = item.getProductImage();

		try {
			// The image field is a JSON array of objects, each holding a URL under "img_product".
			// Every entry is loaded into the same ImageView, and Glide replaces the earlier
			// request on that view, so the last entry is the one shown; progress_bar shows while
			// it loads.
			JSONArray imageDataArray = new JSONArray( productImage );

			for ( int i = 0; i < imageDataArray.length(); i++ ) {
				JSONObject imageObj = imageDataArray.getJSONObject( i );
				String image = imageObj.getString( "img_product" );
				Glide.with( context )
						.load( image )
						.placeholder( R.drawable.progress_bar )
						.diskCacheStrategy( DiskCacheStrategy.ALL )
						.into( viewHolder.imageView );
			}

		} catch ( JSONException e ) {
			// If the JSON cannot be parsed, the error is printed, the picture of the product this
			// row showed before is cleared, and the name and price below are still set.
			e.printStackTrace();
			Glide.with( context ).clear( viewHolder.imageView );
		}

		viewHolder.name.setText( Html.fromHtml( item.getProductName() ) );
		// Adds a rupee sign before the price and colours it orange through an inline font tag.
		viewHolder.price.setText( Html.fromHtml( "<font color='#FFA500'>\u20B9 " + item.getProductPrice() + "</font>" ) );

		viewHolder.itemView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {

				// The item is taken from its current adapter position at click time, not from the
				// position captured at bind time.
				Data data = dataList.get( viewHolder.getAdapterPosition() );

				String sProID = data.getProductID();
				String sProName = data.getProductName();
				String sProPrice = data.getProductPrice();
				String sProQuantity = data.getProductQty();
				String sProDescription = data.getProductDescription();
				// The image extra is the unparsed JSON array string, so ProductDetails receives
				// every image entry, not just the one shown.
				String sProImage = data.getProductImage();
				Intent intent = new Intent( context, ProductDetails.class );
				intent.putExtra("sProductID", sProID );
				intent.putExtra("sProductName", sProName );
				intent.putExtra("sProductPrice", sProPrice );
				intent.putExtra("sProductQty", sProQuantity );
				intent.putExtra("sProductDescription", sProDescription );
				intent.putExtra("sProductImage", sProImage );
				// FLAG_ACTIVITY_NEW_TASK starts ProductDetails in a new task rather than on top of
				// the current one.
				intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				context.startActivity( intent );

			}
		});

	}

	@Override
	public int getItemCount() {
		return dataList.size ();
	}

}
