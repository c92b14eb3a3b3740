/*
 * Configures Universal Image Loader for the app. initImageLoader must run before any ImageLoader
 * display call. getDisplayOptions builds options that use one placeholder drawable for the
 * loading, empty and failed states and keep loaded images in both the memory and disk caches;
 * every call builds a new options object.
 */
package com.galnevo.galnevo.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal Image Loader set-up and the display options of the app's images.
 */
public class ImageLoaderUtils {

	/**
	 * Initialises the shared ImageLoader with the default configuration; once is enough.
	 */
	public static void initImageLoader(Context context) {
		// createDefault uses the library's default thread pool and cache sizes. Calling init again
		// after the first time does not replace the configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * @param defaultImgId drawable shown while loading, for an empty uri and on failure
	 * @return options that cache images in memory and on disk
	 */
	public static DisplayImageOptions getDisplayOptions(int defaultImgId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImgId)
				.showImageForEmptyUri(defaultImgId)
				.showImageOnFail(defaultImgId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
