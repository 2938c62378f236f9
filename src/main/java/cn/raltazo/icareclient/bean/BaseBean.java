/*
 * Base for beans whose toString renders the object's fields as JSON through Gson.
 */
package cn.raltazo.icareclient.bean;

import com.google.gson.Gson;

public class BaseBean {
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
