/*
 * Gives the image URL that MyAdAdapter loads into each ad page.
 */
package cn.raltazo.icareclient.adapter;

public interface AD {

	String getImageUrl();

}
