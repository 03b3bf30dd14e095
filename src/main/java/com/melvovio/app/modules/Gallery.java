/*
 * Shows a comma-separated list of image URLs, taken from the "urls" intent extra, as a horizontal
 * android.widget.Gallery, and opens at the "index" extra. Each slide is an ImageView that the
 * shared ImageLoader fills from the URL at the same position. When an "ids" extra is present, a
 * notes control is shown, and notes() opens NotesOf for the id at the same position as the
 * selected image.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Gallery extends TCActivity {

	private android.widget.Gallery gal;
	private Bitmap bmp;
	private ImageLoader il;
	private List <String>test;
	private String[] myRemoteImages;
	private Map <String,Drawable>drawableMap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		il = new ImageLoader();



		gal=(android.widget.Gallery)findViewById(R.id.ga);
		TextView warning=(TextView)findViewById(R.id.warning);
		warning.setVisibility(View.GONE);


		test=new ArrayList<String>();

		UI.setTitle("img");
		if (getIntent().hasExtra("ids")) {
			UI.show(R.id.notes);
		}

		// A missing "urls" extra makes split throw; the exception is swallowed, myRemoteImages
		// stays null, and the gallery is left without an adapter.
		try {
			myRemoteImages = getIntent().getStringExtra("urls").split(",");
		} catch (Exception e) {
		}

		int index = getIntent().getIntExtra("index", 0);

		if(getIntent().hasExtra("hide"))
			UI.hide(R.id.title);

		if(myRemoteImages != null) {
			if (myRemoteImages.length > 0) { 
				warning.setVisibility(View.GONE);
				final GalleryAdapter adap = new GalleryAdapter(this);

				gal.setAdapter(adap);
				// Only the upper bound is clamped: with 3 URLs and index 5, index becomes 2.
				if(myRemoteImages.length <= index) index = myRemoteImages.length-1;
				gal.setSelection(index);
			} else {
				gal.setVisibility(View.GONE);
			}
		}

		WindowManager winMan = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (winMan != null) {
			// When the reported display orientation equals the portrait constant, the title is
			// hidden and the window goes fullscreen.
			if(winMan.getDefaultDisplay().getOrientation() == Configuration.ORIENTATION_PORTRAIT ) {
				UI.hide(R.id.title);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

	}

	/**
	 * Reads the outer myRemoteImages and il, so it is only attached once myRemoteImages is
	 * non-null and non-empty.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private Context myContext;

		public GalleryAdapter(Context context) {
			myContext = context;
		}

		public int getCount() {
			return myRemoteImages.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call builds a new ImageView and binds the URL at this position to it, scaled to fit
		 * inside the slide.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(myContext);
			il.bind(imageView, myRemoteImages[position], null);
			
			android.widget.Gallery.LayoutParams lp = new android.widget.Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(lp);
			
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			return imageView;
		}

	}

	/**
	 * "ids" is read as a comma list parallel to "urls": ids "a,b,c" with slide 1 selected gives
	 * "b"; a short list or an absent value lands in the catch and shows a toast.
	 */
	public void notes(View v) {
		if (getIntent().hasExtra("ids")) {
			try {
				String id = getIntent().getStringExtra("ids").split(",")[gal.getSelectedItemPosition()];
				Intent i = new Intent(this, NotesOf.class);
				i.putExtra("imageid",id);
				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(this, R.string.somethingwrong, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
