/*
 * Serializable response envelope holding a status string, a numeric code and a list of Ad objects.
 */
package com.daldarel.adhub.daldarel;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class AdResponse implements Serializable {

	public String status;
	public int code;
	public List<Ad> data;
	
}
