package com.fensario.mewarnai.batik;

/**
 * App-wide constants; other classes inline them, so changes need full recompilation.
 */
public class Settings {

	/**
	 * Name of the gallery folder.
	 */
	public static final String galleryFolderName = "ColorPages";

	/**
	 * Address of the website.
	 */
	public static final String webSite = "http://www.website.example/";

}
