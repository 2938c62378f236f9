/*
 * Holds the service hotline string; the JSON key hot_line matches the field name directly.
 */
package cn.raltazo.icareclient.bean;

/**
 * 服务热线实体类
 */
public class HotLineBean extends BaseBean {
	private String hot_line;

	public String getHot_line() {
		return hot_line;
	}

	public void setHot_line(String hot_line) {
		this.hot_line = hot_line;
	}
}
